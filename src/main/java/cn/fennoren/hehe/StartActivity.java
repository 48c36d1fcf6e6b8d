/*
 * A splash screen that opens the home screen only after two things have happened: a minimum
 * display delay has passed, and the app settings have been loaded. initData reads a minimum
 * supported version from a remote config table. If the installed app qualifies, it compares that
 * record's update time with the one stored locally. It then either reloads settings and styles
 * from the server (inniConfigFromServer, then initStyleFromServer) or restores the settings from
 * preferences. Either path ends by sending MSG_INIT, while a delayed runnable sends MSG_SPLASH,
 * and the handler opens the home screen when the second of the two arrives. The loaded values are
 * written into static Config fields that other code reads.
 */
package cn.fennoren.hehe;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.fennoren.hehe.common.model.Style;
import cn.fennoren.hehe.common.util.Tips;
import cn.fennoren.hehe.home.controller.HomeActivity;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.zalrorio.capp.CConfig;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.PreferenceHelper;
import com.zalrorio.capp.utils.SystemTool;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 启动画面
 */
public class StartActivity extends MyBaseActivity {
	private static final String TAG = "StartActivity";

	/**
	 * Message codes: MSG_SPLASH is sent after the minimum display time and MSG_INIT after settings
	 * are ready.
	 */
	private static final int MSG_SPLASH = 1;
	private static final int MSG_INIT = 2;
	/**
	 * Set by whichever message arrives first, so that the second one launches the app; it is only
	 * touched on the main looper.
	 */
	private boolean mIsReady = false;
	// The home screen is launched once both the splash and the init message have arrived
	private Handler mHandler = new Handler(CApp.sharedInstance().getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Both cases run the same logic, so arrival order does not matter; if init finishes
			// before the splash delay, MSG_INIT sets the flag and MSG_SPLASH launches.
			switch (msg.what) {
			case MSG_SPLASH:
				if (mIsReady) {
					launchApp();
				} else {
					mIsReady = true;
				}
				break;
			case MSG_INIT:
				if (mIsReady) {
					launchApp();
				} else {
					mIsReady = true;
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * The base-class lifecycle hooks below are left empty; only initData does work on this screen.
	 */
	@Override
	protected void setRootView() {
	}

	@Override
	protected void initWidget() {
	}

	@Override
	protected void initData() {
		// Looks up only the config row named supportAppVersion; limit(1) keeps just the first
		// match.
		AVQuery<AVObject> query = new AVQuery<AVObject>(Config.DB_CONFIG);
		query.whereEqualTo(Config.DB_CONFIG_NAME, "supportAppVersion");
		query.limit(1);
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> result, AVException e) {
				// A failed query or a missing row shows an error tip and sends no MSG_INIT, so
				// launchApp is never reached.
				if (e == null && result.size() > 0) {
					AVObject avo = result.get(0);
					// The value is stored as text and parsed as a float, so a minimum such as
					// "2.5" can be compared with the int returned by the version lookup.
					float supportVersion = Float.valueOf(avo.getString(Config.DB_CONFIG_VALUE));
					if (cheackAppVersion(supportVersion)) {
						Date serverUpdatedAt = avo.getUpdatedAt();
						String updatedDate = PreferenceHelper.readString(CApp.sharedInstance(),
								Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_UPDATED_AT);
						// Epoch is the default when nothing is stored or parsing fails, so any
						// server timestamp counts as newer and forces a server load.
						Date localUpdatedAt = new Date(0);
						if (updatedDate != null) {
							try {
								localUpdatedAt = CConfig.SIMPLE_DATE_FORMAT.parse(updatedDate);
							} catch (ParseException e1) {
								CLog.handleException(e1);
							}
						}
						// A negative result means the local copy is older than the server record.
						if (localUpdatedAt.compareTo(serverUpdatedAt) < 0) {
							// On this path MSG_INIT comes from initStyleFromServer once the styles
							// are saved, and the styles are fetched once the config values are set.
							// The timestamp is saved with the styles, and only when both arrived.
							inniConfigFromServer(serverUpdatedAt);
							CLog.show("Update config from server.");
						} else {
							// The local path has nothing to wait for, so init is signalled at
							// once.
							inniConfigFromLocal();
							mHandler.sendEmptyMessage(MSG_INIT);
						}
					}
				} else {
					Tips.show(R.string.init_error);

				}

			}
		});

		// Even a zero duration posts the splash message to the looper, so it is handled after
		// initData returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_SPLASH);
			}
		}, Config.APP_SPLASH_MIN_DURATION);
	}

	/**
	 * Returns true when the installed version is at least the supported one, e.g. 3 >= 2.5;
	 * otherwise it shows an outdated-app tip and the caller stops, so MSG_INIT is never sent.
	 */
	private boolean cheackAppVersion(float supportVersion) {
		boolean result = false;
		int version = SystemTool.getAPPVersion(this);
		if (version >= supportVersion) {
			result = true;
		} else {
			Tips.show(R.string.app_outdate);
		}

		return result;
	}

	@Override
	protected void onBindEvent(boolean bind) {
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void onRelease() {
	}

	/**
	 * Fetches every config row and copies the six recognised names into Config fields and
	 * preferences, parsing each value as an int; other names, such as supportAppVersion, are
	 * ignored.
	 */
	private void inniConfigFromServer(final Date serverUpdatedAt) {
		AVQuery<AVObject> config = new AVQuery<AVObject>(Config.DB_CONFIG);
		config.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> result, AVException e) {
				// Empty or failed results skip the update, but style loading still follows.
				boolean arrived = e == null && result.size() > 0;
				if (arrived) {
					for (AVObject config : result) {
						if (config.getString(Config.DB_CONFIG_NAME).equals("fetchLimit")) {
							Config.FETCH_LIMIT = Integer.valueOf(config.getString(Config.DB_CONFIG_VALUE));
							PreferenceHelper.write(CApp.sharedInstance(), Config.PREFERENCE_COMMON,
									Config.PREFERENCE_COMMON_FETCH_LIMIT, Config.FETCH_LIMIT);
						} else if (config.getString(Config.DB_CONFIG_NAME).equals("maxReport")) {
							Config.MAX_REPORT = Integer.valueOf(config.getString(Config.DB_CONFIG_VALUE));
							PreferenceHelper.write(CApp.sharedInstance(), Config.PREFERENCE_COMMON,
									Config.PREFERENCE_COMMON_MAX_REPORT, Config.MAX_REPORT);
						} else if (config.getString(Config.DB_CONFIG_NAME).equals("refreshInterval")) {
							Config.MESSAGE_REFRESH_INTERVAL = Integer.valueOf(config.getString(Config.DB_CONFIG_VALUE));
							PreferenceHelper.write(CApp.sharedInstance(), Config.PREFERENCE_COMMON,
									Config.PREFERENCE_COMMON_REFRESH_INTERVAL, Config.MESSAGE_REFRESH_INTERVAL);
						} else if (config.getString(Config.DB_CONFIG_NAME).equals("textMax")) {
							Config.ARTICLE_TEXT_MAX_LENGTH = Integer.valueOf(config.getString(Config.DB_CONFIG_VALUE));
							PreferenceHelper.write(CApp.sharedInstance(), Config.PREFERENCE_COMMON,
									Config.PREFERENCE_COMMON_TEXT_MAX, Config.ARTICLE_TEXT_MAX_LENGTH);
						} else if (config.getString(Config.DB_CONFIG_NAME).equals("picMax")) {
							Config.PIC_MAX_SIZE = Integer.valueOf(config.getString(Config.DB_CONFIG_VALUE));
							PreferenceHelper.write(CApp.sharedInstance(), Config.PREFERENCE_COMMON,
									Config.PREFERENCE_COMMON_PIC_MAX, Config.PIC_MAX_SIZE);
						} else if (config.getString(Config.DB_CONFIG_NAME).equals("picQuality")) {
							Config.PIC_QUALITY = Integer.valueOf(config.getString(Config.DB_CONFIG_VALUE));
							PreferenceHelper.write(CApp.sharedInstance(), Config.PREFERENCE_COMMON,
									Config.PREFERENCE_COMMON_PIC_QUALITY, Config.PIC_QUALITY);
						}
					}
				}
				// Passing null when nothing arrived keeps the stored timestamp old, so the next
				// launch tries the server again.
				initStyleFromServer(arrived ? serverUpdatedAt : null);
			}
		});

	}

	/**
	 * Each read uses the current Config value as its default, so keys that were never saved keep
	 * their built-in values.
	 */
	private void inniConfigFromLocal() {
		Config.FETCH_LIMIT = PreferenceHelper.readInt(CApp.sharedInstance(),
				Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_FETCH_LIMIT, Config.FETCH_LIMIT);
		Config.MAX_REPORT = PreferenceHelper.readInt(CApp.sharedInstance(),
				Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_MAX_REPORT, Config.MAX_REPORT);
		Config.MESSAGE_REFRESH_INTERVAL = PreferenceHelper.readInt(CApp.sharedInstance(),
				Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_REFRESH_INTERVAL, Config.MESSAGE_REFRESH_INTERVAL);
		Config.ARTICLE_TEXT_MAX_LENGTH = PreferenceHelper.readInt(CApp.sharedInstance(),
				Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_TEXT_MAX, Config.ARTICLE_TEXT_MAX_LENGTH);
		Config.PIC_MAX_SIZE = PreferenceHelper.readInt(CApp.sharedInstance(),
				Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_PIC_MAX, Config.PIC_MAX_SIZE);
		Config.PIC_QUALITY = PreferenceHelper.readInt(CApp.sharedInstance(),
				Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_PIC_QUALITY, Config.PIC_QUALITY);
	}

	/** serverUpdatedAt, when not null, is saved as the local timestamp once the styles are. */
	private void initStyleFromServer(final Date serverUpdatedAt) {
		AVQuery<AVObject> styles = new AVQuery<AVObject>(Config.DB_STYLE);
		styles.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> result, AVException e) {
				if (e == null) {
					// Style names are stored as numbers and turned into string keys, e.g. 3
					// becomes "3".
					for (AVObject style : result) {
						Style.setStyle(style.getNumber(Config.DB_STYLE_NAME).toString(),
								style.getString(Config.DB_STYLE_VALUE));
					}
					// The whole style map is saved as pretty-printed JSON after the rows are
					// merged in.
					PreferenceHelper.write(CApp.sharedInstance(), Config.PREFERENCE_COMMON,
							Config.PREFERENCE_COMMON_STYLES, JSON.toJSONString(Style.getStyles(), true));
					if (serverUpdatedAt != null) {
						PreferenceHelper.write(CApp.sharedInstance(), Config.PREFERENCE_COMMON,
								Config.PREFERENCE_COMMON_UPDATED_AT, CConfig.SIMPLE_DATE_FORMAT.format(serverUpdatedAt));
					}
					mHandler.sendEmptyMessage(MSG_INIT);
				} else {
					// On failure neither the styles nor the timestamp are saved, and init is never
					// signalled.
					Tips.show(R.string.init_error);
				}

			}

		});
	}

	/**
	 * Opens the home screen and then clears the handler reference.
	 */
	private void launchApp() {
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
		mHandler = null;
	}

}
