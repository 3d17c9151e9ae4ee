/*
 * Holds the app's process-wide constants and mutable static state. It covers stored-setting and
 * intent-extra keys, server result and error codes, request, task-state and message identifiers,
 * remote folder paths, statistics entry names, and the counters, texts and task-id lists kept for
 * status icons. Every field is static, so any class that touches one reads and writes the same
 * value. Static initialization runs once, top to bottom, when the class is first used. At that
 * point version, the device-model folder name and DEFAULT_FOLDER are filled from the platform, and
 * fields declared after them, such as LOG_ROOT_PATH, are built from those results.
 */
package com.baidu.netdisk.util;

import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The non-final fields act as shared global state: an assignment from any screen or thread is seen
 * by every later reader, and the value lasts while the class stays loaded.
 */
public class Common {
    
    // This holds the CHANNEL number to calculate which channel this apk is upload from;
    public static String CHANNEL_NUM = "1523a";
    // This holds the system version info;
    public static int version = Build.VERSION.SDK_INT;
    // This holds the client IMEI;
    public static String IMEI = "";
    // this holds the client UID tag;
    public static String UID = "";
    // this holds the client UKEY tag;
    public static String UKEY = "";
    // This holds the client app version code;
    public static int APP_VERSION = 0;
    // This holds the client app new update version code;
    public static String UPDATE_VERSION = "";
    // This holds the client app defined version;
    public static String VERSION_DEFINED = "2.0";
    // This holds your baidu account id;
    public static int ACCOUNT_ID = 0;
    // Preference keys of the settings;
    public static final String Setting_Token = "Token";
    /**
     * These keys, with Setting_Token, name entries in stored settings. A value saved under one key
     * is found again only under the identical text, so changing a key's text loses what was saved
     * before.
     */
    public static final String Setting_DownloadBytes = "DOWN_BYTES";
    public static final String Setting_IS_Bind = "IS_Bind";
    public static final String Setting_UpdateType = "UPDATETYPE";
    public static final String Setting_UploadBytes = "UP_BYTES";
    public static final String Setting_Version = "VERSION";
    public static boolean isInitTaskOk = false;
    // This holds your uploaded traffic flow;
    public static long UP_BYTES = 0L;
    // This holds your downloaded traffic flow;
    public static long DOWN_BYTES = 0L;
    // This holds the system type, SYSTEM_STANDARD or SYSTEM_YI;
    public static int SYSTEM = 0;
    // This holds your download file public or share flag;
    public static int PUBLIC_FLAG = 0;
    // this holds a flag to record the application state to jump to and hold the jump result;
    public static int APP_STATE = 0;
    /**
     * APP_STATE starts at 0, the same value as APP_STATE_START declared further down, and this
     * flag starts false.
     */
    public static boolean APP_STATE_RESULT = false;
    // This holds your launching downloading task id;
    public static int TASK_ID = 0;
    // Preference key of the latest apk version;
    public static final String SP_APK_VERSION = "apk_version";

    // Update type values;
    public static int UpdateType_Cancel = 0;
    /**
     * Cancel is 0 and Ignore is 1. Unlike most constant groups here, these are not final, so code
     * can change them at run time and a switch cannot use them as case labels.
     */
    public static int UpdateType_Ignore = 1;

    // 默认上传路径
    public static String UPLOAD_PATH = "/";
    /**
     * Both upload paths start at the remote root "/", the same text as UPLOAD_PATH_DEFAULT_VALUE
     * and DEST_STR_ROOTDIR. They are separate fields, so changing one leaves the other as it was.
     */
    public static String CURRENT_UPLOAD_PATH = "/";
    // 用户指定sdcard路径
    public static String DEFAULT_FOLDER = "/mnt/sdcard/BaiduNetdisk";

    static {
        // Static initializers run in source order, so this replaces the literal fallback above
        // with the external storage path plus the folder name. It runs before LOG_ROOT_PATH is
        // built further down; moving this block below that field would leave the log path on the
        // literal fallback.
        DEFAULT_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/BaiduNetdisk";
    }

    public static final String PREF_SETTINGS = "Setting";

    public static final String IS_STATISTICS_UPLOAD_ERROR = "statistics_upload_error";

    public static final String IS_NEED_UPLOAD_STATISTICS = "is_need_upload_statistics";

