package com.zenverex.netplay.deadreckon;

/**
 * 由用户实现的接口。
 * 包括文件操作和运行模拟器的操作。
 */
public interface IReckonHandler {
	/**
	 * 打开内存文件，返回handle
	 * @return
	 */
	public int openMemFile();
	/**
	 * 关闭内存文件，整个过程文件都保留在内存中，不写回外部存储
	 * @param handler
	 */
	public void closeMemFile(int handler);
	/**
	 * 保存，从模拟器读出当前存档写入内存文件
	 * @param handler
	 */
	public void saveToMem(int handler);
	/**
	 * 读档，从内存中读文件，写入模拟器内存
	 * @param handler
	 */
	public void loadFromMem(int handler);
	/**
	 * Runs one emulator frame. Snapshot.runFrames calls it once per recorded frame, after feeding
	 * that frame's inputs.
	 */
	public void runEmuFrame();
}
