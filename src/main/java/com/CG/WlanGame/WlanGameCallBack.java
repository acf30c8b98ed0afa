package com.CG.WlanGame;

public interface WlanGameCallBack {
	/**
	 * 游戏开始
	 * @param GameID
	 * @param RoomID
	 * @param RoomName
	 * @param LocalHostIP
	 */
	public void onGameStart(int GameID,int RoomID,String RoomName,String LocalHostIP);
	
	/**
	 * 接收列表已满
	 */
	public void onRecvListFull();
	
	

	/**
	 * 打包失败，如果连接断开 收到这个消息
	 */
	public void onPackFail();
	/**
	 * 其他玩家离开房间
	 * @param userID
	 */
	public void onPlayerLeaveRoom(int userID);
	
	/**
	 * 概率性掉线(其他人掉线，和自己的连接状态无关)
	 */
	public void onDisconnect();
	

	/**
	 *  SDK 退出
	 */
	public void onSDKExit();
	
	/**
	 * 开始加载场景
	 */
	public void onBeginLoadScense(int GameID);
	
}
