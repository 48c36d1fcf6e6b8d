/*
 * Receives callbacks from the Weixin SDK and turns them into user feedback and a backend login.
 * Each intent reaches the SDK through handleIntent in initData or onNewIntent, and the SDK then
 * calls onResp. Share responses, recognised by their transaction prefix, map straight to a result
 * message. A successful auth response starts getWXToken on a background thread, which exchanges
 * the auth code for tokens, fetches the user profile, logs in through loginWithAuthData and saves
 * the nickname and avatar on the user. Every outcome ends as a message to mHandler, which shows a
 * tip and finishes the activity.
 */
package cn.fennoren.hehe.wxapi;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.MyBaseActivity;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.common.util.Tips;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVErrorUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.GenericObjectCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.PaasClient;
import com.avos.avoscloud.SaveCallback;
import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.http.CHttp;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends MyBaseActivity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	/**
	 * Message codes for mHandler; each is one more than the previous, so all four stay distinct.
	 */
	private static final int MSG_AUTH_SUCCESSED = 1;
	private static final int MSG_AUTH_FAILED = MSG_AUTH_SUCCESSED + 1;
	private static final int MSG_SHARE_SUCCESSED = MSG_AUTH_FAILED + 1;
	private static final int MSG_SHARE_FAILED = MSG_SHARE_SUCCESSED + 1;
	/**
	 * Bound to the application's main looper so tips and finish run on the UI thread even when
	 * messages come from the background token thread or from the login and save callbacks.
	 */
	private Handler mHandler = new Handler(
			CApp.sharedInstance().getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTH_SUCCESSED:
				Tips.show(R.string.sns_auth_ok);
				break;
			case MSG_AUTH_FAILED:
				Tips.show(R.string.sns_auth_unknow);
				break;
			case MSG_SHARE_SUCCESSED:
				Tips.show(R.string.share_successed);
				break;
			case MSG_SHARE_FAILED:

				Tips.show(R.string.share_failed);
				break;
			default:
				break;
			}
			// Any message, including an unknown code, closes the activity, so a flow ends the
			// activity by sending a single message.
			finish();
			super.handleMessage(msg);
		}

	};

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_wx_callback);
	}

	@Override
	protected void initData() {

		// Hands the launching intent to the SDK, which calls back onReq or onResp on this object.
		CApp.getWXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void initWidget() {

	}

	@Override
	protected void onBindEvent(boolean active) {

	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected void onRelease() {

	}

	@Override
	public void onReq(BaseReq req) {
		CLog.show("weixin request");
	}

	@Override
	public void onResp(BaseResp resp) {
		// Transactions beginning with webpage are share results; anything else, including a null
		// or empty transaction, is handled as an auth response.
		if (!StringUtils.isEmpty(resp.transaction)
				&& resp.transaction.startsWith("webpage")) { // webpage分享
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				mHandler.sendEmptyMessage(MSG_SHARE_SUCCESSED);
				CLog.show("Share to weixin successed");
			} else {
				mHandler.sendEmptyMessage(MSG_SHARE_FAILED);
				CLog.show("Share to weixin faild");
			}
		} else { // 授权
			// The auth branch treats the response as a SendAuth.Resp, whose code is the one-time
			// value exchanged for tokens in getWXToken.
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				CLog.show("weixin auth successed");
				getWXToken(authResp.code);
				// Returning here keeps success from reaching the failure message below; getWXToken
				// sends the final message instead.
				return;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				// No break here, so a cancel also logs the deny line, and every non-OK code ends
				// at the failure message below.
				CLog.show("weixin auth cancel");
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				CLog.show("weixin auth deny");
				break;
			default:

				break;
			}
			CLog.show("weixin auth unknow problem");
			mHandler.sendEmptyMessage(MSG_AUTH_FAILED);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before the SDK handles it.
		setIntent(intent);
		CApp.getWXAPI().handleIntent(intent, this);
	}

	/**
	 * Runs on a background thread: auth code to tokens, then token and openid to profile, then
	 * backend login. A null HTTP result at either request sends a failure message and stops.
	 */
	private void getWXToken(final String code) {
		CThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				String getTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?secret=YOUR_WEIXIN_APP_SECRET"
						+ "&appid=YOUR_WEIXIN_APP_ID"
						+ "&code=" + code + "&grant_type=authorization_code";
				String resultString = CHttp.get(getTokenUrl);
				if (resultString == null) {
					mHandler.sendEmptyMessage(MSG_AUTH_FAILED);
					return;
				}
				JSONObject resultObject = JSONObject.parseObject(resultString);
				String scopeString = resultObject.getString("scope");
				// The profile request needs the snsapi_userinfo scope, so a missing scope, or one
				// without it, fails before the second request is made.
				if (StringUtils.isEmpty(scopeString) || !scopeString.contains("snsapi_userinfo")) {
					mHandler.sendEmptyMessage(MSG_AUTH_FAILED);
					return;
				}
				// The refresh token is what is later passed to MyAVAuth as its access token.
				final String refreshToken = resultObject
						.getString("refresh_token");
				CLog.show("get access token successed. ");
			
			
				String getUserInfoUrlString = "https://api.weixin.qq.com/sns/userinfo?&openid="
						+ resultObject.getString("openid")
						+ "&access_token="
						+ resultObject.getString("access_token");
				resultString = CHttp.get(getUserInfoUrlString);
				if (resultString == null) {
					mHandler.sendEmptyMessage(MSG_AUTH_FAILED);
					return;
				}
				resultObject = JSONObject.parseObject(resultString);

				// Expiry is 29 days from now; a login on day 1 of a 31-day month expires on day
				// 30. AVUtils turns it into a string.
				Calendar expiredAt = Calendar.getInstance();
				expiredAt.add(Calendar.DAY_OF_MONTH, 29);
				MyAVAuth userAuth = new MyAVAuth(refreshToken,
						AVUtils.stringFromDate(expiredAt.getTime()),
						MyAVAuth.SNS_TENCENT_WEIXIN,
						resultObject.getString("openid"));

				final String nickname = resultObject.getString("nickname");
				final String avatarUrl = resultObject.getString("headimgurl");
				CLog.show("get user info successed : " + nickname);
				// Login and save both report back asynchronously; only a successful save sends the
				// success message, and an error at either step logs the exception and sends
				// failure.
				loginWithAuthData(AVUser.class, userAuth,
						new LogInCallback<AVUser>() {

							@Override
							public void done(final AVUser avUser, AVException e) {
								if (e == null) {
									avUser.put(Config.DB_USER_NICKNAME, nickname);
									avUser.put(Config.DB_USER_AVATAR_WEIXIN, avatarUrl);
									avUser.saveInBackground(new SaveCallback() {

										@Override
										public void done(AVException e) {
											if (e == null) {
												mHandler.sendEmptyMessage(MSG_AUTH_SUCCESSED);
												CLog.show("login with weixin complete.");
											} else {
												CLog.handleException(e);
												mHandler.sendEmptyMessage(MSG_AUTH_FAILED);
											}
										}
									});
								} else {
									CLog.handleException(e);
									mHandler.sendEmptyMessage(MSG_AUTH_FAILED);
								}
							}
						});

			}
		});
	}

	/**
	 * 登陆第三方账号
	 * 
	 * @param clazz
	 *            AVUser or it's subclass
	 * @param userInfo
	 *            第三方用户信息
	 * @param callback
	 *            登陆回调方法
	 * @param <T>
	 *            Custom AVUser type can also be supported
	 */
	public static <T extends AVUser> void loginWithAuthData(final Class<T> clazz,
	                                                        MyAVAuth userInfo, final LogInCallback<T> callback) {
	    // A null userInfo fails at once through the callback with an OTHER_CAUSE exception, and no
	    // request is made.
	    if (userInfo == null) {
	        if (null != callback) {
	            callback.internalDone(null,
	                    AVErrorUtils.createException(AVException.OTHER_CAUSE, "NULL userInfo."));
	        }
	        return;
	    }

	    Map<String, Object> data = new HashMap<String, Object>();
	    // For weixin the body becomes
	    // {"authData":{"weixin":{"access_token":…,"expires_at":…,"openid":…}}}.
	    data.put("authData", authData(userInfo));
	    String jsonString = JSON.toJSONString(data);
	    GenericObjectCallback handler = new GenericObjectCallback() {
	        @Override
	        public void onSuccess(String content, AVException e) {
	            if (e == null) {
	                // On success the returned JSON is copied onto a new user of the requested
	                // class, which becomes the current user before the callback runs.
	                T userObject = AVUser.newAVUser(clazz, callback);
	                if (null != userObject) {
	                    AVUtils.copyPropertiesFromJsonStringToAVObject(
	                            content, userObject);
	                    AVUser.changeCurrentUser(userObject, true);
	                    if (null != callback) {
	                        callback.internalDone(userObject, null);
	                    }
	                }
	            }
	        }

	        @Override
	        public void onFailure(Throwable error, String content) {
	            if (null != callback) {
	                callback.internalDone(null,
	                        AVErrorUtils.createException(error, content));
	            }
	        }
	    };
	    PaasClient.storageInstance().postObject("users", jsonString, false, false, handler, null, null);
	}

	/**
	 * Builds a map keyed by snsType whose inner map holds token, expiry and the platform user id
	 * under the key from platformUserIdTag; with a blank snsType the id is left out.
	 */
	private static Map<String, Object> authData(MyAVAuth userInfo) {
	    Map<String, Object> result = new HashMap<String, Object>();

	    Map<String, Object> innerData = new HashMap<String, Object>();
	    innerData.put("access_token", userInfo.accessToken);
	    innerData.put("expires_at", userInfo.expiredAt);
	    if (!AVUtils.isBlankString(userInfo.snsType)) {
	        innerData.put(MyAVAuth.platformUserIdTag(userInfo.snsType), userInfo.userId);
	    }
	    result.put(userInfo.snsType, innerData);
	    return result;
	}
	
	
	  /**
	   * Keeps its own copies of the four values passed to the super constructor; its getters and
	   * setters read and write these copies.
	   */
	  public static class MyAVAuth extends AVUser.AVThirdPartyUserAuth {
		    public static final String SNS_TENCENT_WEIBO = "qq";

		    public static final String SNS_SINA_WEIBO = "weibo";

		    public static final String SNS_TENCENT_WEIXIN = "weixin";

		    String accessToken;
		    String expiredAt;
		    String snsType;
		    String userId;

		    public MyAVAuth(String accessToken, String expiredAt, String snstype, String  userId){
		    	super(accessToken, expiredAt, snstype, userId);
		    	this.accessToken = accessToken;
		    	this.snsType = snstype;
		    	this.expiredAt = expiredAt;
		    	this.userId = userId;
		    }

		    /**
		     * Picks the user id key, ignoring case: qq and weixin use openid, weibo uses uid, and
		     * any other value, including null, throws IllegalStateException.
		     */
		    protected static String platformUserIdTag(String type) {
		        String tag;
		        if (SNS_TENCENT_WEIBO.equalsIgnoreCase(type) || SNS_TENCENT_WEIXIN.equalsIgnoreCase(type)) {
		            tag = "openid";
		        } else if (SNS_SINA_WEIBO.equalsIgnoreCase(type)) {
		            tag = "uid";
		        } else {
		            throw new IllegalStateException("Unknown SNSType:" + type);
		        }
		        return tag;
		    }

		    @Override
		    public String getAccessToken() {
		        return accessToken;
		    }

		    @Override
		    public void setAccessToken(String accessToken) {
		        this.accessToken = accessToken;
		    }

		    @Override
		    public String getUserId() {
		        return userId;
		    }

		    @Override
		    public void setUserId(String userId) {
		        this.userId = userId;
		    }

		    @Override
		    public String getExpireAt() {
		        return expiredAt;
		    }

		    @Override
		    public void setExpireAt(String expireAt) {
		        this.expiredAt = expireAt;
		    }

		    @Override
		    public String getSnsType() {
		        return snsType;
		    }

		    @Override
		    public void setSnsType(String snsType) {
		        this.snsType = snsType;
		    }
		}

}