    public static final String REPORT_DATE = "report_date";

    public static final String IS_FIRST_INSTALL = "is_first_install";

    public static final String CHANNEL_COPY = "channel_copy";

    /**
     * Separate name from PREF_SETTINGS, so a key such as TOTALBYTES can be used with either name
     * without clashing.
     */
    public static final String PREF_STATISTICS = "Statistics";

    public static final String TOTALBYTES = "total";

    public static final String IS_DB_UPGRADE = "is_db_upgrade";

    /**
     * Result codes fall into ranges: 0 is success, negative values are specific refusals from -1
     * to -25, and 10000 upward are general and parse failures. The small positive codes further
     * down form a separate group.
     */
    public final static int result_success = 0;

    /**
     * Shares the value 10000 with ERROR_CODE_CONTACT_GUID_NOT_EXIST, so a test for one matches the
     * other, and the two cannot both be case labels in one switch.
     */
    public final static int result_failed = 10000;

    /**
     * One above result_failed, so a test of code == result_failed does not catch a JSON parse
     * error.
     */
    public static final int result_json_parse_error = 10001;

    public final static int result_name_pwd_error = -1;

    public final static int result_not_active = -3;

    public final static int result_no_cookie = -4;

    public final static int result_key_invalid = -5;

    public final static int result_bduss_invalid = -6;

    public static final int result_dir_error = -7;

    /** 同名文件存在 */
    public static final int result_dir_already_exist = -8;

    public static final int result_dir_not_exist = -9;

    /** 网盘空间不足 */
    public static final int result_space_full = -10;

    public static final int result_parent_not_exist = -11;

    public static final int result_device_not_reg = -12;

    public static final int result_device_already_bind = -13;

    public static final int result_not_need_bind = -14;

    /** 要删除的文件中有系统默认的文件夹 */
    public static final int result_delete_system_folder = -21;

    /** 共享目录不能在其他目录下面共享或者其他目录不能在共享目录下面共享 */
    public static final int result_change_shared_folder = -22;

    public static final int result_db_operation_error = -23;

    public static final int result_cancel_list_contains_read_only_public_file = -24;

    public static final int result_not_test_user = -25;

    /**
     * Same value, -8, as result_dir_already_exist and ALREADY_HAVE_FOLDER, so all three names test
     * for one and the same code.
     */
    public static final int result_exists = -8;

    /**
     * These codes run from 1 to 14 and overlap other small integers in this class. For example, 12
     * is also RESULT_PIC_NOHAVE and REQ_CANCEL_PUBLIC, so compare a code only against the group it
     * came from.
     */
    public static final int result_dropbox_server_error = 1;

    public static final int result_dropbox_param_error = 2;

    public static final int result_dropbox_overload = 3;

    public static final int result_dropbox_new_filename_invalid = 4;

    public static final int result_dropbox_dest_dir_invalid = 5;

    public static final int result_dropbox_ns_invalid = 7;

    public static final int result_dropbox_id_invalid = 8;

    public static final int result_dropbox_key_invalid = 9;

    public static final int result_dropbox_createfile_failed = 10;

    public static final int result_dropbox_userid_invalid = 11;

    public static final int result_dropbox_batch_failed = 12;

    public static final int result_dropbox_share_dir_failed = 13;

    public static final int result_dropbox_database_error = 14;

    /**
     * The standard HTTP success status, which is not the same as result_success (0).
     */
    public static final int result_status_code_success = 200;

    public final static int ERROR_CODE_CONTACT_GUID_NOT_EXIST = 10000;

    /**
     * Each contact area pairs a not-exist code with an out-of-space code two higher: 31661/31663
     * for contacts, 31681/31683 for groups and 31701/31703 for members.
     */
    public static final int ERROR_CODE_CONTACT_NOT_EXIST = 31661;
    public static final int ERROR_CODE_CONTACT_OUT_OF_SPACE = 31663;
    public static final int ERROR_CODE_CONTACT_GROUP_NOT_EXIST = 31681;
    public static final int ERROR_CODE_CONTACT_GROUP_OUT_OF_SPACE = 31683;
    public static final int ERROR_CODE_CONTACT_MEMBER_NOT_EXIST = 31701;
    public static final int ERROR_CODE_CONTACT_MEMBER_OUT_OF_SPACE = 31703;

