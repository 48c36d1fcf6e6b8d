/*
 * Builds file and directory paths under the app's private files directory, which the static block
 * resolves once. Per-user paths use the uin either as a subdirectory or as a file-name prefix,
 * while shared files go under "all". Most methods only return strings; directories exist only
 * after initAllFileDir or initUinFileDir, or the voice getters, have run. The voice getters go
 * through FileUtil.getDataFilesPath and create their directory on every call.
 */
package cn.fennoren.hehe.common.config;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.common.util.FileUtil;

public final class FileDefine {
	// 根目录
	public static final String FILE_DIR = "fennoren/hehe";
	/**
	 * Set once by the static block and used as the prefix for every rootFile-based path below.
	 */
	private static String rootFile = null;
	
	//语音目录
	public static final String VOICE_MSG_DIR = "voicemsg";
	public static final String VOICE_MSG_PERSONAL = "voicemsg/personal";
	public static final String VOICE_MSG_TEMP = "voicemsg/temp";
	
	// 数据库
	public static final class DataBase {
		// 好友库文件
		public static final String DB_FRIEND = "friend.db";

		// 通话记录库文件
		public static final String DB_CALLLOG = "calllog.db";

		// 用户信息库文件
		public static final String DB_PROFILE = "profile.db";

		// 同步消息库文件
		public static final String DB_SYNCMSG = "syncmsg.db";
	}

	// 文件配置
	public static final class FileConfig {
		public static final String FILE_SYNCSEQ = "syncseq.dat"; // 同步标示
		public static final String FILE_UPDATE = "update.dat"; // 更新信息文件名
		public static final String FILE_IMEIKEY = "imei.dat";
		public static final String FILE_PUBKEY = "public.dat";
		public static final String FILE_MATCHKEY = "matchkey.dat";
		public static final String FILE_SSYNCKEY = "_skey.dat";
		public static final String FILE_CSYNCKEY = "_ckey.dat";
		public static final String FILE_CONTACT_CACHE = "contact_cache.dat";
		public static final String FILE_FRIEND_CACHE = "friend_cache.dat";
		public static final String FILE_APN_NOOP_CACHE = "apn_noop_cache.dat";
		public static final String FILE_CALLLOG_CACHE = "calllog_cache.dat";
		public static final String FILE_TALKROOM_CACHE = "talkroom_cache.dat";
		public static final String FILE_ACCOUNT = "account.dat";
		public static final String FILE_MATCHED_FRIEND = "matchfriend.dat";
		public static final String FILE_USER_COVER = "user_cover"; // 用户封面个人信息封面
		public static final String FILE_USER_INFO_PICK = "uer_info_pic"; // 信息页面显示的时候的图片
	}

	
	static{
		// If CApp has no instance when this class loads, the fixed fallback path is kept for the
		// life of the process.
		if (CApp.sharedInstance() != null) {
			rootFile = CApp.sharedInstance().getFilesDir().getPath();
		} else {
			rootFile = "/data/data/cn.fennoren.hehe/files";
		}
	}
	public static void initAllFileDir(){
		// This creates rootFile + "/all/", the directory that holds every shared file path
		// returned below.
		String allPath = rootFile + "/all/";
		FileUtil.createPath(allPath);
	}
	
	/**
	 * 初始化当前用户的文件目录，一定要保证这个函数调用前应用程序的运行路径已经指定了
	 * 否则可能造成/data/data/这样的情况産生
	 * 
	 * @param uin
	 */
	public static void initUinFileDir(int uin) {
		// A uin of zero or less creates nothing.
		if (uin > 0) {
			String uinFile = rootFile + "/" + uin + "/";
			FileUtil.createPath(uinFile);
		}
	}

	/**
	 * For uid 42 this gives rootFile + "/42/user_cover", inside the directory created by
	 * initUinFileDir(42).
	 */
	public static String getUserCoverPath(int uid) {
		StringBuilder sbBuilder = new StringBuilder(rootFile);
		sbBuilder.append("/");
		sbBuilder.append(uid);
		sbBuilder.append("/");
		sbBuilder.append(FileConfig.FILE_USER_COVER);
		return sbBuilder.toString();
	}

	public static String getUserInfoPicPath(int uin) {
		StringBuilder sbBuilder = new StringBuilder(rootFile);
		sbBuilder.append("/");
		sbBuilder.append(uin);
		sbBuilder.append("/");
		sbBuilder.append(FileConfig.FILE_USER_INFO_PICK);
		return sbBuilder.toString();
	}

	//数据库文件名
	public static String getFriendDB(int uin) {
		// This returns a bare file name with no directory, e.g. uin 7 gives "7_friend.db".
		return uin + "_" + DataBase.DB_FRIEND;
	}

	public static String getCallLogDB(int uin) {
		return uin + "_" + DataBase.DB_CALLLOG;
	}

	public static String getProfileDB(int uin) {
		return uin + "_" + DataBase.DB_PROFILE;
	}

	public static String getSyncMsgDB(int uin) {
		return uin + "_" + DataBase.DB_SYNCMSG;
	}

	/**
	 * 获取同步key存放文件的全路径
	 * 
	 * @return
	 */
	public static String getSyncKeyFilePath() {
		return rootFile + "/all/" + FileConfig.FILE_SYNCSEQ;
	}

