package org.fz.download;

/**
 * The download engine's table and the texts and images of the app list rows.
 */
public class StringTable {
	/**
	 * DownloadDbHelper creates the table under this name. A database that already exists keeps the
	 * name it was created with.
	 */
	public static final String DOWNLOAD_TABLE = "download_task";
	public static final String ACTION_DEFAULT_TEXT = "下载";
	public static final String ACTION_PAUSE_TEXT = "暂停";
	public static final String ACTION_RETRY_TEXT = "重试";
	public static final String ACTION_INSTALL_TEXT = "安装";
	public static final String COUNT_SUFFIX = "次下载";
	public static final String STAR_ON_IMAGE = "star_on";
	public static final String STAR_OFF_IMAGE = "star_off";
}