    public static final int RESULT_PIC_NOHAVE = 12;

    /**
     * Intent actions match only by exact text, so sender and receiver must both use these
     * constants unchanged.
     */
    public final static String NETDISK_GET_FOLDER_STATUS = "com.baidu.yi.netdisk.GET_FOLDER_STATUS";

    public final static String NETDISK_FOLDER_STATUS = "com.baidu.yi.netdisk.FOLDER_STATUS";

    public final static String NETDISK_REDIRECT_ACTION = "com.baidu.netdisk.REDIRECT_ACTION";

    public final static String NETDISK_UPLOAD_ACTION = "com.baidu.yi.netdisk.UPLOAD_FILES";

    /**
     * Folder status values: -100 and -1 mark account and unknown failures, 0 means no status, and
     * 1 to 3 are the public and shared states.
     */
    public final static long DIR_STATUS_ACCOUNT_ERR = -100;

    public final static long DIR_STATUS_UNKNOWN = -1;

    public final static long DIR_STATUS_NONE = 0;

    public final static long DIR_STATUS_PUBLIC = 1;

    public final static long DIR_STATUS_SHARE = 2;

    /**
     * 3 equals DIR_STATUS_PUBLIC | DIR_STATUS_SHARE (1 | 2), so a bitwise test for either of those
     * values also matches this one.
     */
    public final static long DIR_STATUS_PUBLIC_SHARE = 3; // 公共共享文件夹

    public final static String EXTRA_DIR_STATUS = "remotedir_status";

    public final static String EXTRA_DIR = "remotedir";

    /** 我的数据目录 */
    public final static String DEST_STR_MY_APP_DATA_DIR = "/apps";
    
    /**
     * Same text as DEST_STR_MY_APP_DATA_DIR without the leading slash.
     */
    public static final String MY_APPS_DATA_FILENAME = "apps";

    /**
     * ALBUM_BACKUP_DIR below reads Build.MODEL at class load, so it is not a compile-time constant
     * and differs from one device to another. SORTED_LIST and the toast text take that value with
     * them. This keyword is a prefix of "/" + ALBUM_BACKUP_DIR for every model, so a path check
     * with it matches the backup folder whatever the model is.
     */
    public static final String ALBUM_BACKUP_KEYWORD = "/来自：";
    /** auto-backup my album */
    public static final String ALBUM_BACKUP_DIR = "来自：" + Build.MODEL;

    /** Top-level folders in their display order */
    public static final String[] SORTED_LIST = new String[]{"/apps", "/" + ALBUM_BACKUP_DIR, "/我的视频",
            "/我的文档", "/我的音乐", "/我的照片"};

    /**
     * DEST_STR_ALBUM_FILENAME is this name under DEST_STR_MY_APP_DATA_DIR: "/apps" + "/" + "album"
     * gives "/apps/album".
     */
    public static final String ALBUM_FILENAME = "album";

    /**
     * Written as a literal rather than built from DEST_STR_MY_APP_DATA_DIR and ALBUM_FILENAME, so
     * changing either of those does not update it.
     */
    public static final String DEST_STR_ALBUM_FILENAME = "/apps/album";
    
    /** 公共盘目录 */
    public final static String DEST_STR_ROOTDIR = "/";

    /** 我的照片目录 */
    public final static String DEST_STR_IMAGEDIR = "/我的照片";

    /** 我的视频目录 */
    public final static String DEST_STR_VIDEODIR = "/我的视频";

    /** 我的音乐目录 */
    public final static String DEST_STR_MUSICDIR = "/我的音乐";

    /** 我的文档目录 */
    public final static String DEST_STR_DOCDIR = "/我的文档";

    /** 公共盘目录 */
    public final static int DEST_DIR_ROOT = 0;

    /** 我的照片目录 */
    public final static int DEST_DIR_IMAGE = 1;

    /** 我的视频目录 */
    public final static int DEST_DIR_VIDEO = 2;

    /** 我的文档目录 */
    public final static int DEST_DIR_DOC = 3;

    /** 我的音乐目录 */
    public final static int DEST_DIR_MUSIC = 4;

