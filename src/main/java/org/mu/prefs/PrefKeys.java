package org.mu.prefs;

/**
 * Keys, file names and texts of the ad SDK. The account is read by MediaManager.start under
 * PREFS_NAME / COO_ID_KEY / CHANNEL_ID_KEY and written by ConfigStore.saveAccount under
 * ACCOUNT_PREFS / KEY_USERNAME / KEY_PASSWORD, so each pair holds one value.
 */
public class PrefKeys {
	public static final String ACCOUNT_PREFS = "mu_account";
	public static final String KEY_USERNAME = "coo_id";
	public static final String KEY_PASSWORD = "channel_id";
	public static final String PREFS_NAME = ACCOUNT_PREFS;
	public static final String COO_ID_KEY = KEY_USERNAME;
	public static final String CHANNEL_ID_KEY = KEY_PASSWORD;

	public static final String FLAG_PREFS = "mu_flags";
	public static final String RECORD_PREFS = "mu_records_";
	public static final String SLOT_PREFS = "mu_slots";
	public static final String ITEM_PREFS = "mu_items";
	public static final String VERSION_ASSET = "mu_version";
	// manifest meta-data through which the host app names the ad server
	public static final String SERVER_META = "org.mu.SERVER";

	public static final String EXTRA_TYPE = "mu_type";
	public static final String EXTRA_INSTANCE = "mu_instance";
	public static final String EXTRA_URL = "mu_url";
	public static final String DEFAULT_KEY = "mu_default";
	// a public static field with this value marks an activity that AppStateMonitor counts
	public static final String ACTIVITY_MARKER = "mu_host_activity";

	public static final String HOST_ACTIVITY_1 = "Activity";
	public static final String HOST_ACTIVITY_2 = "ListActivity";
	public static final String HOST_ACTIVITY_3 = "TabActivity";
	public static final String HOST_ACTIVITY_4 = "ActivityGroup";
	public static final String HOST_ACTIVITY_5 = "ExpandableListActivity";
	public static final String HOST_ACTIVITY_6 = "PreferenceActivity";
	public static final String HOST_ACTIVITY_7 = "AliasActivity";
	public static final String HOST_ACTIVITY_8 = "FragmentActivity";
	public static final String HOST_ACTIVITY_9 = "AppCompatActivity";

	public static final String STORAGE_DIR = "mu";
	public static final String RESOURCE_DIR = "/res/";
	public static final String ARCHIVE_NAME = "/res.zip";
	// Downloader.writeStream writes the archive to its name plus ".tmp" until it is complete
	public static final String PARTIAL_FILE_SUFFIX = ARCHIVE_NAME + ".tmp";
	public static final String REQUIRED_FILE_1 = "/1.png";
	public static final String REQUIRED_FILE_2 = "/2.png";
	public static final String REQUIRED_FILE_3 = "/3.png";
	public static final String REQUIRED_FILE_4 = "/4.png";
	public static final String REQUIRED_FILE_5 = "/5.png";
	public static final String REQUIRED_FILE_6 = "/6.png";
	public static final String ERROR_NO_RANGES = "server does not accept byte ranges";
	public static final String ERROR_RANGE_MISMATCH = "range does not match the partial file";

	public static final String RECEIVER_FOUND_MESSAGE = "MR receiver found";
	public static final String RECEIVER_MISSING_MESSAGE = "no MR receiver declared in the manifest";
	public static final String ACTIVITY_MISSING_MESSAGE = "no MDActivity subclass declared in the manifest";
	public static final String START_BLOCKED_MESSAGE = "广告服务已被停用";
	public static final String DELETE_STATE_MESSAGE = "ad deleted";

	public static final String EXIT_TITLE = "提示";
	public static final String EXIT_MESSAGE = "退出前看看精彩推荐吗？";
	public static final String EXIT_POSITIVE = "看看";
	public static final String EXIT_NEGATIVE = "取消";
	public static final String exitText = "退出";
	public static final String cancelText = "取消";
	public static final String exitAdsTitle = "精彩推荐";

	public static final String directoryPrefix = "mu/ad_";
	public static final String downloadText = "下载";
	public static final String downloadingPrefix = "下载中 ";
	public static final String installText = "安装";
	public static final String openText = "打开";
	public static final String shareText = "分享";
	public static final String thumbUpText = "赞";
	public static final String backText = "返回";
	public static final String firstFeatureText = "官方版";
	public static final String secondFeatureText = "无病毒";
	public static final String thirdFeatureText = "免费";
	public static final String synopsisTitle = "内容简介";
	public static final String sizePrefix = "大小：";
	public static final String authorPrefix = "作者：";
	public static final String speedPrefix = "速度：";
	public static final String commentTitle = "评论";
	public static final String downloadDoneText = "下载完成，点击安装";
	public static final String downloadFailedText = "下载失败";
}
