/*
 * Sets up the process-wide services when the app starts, then records the installed version.
 * onCreate stores this object as a static singleton first. It then starts the cloud backend and
 * crash reporting, opens the local database and the bitmap loader, and checks the stored version.
 * sharedInstance throws until onCreate has run. getWXAPI builds the WeChat API from that instance,
 * so it must not be called earlier.
 */
package cn.fennoren.hehe;

import android.app.Application;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.zalrorio.capp.CLibrary;
import com.zalrorio.capp.bitmap.CBitmap;
import com.zalrorio.capp.bitmap.CBitmapConfig;
import com.zalrorio.capp.database.CDB;
import com.zalrorio.capp.database.DaoConfig;
import com.zalrorio.capp.utils.PreferenceHelper;
import com.zalrorio.capp.utils.SystemTool;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class CApp extends Application {
	private static CApp INSTANCE = null;
	private static IWXAPI WEIXIN_API = null;

	/**
	 * Fails fast with IllegalStateException when used before onCreate has assigned INSTANCE.
	 */
	public static CApp sharedInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("not init");
		}
		return INSTANCE;
	}
	
	/**
	 * Created and registered on the first call only; later calls return the same object.
	 */
	public static IWXAPI getWXAPI() {
		if (WEIXIN_API == null) {
			WEIXIN_API = WXAPIFactory.createWXAPI(CApp.sharedInstance(), Config.WX_APP_ID, false);
			WEIXIN_API.registerApp(Config.WX_APP_ID);
		}
		return WEIXIN_API;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because initInstall and getWXAPI go through sharedInstance and would
		// throw otherwise.
		INSTANCE = this;
		CLibrary.init(this);
		
		AVOSCloud.initialize(this, Config.AVOSCLOUD_APP_ID, Config.AVOSCLOUD_APP_KEY);
		AVAnalytics.enableCrashReport(this, true);
		
		// Must run before initInstall, which may call CDB.shareInstance().dropDb().
		initDatabase();
		CBitmap.init(new CBitmapConfig());
		initInstall();
		
		AVOSCloud.setLastModifyEnabled(true);
	}
	
	private void initDatabase() {
		DaoConfig daoConfig = new DaoConfig();
		daoConfig.setContext(this);
		daoConfig.setDbName("hehe.db");
		CDB.init(daoConfig);
	}
	
	// A stored version of 0 means a fresh install; a lower one means an upgrade
	private void initInstall() {
		int version = PreferenceHelper.readInt(CApp.sharedInstance(), Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_VERSION, 0);
		if (version == 0) {
			AVAnalytics.onEvent(CApp.sharedInstance(), ConfigLog.LOG_INSTALL);
			// A fresh install wipes the database and the common preferences, then stores the
			// current version so the next launch takes neither branch.
			CDB.shareInstance().dropDb();
			PreferenceHelper.clean(CApp.sharedInstance(), Config.PREFERENCE_COMMON);
			PreferenceHelper.write(CApp.sharedInstance(), Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_VERSION, SystemTool.getAPPVersion(INSTANCE));
		} else if (version < SystemTool.getAPPVersion(INSTANCE)) {
			PreferenceHelper.write(CApp.sharedInstance(), Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_VERSION, SystemTool.getAPPVersion(INSTANCE));
			AVAnalytics.onEvent(CApp.sharedInstance(), ConfigLog.LOG_UPGRADE);
		}
	}
}
