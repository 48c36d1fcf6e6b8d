/*
 * Shows the main article feed and routes the user's sign-in, posting, commenting and profile
 * actions. Article updates arrive as events in onCEvent, are re-sent to a Handler on the main
 * looper, and end in onDataUpdated, which refills the one shared list that the adapter displays. A
 * second loop polls the user's message object from refreshData, sets the new-message badge on the
 * top bar, and reschedules itself until onBackground removes the pending poll. Sign-in runs
 * through a dialog offering WX or Weibo, or through a long-press username/password dialog that
 * tries a login before a signup.
 */
package cn.fennoren.hehe.home.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.ConfigLog;
import cn.fennoren.hehe.MyBaseActivity;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.config.ArticleConfig;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.article.model.ArticleEngine;
import cn.fennoren.hehe.comment.controller.ShowCommentActivity;
import cn.fennoren.hehe.common.util.Tips;
import cn.fennoren.hehe.common.view.CDialog;
import cn.fennoren.hehe.common.view.PtrListView;
import cn.fennoren.hehe.home.view.HomeTopBar;
import cn.fennoren.hehe.message.MessageHelper;
import cn.fennoren.hehe.post.controller.PostActivity;
import cn.fennoren.hehe.setting.controller.ProfileActivity;
import cn.fennoren.hehe.user.model.UserEngine;
import cn.fennoren.hehe.utils.ArticleHelper;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SignUpCallback;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.SystemTool;
import com.zalrorio.event.CEventCenter;
import com.zalrorio.event.I_CEventListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 * 
 */
public class HomeActivity extends MyBaseActivity implements I_CEventListener, View.OnLongClickListener {
    
    private static String TAG = HomeActivity.class.getSimpleName();
    
    /**
     * What codes for mHandler; MSG_LIST_UPDATED carries the article event's msgCode in arg1, and
     * the two message codes drive the polling loop.
     */
    private static final int MSG_LIST_UPDATED       = 1;
    private static final int MSG_MESSAGE_UPDATED    = 2;
    private static final int MSG_MESSAGE_REFRESH    = 3;
    
    private static final String[] EVENT_TOPICS = {
            ArticleConfig.EVENT_ARTICLES_UPDATED
    };
    
    private HomeTopBar mTopBar;
    private PtrListView mListView;
    private ArrayList<Article> mArticlesList;
    private ContentListAdapter mListAdapter;
    private ProgressBar mProgressBar;
    private boolean mIsItemLongClicked = false;
    private int mCurrentArticleSize;
    
    /**
     * Set when an outdated event arrives and cleared when changed data lands; refreshData reloads
     * only while it is true.
     */
    private boolean isNeedToUpdate = false;
    