    /**
     * The DEST_DIR_ ints above number image 1, video 2, doc 3 and music 4. That order differs from
     * the folder order in SORTED_LIST, so map between the two by name, not by position.
     */
    public final static String OPEN_DOC_FILE = "open_doc_file";

    public final static String OPEN_AUDIO_FILE = "open_audio_file";

    public final static String OPEN_VIDEO_FILE = "open_video_file";

    public final static String OPEN_IMAGE_FILE = "open_image_file";

    public final static String KEY_DEFAULT_DIR = "default_directory";

    /**
     * USERNAME ("account_name") and LAST_USERNAME ("last_username") are different keys, so writing
     * one does not change the other.
     */
    public final static String USERNAME = "account_name";

    public final static String BDUSS = "account_bduss";

    public final static String ACCEPT_TRANSMIT_NOTWIFI = "accept_notwifi";

    public final static String REJECT_TRANSMIT_NOTWIFI = "reject_notwifi";

    // 是否开启自动备份照片和视频功能.
    public final static String PHOTO_AUTO_BACKUP = "photo_auto_backup";

    public final static String VIDEO_AUTO_BACKUP = "video_auto_backup";

    /**
     * The key text differs from the constant's name. Lookups go by the text, so keep it exactly as
     * it is.
     */
    public final static String CREATE_PHOTO_DIR = "cratePhotoDirectory";


    public final static int MIN_VERSION_BIG_PHOTO = 14;

    /**
     * 通讯录备份游标
     */
    public final static String CONTACT_CURSOR = "contact_cursor";

    public final static String CONTACT_GROUP_CURSOR = "contact_group_cursor";

    public final static String CONTACT_MEMBER_CURSOR = "contact_member_cursor";

    /**
     * 网盘是否可用, 强制更新使用.
     */
    public final static String SETTINGS_NETDISK_AVAILABLE = "netdisk_available";

    public static final String UPLOAD_PATH_KEY = "UPLOAD_PATH";

    /**
     * Same "/" that UPLOAD_PATH and CURRENT_UPLOAD_PATH start with.
     */
    public static final String UPLOAD_PATH_DEFAULT_VALUE = "/";

    public static final String LAST_USERNAME = "last_username";

    /** 限制删除数目 */
    public static final int DELETE_LIMITED = 100;

    /** 限制上传下载传送数目 */
    public static final int UPLOAD_DOWNLOAD_LIMITED = 100;

    /**
     * 1073741824 is 1024 × 1024 × 1024 bytes, that is 1 GiB. It is declared long so it compares
     * with long file lengths such as File.length() without a cast.
     */
    public static final long MAX_FILE_SIZE = 1073741824l;

    public static final String EXTRA_REQ_APP = "requestCom";

    public static final String TOKEN_TAG = "token_debug";

    public static final String EXTRA_UPLOAD_FILES = "uploadfiles";

    public static final String EXTRA_UPLOAD_DIR = "uploaddir";

    public static final String EXTRA_UPLOAD_DIR_STRING = "uploaddir_string";

    public static final String EXTRA_DOWNLOAD_DIR = "downloaddir";

    public static final String EXTRA_SHOW_TOAST = "showtoast";

    public static final String EXTRA_SHOW_NOTIFICATION = "shownotification";

    public static final String SORT_RULE = "sort_rule";

    /**
     * -1 keeps the default apart from the two explicit orders, name (0) and time (1).
     */
    public static final int SORT_BY_DEFAULT = -1;

    public static final int SORT_BY_NAME = 0;

    public static final int SORT_BY_TIME = 1;

    /** 最大替换文件名长度 */
    public static final int MAX_REPLACE_TEXT_SIZE = 22;

    /**
     * Same text as the platform's connectivity-change broadcast action, so a receiver filtered on
     * it gets the system's network change broadcasts.
     */
    public final static String NETWORK_STATE_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";

    public final static String NETTYPE_MOBILE = "mobile";

    /**
     * Includes the two slashes, so PRO_STR_HTTP + host gives the start of a full URL.
     */
    public static final String PRO_STR_HTTP = "http://";

    public static final String WIFI_DOWNLOAD_ONLY = "download_at_wifi";

    public static final String CONFIG_FILENAME = "baidunetdisk.ini";

    public static final String STATISTICS_FILENAME = "netdiskstatistics.ini";

    public static final String CONFIG_ADDRESS = "config_address";

