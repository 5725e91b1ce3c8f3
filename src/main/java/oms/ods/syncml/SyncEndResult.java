package oms.ods.syncml;

/*
 * 同步操作结果
 */
public class SyncEndResult {

	/**
	 * 返回状态
	 */
	public int result = 2;

	/**
	 * 日志ID
	 */
	public int logId;

	/**
	 * 文件路径
	 */
	public String path;
}