    /**
     * Bound to the application's main looper, so onCEvent can be called from any thread while the
     * list, adapter and top bar are only changed here.
     */
    private Handler mHandler = new Handler(CApp.sharedInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LIST_UPDATED) {
                if (msg.arg1 == ArticleConfig.MSG_ARTICLE_REMOVED) {
                    Article article = (Article) msg.obj;
                    mArticlesList.remove(article);
                    mListAdapter.notifyDataSetChanged();
                } else if (msg.arg1 == ArticleConfig.MSG_ARTICLE_OUTDATE) {
                    isNeedToUpdate = true;
                } else if (msg.arg1 == ArticleConfig.MSG_ARTICLE_REFRESH) {
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // Any arg1 other than removed, outdated or refresh lands here; only
                    // MSG_ARTICLES_CHANGED replaces the list, and other codes only end a pending
                    // pull-to-refresh.
                    boolean hasChanged = msg.arg1 == ArticleConfig.MSG_ARTICLES_CHANGED;
                    onDataUpdated(hasChanged, (ArrayList<Article>) msg.obj);
                }
            } else if (msg.what == MSG_MESSAGE_REFRESH) {
                updateMessage();
            }  else if (msg.what == MSG_MESSAGE_UPDATED) {
                refreshTopBar((AVObject) msg.obj);
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void initData() {
        mArticlesList = new ArrayList<Article>();
        mListAdapter = new ContentListAdapter(mArticlesList);
        // The adapter reports clicks on its row buttons back to onClick, with each button's
        // article in its view tag.
        mListAdapter.setOnClickListener(this);
        
        CEventCenter.registerEventListener(this, EVENT_TOPICS);
    }

    @Override
    protected void initDataFromThread() {
        // The list is not filled from this call; rows appear only when onDataUpdated receives
        // articles through the handler.
        ArticleEngine.sharedInstance().getArticles();
        super.initDataFromThread();
    }

    @Override
    protected void initWidget() {
        initTopBar();
        
        mListView = findViewById(R.id.content_list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include list headers such as the pull-to-refresh header, so they are
                // shifted to index into mArticlesList; a negative index is a header tap and is
                // ignored.
                int index=position-mListView.getHeaderViewsCount();
                if (index >= 0) {
                    // The long-click listener returns false, so a click can still follow a long
                    // press; this flag swallows that click so the preview does not open on top of
                    // the dialog.
                    if (mIsItemLongClicked) {
                        mIsItemLongClicked = false;
                    } else {
                        ArticleHelper.preview(
                                HomeActivity.this, mArticlesList.get(index));
                    }
                }
            }
        });
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index=position-mListView.getHeaderViewsCount();
                if (index >= 0) {
                    mIsItemLongClicked = true;
                    if (UserEngine.getCurrentUser() == null) {
                        showLoginDialog();
                    } else {
                        SystemTool.vibrate();
                        ArticleHelper.showArticleActionDialog(
                                HomeActivity.this, mArticlesList.get(index));
                    }
                    // Clears the flag after 100 ms in case no click follows the long press, so the
                    // next normal tap still opens the preview.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsItemLongClicked = false;
                        }
                    }, 100);
                }
                return false;
            }
        });
        
        mListView.setOnRefreshListener(new PtrListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ArticleEngine.sharedInstance().updateArticles();
            }
        });
        
        mProgressBar = findViewById(R.id.progress);
        // The spinner is shown only while the list is empty. onDataUpdated hides it.
        if (mArticlesList.size() == 0) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.FROYO)
            @Override
            public void onClick(View v) {
                // smoothScrollToPosition is only available from API level 8, so on older systems a
                // tap on the top bar does nothing.
                if (SystemTool.getSDKVersion() >= Build.VERSION_CODES.FROYO) {
                    mListView.smoothScrollToPosition(0);
                }
            }
        });
    }

    @Override
    protected void onBindEvent(boolean toBind) {
    }

    @Override
    protected void refreshData() {
        // The spinner is shown again and a full update requested only after an outdated event. The
        // message poll is restarted on every call.
        if (isNeedToUpdate) {
            mProgressBar.setVisibility(View.VISIBLE);
            ArticleEngine.sharedInstance().updateArticles();
        }
        
        updateMessage();
    }

    @Override
    protected void onRelease() {
    }
    
    /**
     * Replaces the list contents only when hasChanged is true. A pull-to-refresh with no change
     * shows the "no more" tip instead. Every path hides the spinner, records the current size as
     * the baseline for the next count, and ends the refresh.
     */
    public void onDataUpdated(boolean hasChanged, ArrayList<Article> articles) {
        if (hasChanged) {
            isNeedToUpdate = false;
            mArticlesList.clear();
            for (Article article : articles) {
                mArticlesList.add(article);
            }
            if (mListView.isRefreshing()) {
                mHandler.postDelayed(new Runnable() {
                    // Evaluated when the Runnable is built, before the size is stored again below.
                    // For example, with 20 rows before and 25 now, newCount is 5 and the tip shows
                    // 5 after one second.
                    final int newCount = mArticlesList.size() - mCurrentArticleSize;
                    @Override
                    public void run() {
                        if (newCount > 0) {
                            Tips.show(String.format(getString(R.string.load_list_new_count), newCount));
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                }, 1000);
            } else {
                mListAdapter.notifyDataSetChanged();
            }
        } else if (mListView.isRefreshing()){
            Tips.show(R.string.load_list_nomore);
        }
        mProgressBar.setVisibility(View.GONE);
        // Baseline for the new-item count of the next pull-to-refresh.
        mCurrentArticleSize = mArticlesList.size();
        mListView.onRefreshComplete();
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 微博授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onBackground() {
        // Removing the pending refresh message breaks the polling loop that updateMessage keeps
        // going, so no polls run in the background.
        mHandler.removeMessages(MSG_MESSAGE_REFRESH);
        super.onBackground();
    }
    
    @Override
    protected void onDestroy() {
        CEventCenter.unregisterEventListener(this, EVENT_TOPICS);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left:
                if (AVUser.getCurrentUser() == null) {
                    showLoginDialog();
                } else {
                    // Clears the new-message badge before the profile screen opens.
                    mTopBar.showMessageNew(0);
                    gotoProfileActivity();
                }
                break;
            case R.id.topbar_right:
                if (AVUser.getCurrentUser() == null) {
                    showLoginDialog();
                } else {
                    gotoPostActivity();
                }
                break;
            case R.id.comment_count:
                showCommentDetail((Article)v.getTag());
                break;
            case R.id.btn_comment:
                if (AVUser.getCurrentUser() == null) {
                    showLoginDialog();
                } else {
                    comment((Article)v.getTag());
                }
                break;
            case R.id.login_by_weixin:
                // The login dialog is closed a second later through hideLoginDialog, not at once.
                loginWithWX();
                AVAnalytics.onEvent(CApp.sharedInstance(), ConfigLog.LOG_AUTH_WEIXIN);
                hideLoginDialog();
                break;
            case R.id.login_by_weibo:
                loginWithWeibo();
                AVAnalytics.onEvent(CApp.sharedInstance(), ConfigLog.LOG_AUTH_WEIBO);
                hideLoginDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Long press on the left top-bar button. When signed out it opens the username/password
     * dialog, otherwise the third-party login dialog. Returning true consumes the press.
     */
    @Override
    public boolean onLongClick(View v) {
        if (AVUser.getCurrentUser() == null) {
            showSignupDialog();
        } else {
            showLoginDialog();
        }
        return true;
    }

    @Override
    public void onCEvent(String topic, int msgCode, int arg1, Object obj) {
        // Only the article topic is registered; the event's msgCode becomes arg1 so the handler
        // can tell removed, outdated, refresh and changed apart.
        if (topic.equals(ArticleConfig.EVENT_ARTICLES_UPDATED)) {
            Message msg = new Message();
            msg.what = MSG_LIST_UPDATED;
            msg.arg1 = msgCode;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    private void initTopBar() {
        mTopBar = findViewById(R.id.topbar);
        mTopBar.setButtonLeft(R.drawable.ic_topbar_profile, this);
        mTopBar.setButtonRight(R.drawable.ic_topbar_add, this);
        // The left button gets both a click (profile or login) and a long press (see onLongClick).
        mTopBar.getButtonLeft().setOnLongClickListener(this);
    }

    private CDialog mLoginDialog;
    /**
     * A new dialog is built on every call and replaces the stored reference, so hideLoginDialog
     * can only dismiss the latest one.
     */
    private void showLoginDialog() {
        mLoginDialog = new CDialog(this);
        View view = LayoutInflater.from(CApp.sharedInstance()).inflate(R.layout.dialog_login, null);
        view.findViewById(R.id.login_by_weixin).setOnClickListener(this);
        view.findViewById(R.id.login_by_weibo).setOnClickListener(this);
        mLoginDialog.setView(view);
        mLoginDialog.show();
    }
    private void hideLoginDialog() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second later, so the activity may be released or finishing by then. The
                // checks keep dismiss off a dead window and off an already closed dialog.
                if (!isReleased() && !isFinishing() && mLoginDialog != null && mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                    mLoginDialog = null;
                }
            }
        }, 1000);
    }

    /**
     * Only sends the request through the WX API; nothing in this class handles the answer.
     */
    private void loginWithWX() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        CApp.getWXAPI().sendReq(req);
    }

    private Oauth2AccessToken mAccessToken;
    private WeiboAuth mWeiboAuth;
    private SsoHandler mSsoHandler;
    /**
     * The handler is kept in a field because onActivityResult must forward the result to it.
     */
    private void loginWithWeibo() {
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        mSsoHandler  = new SsoHandler(this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener());
    }

    /**
     * 微博认证授权回调类。SSO 授权时，需要在 onActivityResult 中调用 mSsoHandler.authorizeCallBack 后，
     * 该回调才会被执行。
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid token is saved, then turned into third-party auth data: the token, its
            // expiry formatted as a date string, the platform "weibo" and the uid. AVUser signs in
            // or creates the matching account with it.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(HomeActivity.this,
                        mAccessToken);

                AVUser.AVThirdPartyUserAuth userAuth = new AVUser.AVThirdPartyUserAuth(
                        mAccessToken.getToken(),
                        AVUtils.stringFromDate(new Date(mAccessToken.getExpiresTime())), "weibo",
                        mAccessToken.getUid());
                AVUser.loginWithAuthData(AVUser.class, userAuth, new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser user, AVException e) {
                        if (e == null) {
                            // The Weibo profile is only fetched after the AVUser login succeeds,
                            // because initUserInfoWithWeibo writes into the current user.
                            initUserInfoWithWeibo();
                            Toast.makeText(HomeActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // An invalid session still shows the failure toast; the returned code is added to
                // the text only when it is present.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(HomeActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the Weibo profile for the token's uid and copies the nickname and large avatar URL
     * onto the current AVUser, then saves it in the background.
     */
    private void initUserInfoWithWeibo() {
        UsersAPI usersAPI = new UsersAPI(mAccessToken);
        usersAPI.show(Long.parseLong(mAccessToken.getUid()), new RequestListener() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optString gives an empty nickname when screen_name is missing. getString on
                    // avatar_large throws instead, which skips the whole save and leaves only a
                    // stack trace.
                    String nickName = json.optString("screen_name");
                    String avatarUrl = json.getString("avatar_large");
                    AVUser user = AVUser.getCurrentUser();
                    user.put(Config.DB_USER_NICKNAME, nickName);
                    user.put(Config.DB_USER_AVATAR_WEIBO, avatarUrl);
                    user.saveInBackground();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CLog.d(TAG, "get user info ok usersAPI.show " + response);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                e.printStackTrace();
            }

        });
    }

    private void showCommentDetail(Article article) {
        // ShowCommentActivity gets its article from the engine's current article, so it must be
        // set before the start.
        ArticleEngine.sharedInstance().setCurrentArticle(article);
        Intent intent = new Intent(this, ShowCommentActivity.class);
        startActivity(intent);
    }
    
    private void comment(Article article) {
        ArticleEngine.sharedInstance().comment(article);
        // The adapter is notified right after the engine call, so the row shows whatever the
        // engine has changed on the article.
        mListAdapter.notifyDataSetChanged();
        playSound();
        AVAnalytics.onEvent(CApp.sharedInstance(), ConfigLog.LOG_LIKE);
    }

    private void playSound() {

    }
    
    private void showSignupDialog() {
        final CDialog dialog = new CDialog(this);
        View view = LayoutInflater.from(CApp.sharedInstance()).inflate(R.layout.dialog_signup, null);
        final EditText usernameEditText = view.findViewById(R.id.username);
        final EditText passwordEditText = view.findViewById(R.id.password);
        view.findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // An empty username or password stops here with a tip and no network call.
                if (username.length() == 0 || password.length() == 0) {
                    Tips.show(R.string.signup_empty);
                } else {
                    // Tries a login first. Only the USER_DOESNOT_EXIST error leads to a signup
                    // with the same fields, a mismatch gets its own tip, and any other error shows
                    // the server message.
                    AVUser.logInInBackground(username, password, new LogInCallback<AVUser>() {
                        @Override
                        public void done(AVUser user, AVException e) {
                            if (e == null) {
                                dialog.dismiss();
                                Tips.show(R.string.signin_success);
                            } else if (e.getCode() == AVException.USER_DOESNOT_EXIST) {
                                AVUser newUser = new AVUser();
                                newUser.setUsername(usernameEditText.getText().toString());
                                newUser.setPassword(passwordEditText.getText().toString());
                                newUser.signUpInBackground(new SignUpCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            dialog.dismiss();
                                            Tips.show(R.string.signup_success);
                                        } else {
                                            Tips.show(R.string.signup_fail);
                                        }
                                    }
                                });
                            } else if (e.getCode() == AVException.USERNAME_PASSWORD_MISMATCH) {
                                Tips.show(R.string.signin_username_password_mismatch);
                            } else {
                                Tips.show(e.getMessage());
                            }
                        }
                    });
                    // Shown right after the async call starts, before any result comes back.
                    Tips.show(R.string.signup_loading);
                }
            }
        });
        dialog.setView(view);
        dialog.show();
    }
    
    /**
     * Polls only while a user is signed in. Each successful fetch updates the badge and queues the
     * next poll after MESSAGE_REFRESH_INTERVAL seconds. A null result ends the loop until
     * refreshData calls this again.
     */
    private void updateMessage() {
        if (UserEngine.getCurrentUser() != null) {
            MessageHelper.getMessageObject(UserEngine.getCurrentUser().getObjectId(), new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (avObject != null) {
                        Message msg = new Message();
                        msg.what = MSG_MESSAGE_UPDATED;
                        msg.obj = avObject;
                        mHandler.sendMessage(msg);
                        
                        Message msgRefesh = new Message();
                        msgRefesh.what = MSG_MESSAGE_REFRESH;
                        mHandler.sendMessageDelayed(msgRefesh, Config.MESSAGE_REFRESH_INTERVAL * 1000);
                    }
                }
            });
        }
    }
    
    private void refreshTopBar(AVObject message) {
        // The badge shows the object's new-message count; showMessageNew(0) elsewhere clears it.
        int count = message.getInt(Config.DB_MESSAGE_NEW);
        mTopBar.showMessageNew(count);
        CLog.show("got message : " + message.getInt(Config.DB_MESSAGE_NEW));
    }
    
    private void gotoPostActivity() {
        Intent intent = new Intent(this, PostActivity.class);
        startActivity(intent);
    }
    
    private void gotoProfileActivity() {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra(ProfileActivity.USER_ID, UserEngine.getCurrentUser().getObjectId());
        startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
        // Back does not finish this activity; it sends the user to the launcher and leaves this
        // task in the background.
        goHome(this);
    }
    
    public static void goHome(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed because the context passed in may not be an activity.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(homeIntent);
    }
}