	/**
	 * 获取升级信息文件的全路径
	 * 
	 * @return
	 */
	public static String getUpdateInfoFilePath() {
		return rootFile + "/all/" + FileConfig.FILE_UPDATE;
	}

	/**
	 * 获取IMEI key文件的全路径
	 * 
	 * @return
	 */
	public static String getImeiInfoFilePath() {
		return rootFile + "/all/" + FileConfig.FILE_IMEIKEY;
	}

	/**
	 * 获取公共key文件的全路径
	 * 
	 * @return
	 */
	public static String getPubKeyInfoFilePath() {
		return rootFile + "/all/" + FileConfig.FILE_PUBKEY;
	}

	/**
	 * 获取手机本地联系人缓存文件的全路径
	 * 
	 * @return
	 */
	public static String getContactCacheFilePath() {
		return rootFile + "/all/" + FileConfig.FILE_CONTACT_CACHE;
	}

	/**
	 * 获取apn无操作状态缓存信息文件的全路径
	 * 
	 * @return
	 */
	public static String getApnCacheFilePath() {
		return rootFile + "/all/" + FileConfig.FILE_APN_NOOP_CACHE;
	}

	/**
	 * 获取好友列表状态缓存信息文件的全路径
	 * 
	 * @param uin 用户uin
	 * @return
	 */
	public static String getFriendCacheFilePath(int uin) {
		// Unlike the other per-user files, this one sits flat in rootFile as "7_friend_cache.dat"
		// for uin 7, not inside the uin directory.
		return rootFile + "/" + uin + "_" + FileConfig.FILE_FRIEND_CACHE;
	}

	/**
	 * 获取通话记录缓存信息文件的全路径
	 * 
	 * @return
	 */
	public static String getCalllogCacheFilePath() {
		return rootFile + "/all/" + FileConfig.FILE_CALLLOG_CACHE;
	}
	/**
	 * 获取聊天室缓存信息文件的全路径
	 * 
	 * @return
	 */
	public static String getTalkRoomCacheFilePath() {
		return rootFile + "/all/" + FileConfig.FILE_TALKROOM_CACHE;
	}

	/**
	 * 获取匹配key文件的全路径
	 * 
	 * @param uin 用户uin
	 * @return
	 */
	public static String getMatchKeyFilePath(int uin) {
		return rootFile + "/" + uin + "/" + FileConfig.FILE_MATCHKEY;
	}

	/**
	 * 获取客户端同步key文件的全路径
	 * 
	 * @param uin 用户uin
	 * @param synctype
	 *            0：好友同步，1：聊天室同步...
	 * @return
	 */
	public static String getClientSyncFilePath(int uin, int synctype) {
		// The sync type is prefixed to the file name, so uin 7 with type 1 gives rootFile +
		// "/7/1_ckey.dat".
		return rootFile + "/" + uin + "/" + synctype + FileConfig.FILE_CSYNCKEY;

	}

	/**
	 * 获取服务器同步key文件的全路径
	 * 
	 * @param uin 用户uin
	 * @param synctype
	 *            0：好友同步，1：聊天室同步...
	 * @return
	 */
	public static String getServerSyncFilePath(int uin, int synctype) {
		return rootFile + "/" + uin + "/" + synctype + FileConfig.FILE_SSYNCKEY;
	}

	/**
	 * 获取用户账户信息保存文件的全路径
	 * 
	 * @return
	 */
	public static String getAccountPath() {
		return rootFile + "/all/" + FileConfig.FILE_ACCOUNT;
	}

	/**
	 * 获取当前用户匹配到的好友列表文件
	 * 
	 * @return
	 */
	public static String getMatchedFriendFilePath(int uin) {
		return rootFile + "/" + uin + "/" + FileConfig.FILE_MATCHED_FRIEND;
	}
	
	/**
	 * 获取语音消息临时存放路径
	 */
	public static String getVoiceMsgTempDir() {
		// The directory is created on each call, so callers can write into it at once.
		String dir = FileUtil.getDataFilesPath(VOICE_MSG_TEMP);
		FileUtil.createDir(dir);
		return dir;
	}
	
	/**
	 * 获取语音消息存放路径
	 */
	public static String getVoiceMsgDir() {
		String dir = FileUtil.getDataFilesPath(VOICE_MSG_DIR);
		FileUtil.createDir(dir);
		return dir;
	}
	
	/**
	 * 获取个人语音消息存放路径
	 */
	public static String getVoiceMsgPersonalDir() {
		String dir = FileUtil.getDataFilesPath(VOICE_MSG_PERSONAL);
		FileUtil.createDir(dir);
		return dir;
	}
	
	//外拨监听表目录
	public static String getOutCallWatchLogDir() {
		return FileUtil.getRootSubDirPath("outcallwatch");
	}
	
	//外拨监听日志路径
	public static String getOutCallWatchLogPath() {
		// The file name is appended with no separator added between it and the directory string.
		return getOutCallWatchLogDir() + "outcalllog_phoneWatch.log";
	}
	
	//获取保存自定义语音消息url的文件路径
	public static String getCustomVoiceMsgUrlPath(int uin) {
		// Built the same way as getMatchKeyFilePath: rootFile + "/" + uin + "/voicemsgurl.dat".
		StringBuffer sb = new StringBuffer();
		sb.append(rootFile);
		sb.append("/");
		sb.append(uin);
		sb.append("/voicemsgurl.dat");
		return sb.toString();
	}
}