    public static final String CONFIG_DIFF_CURSOR = "diff_cursor";

    public static final String CONFIG_DIFF_RESULT = "diff_result";

    public static final String PRE_DIFF_CURSOR = "pre_diff_cursor";

    public static final String DATE_NEEDED_SENT = "date_needed_sent";

    public static final String LOGIN_SHARE_STATE = "login_share_state";

    /**
     * Same text as IMAGE_PREVIEW_CACHE further down. They are separate constants, so changing one
     * leaves the other as it was.
     */
    public static final String PACKAGE_NAME = "com.baidu.netdisk_sony";

    public static final int ON_WIFI_CONFIG_TIPS_DIALOG = 1;

    public static final int WIFI_CONFIG_TIPS_DIALOG = 0;

    public final static String WIFI_CONFIG_TIPS = "wifi_config_switch_tips";

    public final static String ON_WIFI_CONFIG_TIPS = "on_wifi_config_switch_tips";

    public static String NETWORK_EXCEPTION_SWITCHER = "network_exception_tips_switcher";

    /** 代表对应的标志为没有设置 */
    public static final int NULL = -2;

    /** 遗留文件是否存在 */
    public static final int FILE_EXISTS = 1;

    /** 遗留文件不存在 */
    public static final int FILE_NOT_EXISTS = -1;

    /** 文件夹已存在 */
    public static final int ALREADY_HAVE_FOLDER = -8;

    public static String KEY_MODE = "key_mode";

    public final static int SYSTEM_STANDARD = 0;

    /**
     * SYSTEM starts at 0, which is SYSTEM_STANDARD.
     */
    public final static int SYSTEM_YI = 1;

    /**
     * Built once at class init from DEFAULT_FOLDER after the static block has run. Because it is
     * final, reassigning DEFAULT_FOLDER later does not move it. The trailing slash lets a file
     * name plus FILE_LOG_TYPE be appended directly.
     */
    public static final String LOG_ROOT_PATH = DEFAULT_FOLDER + "/log/";

    public static final String FILE_LOG_TYPE = ".txt";

    /** 默认采用图片的缓存目录 */
    public static final String IMAGE_PREVIEW_CACHE = "com.baidu.netdisk_sony";

    public static final int MAX_NEED_CANCEL_VERSION = 10;

    public static final int NO_NETWORK_EXCEPTION_TIPS_TASK_ID = 911;

    /** This holds your launching upload task state; */
    public static final int STATE_TASK_PENDING = 100;

    /**
     * Task states take distinct values from 100 to 112 with gaps between some of them. Adding one
     * means picking a value not already used in this block.
     */
    public static final int STATE_TASK_REQUEST = 101;

    public static final int STATE_TASK_REQUEST_FAILED = 103;

    public static final int STATE_TASK_TRANSACTION = 104;

    public static final int STATE_TASK_TRANSACTION_PAUSE = 105;

    public static final int STATE_TASK_TRANSACTION_FAILED = 106;
 
    public static final int STATE_TASK_CREATE = 107;

    public static final int STATE_TASK_CREATE_FAILED = 109;

    public static final int STATE_TASK_DONE = 110;

    public static final int STATE_TASK_CANCELLED = 112;

    /**
     * Message codes 0 to 5 reuse values found in other groups here, so only compare them with each
     * other.
     */
    public static final int MSG_FILELIST_REFRESH_PROGRESS_FROM_DB = 0;

    public static final int MSG_FILELIST_REFRESH_START_FROM_DB = 1;

    public static final int MSG_FILELIST_REFRESH_FINISHED_FROM_DB = 2;

    public static final int MSG_FILELIST_REFRESH_FAIL_FROM_DB = 3;

    public static final int MSG_SHORT_FILELIST_REFRESH_FINISHED_FROM_DB = 4;

    public static final int MSG_FILE_META_FINISHED = 5;

    // 以下标识分别数据用户各种操作：

    /** 百度账户.绑定. */
    public static final int REQ_BINDING = 1;

    /** Query file list. */
    public static final int REQ_LIST = 2;

    /** Start upload file. */
    public static final int REQ_UPLOAD = 3;

    /** 创建目录. */
    public static final int REQ_CREATE_FILE = 4;

