package org.fz.download;

/**
 * Paths, separators and texts of the sprite SDK.
 */
public class Constants {
	public static final String LOG_TAG = "fz";
	/** under external storage; it begins and ends with "/" because paths are built by appending */
	public static final String STORAGE_DIR = "/fz/";
	public static final String RESOURCE_DIR_NAME = "res";
	public static final String COVER_NAME = "/cover";
	public static final String IMAGE_SUFFIX = ".png";
	public static final String RECORD_FILE_SUFFIX = ".rec";
	/** between the fields of AppEntry.toLine */
	public static final String FIELD_SEPARATOR = "|#|";

	public static final String DOWNLOAD_TITLE = "正在下载";
	public static final String DOWNLOAD_DONE_TITLE = "下载完成，点击安装";
	public static final String DOWNLOAD_FAILED_TITLE = "下载失败";
	public static final String LOW_STORAGE_TIP = "存储空间不足，无法下载";
	public static final String REMINDER_TITLE = "安装完成，点击打开";
	public static final String REMINDER_LOG_TEXT = "install reminder shown";

	public static final String DESCRIPTION_HEADER = "应用介绍";
	public static final String SIZE_PREFIX = "大小：";
	public static final String DATE_PREFIX = "更新：";
	public static final String EXTRA_PREFIX = "版本：";
	/** the detail view's action by AppEntry.state: 0 new, 1 installed, 2 removed, 4 updated */
	public static final String ACTION_TEXT_APP = "下载";
	public static final String ACTION_TEXT_BROWSER = "打开";
	public static final String ACTION_TEXT_CDB = "重新下载";
	public static final String ACTION_TEXT_ACTION = "更新";

	/**
	 * loadNotifyConfig puts it in summary when no saved config can be read.
	 */
	public static final String defaultStyleName = "default";
	public static final String normalModeLabel = "加速";
	public static final String altModeLabel = "清理";
	public static final String pressToastPrefix = "拖到下方";
	public static final String pressToastSuffix = "";
	public static final String dropToastPrefix = "松开即可";
	public static final String dropToastText = "松开即可隐藏";
}
