/*
 * Contract for the asynchronous battle-server calls that FightOperator implements. Each method
 * takes request arguments and a DEResponse callback and returns at once; the result or error
 * arrives later through onSuccessful or onFailed.
 */
package com.CG.WlanGame.operator;

import com.CG.WlanGame.entity.FightUserInfo;
import com.CG.WlanGame.entity.GetFightGame;
import com.CG.WlanGame.entity.OnlineInfo;
import com.CG.WlanGame.entity.UserMiquan;
import com.zenverex.netplay.operator.util.DEResponse;

/**
 * 游戏对战相关接口
 */
public interface IFightOperator {
	/**
	 * The result is the raw response text, not a parsed entity.
	 */
	void getGameServerInfo(final String gameid, DEResponse<String, Exception> deresponse);

	void refreshPower(String uid, String ticket, DEResponse<UserMiquan, Exception> deresponse);

	void getOnline(String gameid, DEResponse<OnlineInfo, Exception> deresponse);

	void getFightUserInfo(String uid, String ticket, String gameid, DEResponse<FightUserInfo, Exception> deresponse);

	void getFighteligible(String uid, String ticket, String gameid, String roomType,
            DEResponse<String, Exception> deresponse);

	void usePower(String uid, String ticket, String gameid, String roomType, DEResponse<String, Exception> deresponse);

	void getUserRank(String uid, String gameid, DEResponse<FightUserInfo, Exception> deresponse);

	/**
	 * Unlike the other methods, the callback comes before gameid here.
	 */
	void getFightGame(String uid, String ticket, DEResponse<GetFightGame, Exception> deresponse, String gameid);

}