    /** 查询磁盘配额. */
    public static final int REQ_QUOTA = 5;

    /** 分享的文件列表 */
    public static final int REQ_LIST_SHARE = 6;

    /**
     * Every REQ_ value is distinct. After 24 the values jump to the range 31 to 42 and are listed
     * out of numeric order (34, 37, 35, 40, 39, 32, 31, 38, 33, 41, 42, with BACKUP_CREATE_FILE at
     * 42), so check the whole block before adding a value.
     */
    public static final int REQ_LIST_PUBLIC = 7;

    /** 删除文件 */
    public static final int REQ_DEL_FILE = 8;

    /** 设置共享 */
    public static final int REQ_SET_SHARE = 9;

    /** 设置公共 */
    public static final int REQ_SET_PUBLIC = 10;

    /** 取消共享 */
    public static final int REQ_CANCEL_SHARE = 11;

    /** 取消公共 */
    public static final int REQ_CANCEL_PUBLIC = 12;

    /** 下载文件夹 */
    public static final int REQ_DOWNLOAD_FOLDER = 13;

    public static final int REQ_GET_PUBLIC_URL = 14;

    public static final int REQ_GET_DIR_STATUS = 15;

    /** 下载批量下载包 */
    public static final int REQ_GET_DOWNLOAD_PACKAGE = 16;

    /** 获取最新版本信息 */
    public static final int REQ_VERSION = 17;

    public static final int REQ_COPY_LINK = 18;

    /** 云识别查询 */
    public static final int REQ_MD5_CLOUD_MATCH = 19;

    /** 云识别搜索 */
    public static final int REQ_CLOUD_SEARCH = 20;

    /** 列出类别下的文件 */
    public static final int REQ_CATEGORY_LIST = 21;

    /** 列出分类总结 */
    public static final int REQ_CATEGORY_INFO = 22;

    /** 获取缩略图URL */
    public static final int REQ_THUMBNAIL_URL = 23;

    /** 更新文件信息 */
    public static final int REQ_UPDATE_FILE = 24;

    /** STEP 1 FOR UPLOAD */
    public static final int REQ_PRECREATE_FILE = 34;

    /** STEP 2 FOR UPLOAD */
    public static final int REQ_CHECK_SLICE = 37;

    /** FOR PHOTO BACKUP */
    public static final int REQ_LIST_PAGE = 35;

    /** FOR ONE FILE META */
    public static final int REQ_FILE_META = 40;

    /** FOR SEND DATA TO SERVER */
    public static final int REQ_SEND_DATA_TO_SERVER = 39;

    /** FOR ANALYTICS */
    public static final int REQ_ANALYTICS_DOWN = 32;

    public static final int REQ_ANALYTICS_OPEN = 31;

    public final static int REQ_ANALYTICS_PHOTOBACKUP = 38;

    /** FOR GET PASSIP IP */
    public static final int REQ_GET_PASSIP = 33;

    /** FOR FILE DIFF */
    public static final int REQ_FILE_DIFF = 41;

    /** FOR CREATE */
    public static final int BACKUP_CREATE_FILE = 42;

    /** 增量更新任务ID */
    public static final int HTTP_TASK_ID_DIFF = 20001;

    /**
     * These are API_UPLOAD_NET and API_GETLIST_NET with the same fixed suffix added, written as
     * literals, so changing a prefix does not change them.
     */
    public final static String UPLOAD_NETWORK = "apiupload_net_CNNIC";

    public final static String GET_NETWORK = "apigetlist_net_CNNIC";

    public final static String API_GETLIST_NET = "apigetlist_net_";

    public final static String API_UPLOAD_NET = "apiupload_net_";

    public final static String API_GET_ERROR = "apiget_error";

    public final static String API_GET_SUCCESS = "apiget_success";

    /**
     * Several statistics names share one string: TOTAL_REFRESH_FAILED with API_GET_ERROR,
     * TOTAL_REFRESH with API_GET_ALL, TOTAL_DOWNLOAD with FILE_DOWNLOAD_ALL, TOTAL_DOWNLOAD_ERROR
     * with FILE_DOWNLOAD_ERROR, TOTAL_UPLOAD with FILE_UPLOAD_ALL, and TOTAL_UPLOAD_FAILED with
     * FILE_UPLOAD_ERROR. Each pair addresses the same entry.
     */
    public final static String TOTAL_REFRESH_FAILED = "apiget_error";

    public final static String API_GET_ALL = "apiget_all";

    public final static String FILE_DOWNLOAD_ALL = "filedownload_all";

    public final static String FILE_DOWNLOAD_ERROR = "filedownload_error";

    public final static String TOTAL_DOWNLOAD_ERROR = "filedownload_error";

    public final static String FILE_DOWNLOAD_SUCCESS = "filedownload_success";
    
    /**
     * "filedownload_succuss" is different text from FILE_DOWNLOAD_SUCCESS's
     * "filedownload_success", so the two names address separate entries. The upload pair
     * TOTAL_UPLOAD_SUCCUSS and FILE_UPLOAD_SUCCESS works the same way.
     */
    public final static String TOTAL_DOWNLOAD_SUCCUSS = "filedownload_succuss";

    public final static String FILE_UPLOAD_ALL = "fileupload_all";

    public final static String TOTAL_UPLOAD = "fileupload_all";

    public final static String TOTAL_UPLOAD_FAILED = "fileupload_error";

    public final static String FILE_UPLOAD_ERROR = "fileupload_error";

    public final static String FILE_UPLOAD_SUCCESS = "fileupload_success";

    public final static String TOTAL_UPLOAD_SUCCUSS = "fileupload_succuss";

    public final static String TOTAL_REFRESH = "apiget_all";

    public final static String TOTAL_PIM_SUCCESS = "pim_success_all";

    public final static String TOTAL_DOWNLOAD = "filedownload_all";

    public final static String TOTAL_OPEN_DOWNLOAD_FILE = "filedownload_open_file";

    public final static String TOTAL_OPEN_UPLOAD_FILE = "fileupload_open_file";

    public final static String TOTAL_OPEN_UPLOAD_DIALOG = "fileupload_dialog_open";

    public final static String TOTAL_CHANGE_PATH = "fileupload_change_path";

    public final static String TOTAL_CREATE_FOLDER = "filecreate_folder";

    public final static String TOTAL_ACCEPT_WIFIONLY = "accept_wifionly";

    public final static String TOTAL_REJECT_WIFIONLY = "reject_wifionly";

    public final static String TOTAL_PIM_NUM = "pim_num_all";
    public final static String TOTAL_PIM_FAILED = "pim_failed_all";

    public final static String TOTAL_SEARCH = "filesearch_all";

    public final static String TOTAL_PAUSE_ALL = "filepause_all";

    public final static String ACCEPT_PIM_FIRST = "accept_pim_first";

    public final static String ACCEPT_PIM = "accept_pim";

    public final static String ACCEPT_WIFIONLY_ALL = "accept_wifionly_all";

    public final static String ACCEPT_ALBUM_BACKUP_ALL = "accept_album_backup_all";

    public final static String TOTAL_UPLOAD_TIMES = "fileupload_times";

    public static final String ALBUM_USER_GUIDE_CHECKED = "album_user_guide_checked";

    public static final String ALBUM_PROCESS_END_TIME = "album_process_end_time";

    public final static String ALBUM_OWNER = "album_owner";

    public static final String ADDRESS_USER_GUIDE_CHECKED = "address_user_guide_checked";

    public static final String ADDRESS_PROCESS_RUNNING = "address_process_running";

    public static final String ADDRESS_PROCESS_END_TIME = "address_process_end_time";

    public static final String ADDRESS_PROCESS_HAS_MORE = "address_process_has_more";

    public final static String ADDRESS_OWNER = "address_owner";

    public final static String AUTO_BACKUP = "auto_backup";

    public static final String FIRST_RUN = "first_run";

    public static final String ALBUM_BACKUP_DIALOG = "album_backup_dialog";

    public static final String ALBUM_BACKUP_ONCE = "album_backup_once";

    public static final String ALBUM_BACKUP_TYPE = "album_backup_type";

    /**
     * The two markers share no characters, so neither can turn up inside the other.
     */
    public static final String SHARE_CACHE_KEY = "@@@";

    public static final String PUBLIC_CACHE_KEY = "&&&";

    public static final int SHARE_LIMITED = 100;

    public static final int PUBLIC_LIMITED = 100;

    public static final int DELETE_CACHEFILE_TIME = 7;

    /**
     * These actions use the android.intent.action prefix but are defined here, not by the
     * platform, so only senders and receivers using this exact text match them.
     */
    public final static String ACTION_DOWN = "android.intent.action.DOWN";

    public final static String ACTION_DOWN_MULTIPLE = "android.intent.action.DOWN_MULTIPLE";

    public final static String ACTION_UPLOAD = "android.intent.action.UPLOAD";

    public final static String ACTION_UPLOAD_MULTIPLE = "android.intent.action.UPLOAD_MULTIPLE";

    public final static String ACTION_OPEN_SHARE = "android.intent.action.OPEN_SHARE";

    public static final int PROGRESS_UPDATE_INTERVAL = 1000;

    /**
     * 0x442 is 1090 in decimal.
     */
    public static final int MAIN_REFRESH = 0x442;

    /**
     * TYPE_REDIRECT<br>
     * true redirect result was id,<br>
     * false redirct result was token;<br>
     */
    public static int TYPE_REDIRECT = 0;

    /**
     * Starts at 0. As a plain static int, increments from several threads are not atomic.
     */
    public static int account_expire_count = 0;

    /**
     * Same text as ALBUM_BACKUP_DIR, built again from Build.MODEL at class load.
     */
    public final static String ALBUM_BACKUP_DIR_TOAST = "来自："
            + android.os.Build.MODEL;

    /**
     * APP_STATE values are 0, 1 and 3 to 6, with no 2. APP_STATE starts at 0, which equals
     * APP_STATE_START.
     */
    public static final int APP_STATE_START = 0;

    public static final int APP_STATE_LOG = 1;

    public static final int APP_STATE_GETTOKEN = 3;

    public static final int APP_STATE_BIND = 4;

    public static final int APP_STATE_MAIN = 5;

    public static final int APP_STATE_JUMP = 6;

    /**
     * Counters start at 0 and are plain static ints. Nothing links them to the task-id lists
     * below, so the two agree only if the code that updates them keeps them in step.
     */
    public static int icon_upload_success_count = 0;

    public static int icon_upload_failed_count = 0;

    public static int icon_upload_pause_count = 0;

    public static int icon_download_success_count = 0;

    public static int icon_download_failed_count = 0;

    public static int icon_download_pause_count = 0;

    public static int icon_backup_success_count = 0;

    public static int icon_backup_failed_count = 0;

    public static int icon_upload_total_count = 0;

    public static int icon_download_total_count = 0;

    public static int icon_upload_failed_total_count = 0;

    public static int icon_download_failed_total_count = 0;
    
    public static int album_backup_remain_count = 0;

    /**
     * Texts start empty rather than null, so they can be concatenated or measured without a null
     * check.
     */
    public static String icon_upload_success_text = "";

    public static String icon_upload_failed_text = "";

    public static String icon_download_success_text = "";

    public static String icon_download_failed_text = "";

    public static String icon_backup_success_text = "";

    public static String icon_backup_failed_text = "";

    /**
     * Raw Lists backed by ArrayList, which is unsynchronized. Use from several threads needs
     * outside locking, and elements come back as Object, so reads need a cast.
     */
    public static List icon_upload_success_task_id = new ArrayList();

    public static List icon_upload_failed_task_id = new ArrayList();

    public static List icon_upload_pause_task_id = new ArrayList();

    public static List icon_download_success_task_id = new ArrayList();

    public static List icon_download_failed_task_id = new ArrayList();

    public static List icon_download_pause_task_id = new ArrayList();

    public static List icon_backup_success_task_id = new ArrayList();

    public static List icon_backup_failed_task_id = new ArrayList();
    
    /**
     * Both stay 0 until assigned. Dividing by SCREEN_HEIGHT before then throws
     * ArithmeticException, and dividing by PIXEL_DENSITY gives Infinity or NaN.
     */
    public static float PIXEL_DENSITY = 0;

    public static int SCREEN_HEIGHT = 0;

    /**
     * 0 and 1 are also the values of WIFI_CONFIG_TIPS_DIALOG and ON_WIFI_CONFIG_TIPS_DIALOG, so
     * compare these only with each other.
     */
    public static final int OTHER_DIALOG = 0;

    public static final int TIPS_DIALOG = 1;

}
