/*
 * Shows one user's profile: a header with nickname, avatar and message count, above a list of that
 * user's articles, with close, more (own profile only), preview, long-press action, comment and
 * comment-detail actions. initData resolves the user through UserEngine and registers for the
 * event topics. initDataFromThread refreshes the user from the cloud and requests the articles,
 * and initWidget builds the list and asks for the message object. Event-center results and the
 * message callback become Messages on a main-looper Handler, which updates the header and changes
 * mArticlesList in place. On stop the list's new-comment counts are cleared locally, and on
 * destroy pending messages are dropped.
 */
package cn.fennoren.hehe.setting.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.ConfigLog;
import cn.fennoren.hehe.MyBaseActivity;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.config.ArticleConfig;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.article.model.ArticleEngine;
import cn.fennoren.hehe.comment.controller.ShowCommentActivity;
import cn.fennoren.hehe.common.view.AvatarView;
import cn.fennoren.hehe.common.view.CDialog;
import cn.fennoren.hehe.common.view.TopBar;
import cn.fennoren.hehe.feedback.controller.FeedbackActivity;
import cn.fennoren.hehe.home.controller.ContentListAdapter;
import cn.fennoren.hehe.message.MessageHelper;
import cn.fennoren.hehe.uesr.config.UserConfig;
import cn.fennoren.hehe.user.model.User;
import cn.fennoren.hehe.user.model.UserEngine;
import cn.fennoren.hehe.utils.ArticleHelper;
import cn.fennoren.hehe.utils.UserHelper;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.zalrorio.capp.bitmap.CBitmapConfig;
import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.database.CDB;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.FileUtils;
import com.zalrorio.capp.utils.SystemTool;
import com.zalrorio.event.CEventCenter;
import com.zalrorio.event.I_CEventListener;

import java.io.File;
import java.util.ArrayList;

public class ProfileActivity extends MyBaseActivity implements I_CEventListener, AdapterView.OnItemClickListener {
    /**
     * Intent extra key holding the object id of the profile's user; initData reads it, so callers
     * must set it.
     */
    public static final String USER_ID = "userid";

    /**
     * Registered and unregistered in onBindEvent. onCEvent sends every topic but
     * UserConfig.EVENT_USER_UPDATED to the list path.
     */
    private static final String[] EVENT_TOPICS = { UserConfig.EVENT_USER_UPDATED, ArticleConfig.EVENT_ARTICLES_UPDATED,
            ArticleConfig.EVENT_PERSONAL_ARTICLES_UPDATED };
    /**
     * what codes for mHandler: MSG_USERINFO_UPDATED carries a User, MSG_LEVEL_UPDATED an AVObject
     * or null, and MSG_LIST_UPDATED whatever the event center sent, with the event's msgCode in
     * arg1.
     */
    private static final int MSG_USERINFO_UPDATED = 1;
    private static final int MSG_LEVEL_UPDATED = 2;
    private static final int MSG_LIST_UPDATED = 3;

    private TopBar mTopBar;
    private AvatarView mAvatarView;
    /**
     * True only when a user is logged in and USER_ID matches that user's id; it adds the top bar's
     * more button, sets the adapter's own-profile mode and allows resetting the new-message count.
     */
    private boolean mIsMyProfile = false;
    private ListView mListView;
    private ContentListAdapter mListAdapter;
    /**
     * Index into mArticlesList of the last long-pressed article, already corrected for the header
     * row.
     */
    private int mActionPosition = 0;
    /**
     * The same list object is given to the adapter in initWidget and is only changed in place
     * after that, never replaced, until onDestroy sets it to null.
     */
    private ArrayList<Article> mArticlesList;
    private User mUser;
    private TextView mUsernameTextView;
    private TextView mLevelTextView;
    /**
     * Set by a long press so that a click following on release does not also open the preview;
     * cleared by onItemClick or 100 ms later.
     */
    private boolean mIsItemLongClicked = false;
    /**
     * Built on the main looper so that events delivered on any thread reach the views on the main
     * thread.
     */
    private Handler mHandler = new Handler(CApp.sharedInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LIST_UPDATED) {
                if (msg.arg1 == ArticleConfig.MSG_ARTICLE_REMOVED) {
                    Article article = (Article) msg.obj;
                    // List.remove drops the first element equal to the given article; if none
                    // matches, the list is unchanged but still redrawn.
                    mArticlesList.remove(article);
                    mListAdapter.notifyDataSetChanged();
                } else if (msg.arg1 == ArticleConfig.MSG_ARTICLE_OUTDATE) {
                    // Nothing to do
                } else {
                    // Any other code is read as a full replacement list of articles.
                    onDataUpdated(true, (ArrayList<Article>) msg.obj);
                }
            } else if (msg.what == MSG_USERINFO_UPDATED) {
                // Other users' updates, such as the feed's authors, pass by.
                if (((User) msg.obj).getObjectId().equals(mUser.getObjectId())) {
                    mUser = (User) msg.obj;
                    updateUserInfo();
                }
            } else if (msg.what == MSG_LEVEL_UPDATED) {
                onLevelUpdate((AVObject) msg.obj);
            }
        }
    };

    private void updateUserInfo() {
        // Skips the update while the user reports it is still loading; a later
        // MSG_USERINFO_UPDATED for the same id calls this again.
        if (!mUser.isLoading()) {
            mUsernameTextView.setText(UserHelper.getNickName(mUser));
            UserHelper.showAvatar(mAvatarView, mUser, true);
        }
    }

    /**
     * Shows the message object's DB_MESSAGE_COUNT as the level text; a null object, meaning no
     * record came back, shows "0".
     */
    private void onLevelUpdate(AVObject messageObject) {
        String levelString;
        if (messageObject == null) {
            levelString = "0";
        } else {
            levelString = "" + messageObject.getInt(Config.DB_MESSAGE_COUNT);
        }
        mLevelTextView.setText(levelString);

    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void initData() {
        // The work started here may report before onResume binds the events.
        onBindEvent(true);
        // The user may not in our cloud database
        String userId = getIntent().getStringExtra(USER_ID);
        // Returns at once, possibly with a placeholder that holds only the id while UserEngine
        // fetches the rest in the background.
        mUser = UserEngine.getUser(userId);
        if (UserEngine.getCurrentUser() != null) {
            mIsMyProfile = userId.equals(UserEngine.getCurrentUser().getObjectId());
        }
        // Created here so that it exists before initWidget hands it to the adapter.
        mArticlesList = new ArrayList<Article>();
    }

    @Override
    protected void initDataFromThread() {
        // Blocking fetch on this thread; on failure the user's fields stay as they were.
        UserEngine.fetchFromServer(mUser);
        if (!mUser.isLoading()) {
            // Stored and announced only once the user is no longer loading; the announcement comes
            // back through onCEvent as MSG_USERINFO_UPDATED.
            CDB.shareInstance().update(mUser);
            CEventCenter.dispatchEvent(UserConfig.EVENT_USER_UPDATED, 0, 0, mUser);
        }
        // The list is not filled here; it changes only when a MSG_LIST_UPDATED message reaches
        // mHandler.
        ArticleEngine.sharedInstance().getUserArticles(mUser.getObjectId());
        super.initDataFromThread();
    }

    @Override
    protected void initWidget() {
        initTopBar();

        // Inflated without a parent because the ListView, not a layout, owns this header row.
        View listHeaderView = LayoutInflater.from(this).inflate(R.layout.profile_list_header, null);
        mUsernameTextView = listHeaderView.findViewById(R.id.username);
        mLevelTextView = listHeaderView.findViewById(R.id.level);
        mAvatarView = listHeaderView.findViewById(R.id.avatar);
        // Fills the header now from whatever mUser already holds; a later user update repeats
        // this.
        updateUserInfo();
        mListAdapter = new ContentListAdapter(mArticlesList);
        mListAdapter.setAsMyProfile(mIsMyProfile);
        mListAdapter.setOnClickListener(this);
        mListView = findViewById(R.id.content_list);
        // The header is added before setAdapter, which older Android versions require; it shifts
        // every article row by getHeaderViewsCount.
        mListView.addHeaderView(listHeaderView);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mIsItemLongClicked = true;
                // Positions below the header count are the header itself and open no dialog; with
                // one header, position 3 maps to article index 2.
                if (position >= mListView.getHeaderViewsCount()) {
                    mActionPosition = position - mListView.getHeaderViewsCount();
                    SystemTool.vibrate();
                    ArticleHelper.showArticleActionDialog(ProfileActivity.this, mArticlesList.get(mActionPosition));
                }
                // Clears the flag after 100 ms in case no click follows the long press, so the
                // next real tap still opens a preview.
                CThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        mIsItemLongClicked = false;
                    }
                }, 100);
                // Returning false leaves the event unconsumed, which is why onItemClick has to
                // check mIsItemLongClicked.
                return false;
            }
        });
        // Asks for the message object now; its callback posts MSG_LEVEL_UPDATED.
        updateMessage();
    }

    @Override
    protected void onBindEvent(boolean toBind) {
        if (toBind) {
            CEventCenter.registerEventListener(ProfileActivity.this, EVENT_TOPICS);
        } else {
            CEventCenter.unregisterEventListener(ProfileActivity.this, EVENT_TOPICS);
        }
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click that ends a long press is swallowed once, and the flag is reset.
        if (mIsItemLongClicked) {
            mIsItemLongClicked = false;
        } else {
            if (position >= mListView.getHeaderViewsCount()) {
                ArticleHelper.preview(this, mArticlesList.get(position - mListView.getHeaderViewsCount()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Each time the screen stops, new-comment counts are cleared locally for the articles now
        // shown.
        clearMessageDetail();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A list message still queued would otherwise reach the emptied list.
        mHandler.removeCallbacksAndMessages(null);
        // Nulled only after the queue is emptied, so no handler branch runs against the null list.
        mArticlesList = null;
        super.onDestroy();
    }

    /**
     * Copies the articles into the existing list rather than assigning a new one, so the list the
     * adapter was built with sees the change; hasChanged false leaves the list as it is.
     */
    public void onDataUpdated(boolean hasChanged, ArrayList<Article> articles) {
        if (hasChanged) {
            mArticlesList.clear();
            for (Article article : articles) {
                mArticlesList.add(article);
            }
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids come from the top-bar buttons set in initTopBar and from adapter rows, whose comment
        // views carry their Article as the tag.
        switch (v.getId()) {
        case R.id.topbar_left:
            finish();
            break;
        case R.id.topbar_right:
            showMoreDialog();
            break;
        case R.id.comment_count:
            showCommentDetail((Article) v.getTag());
            break;
        case R.id.btn_comment:
            // Commenting needs a logged-in cloud user; otherwise the tap does nothing.
            if (AVUser.getCurrentUser() != null) {
                comment((Article) v.getTag());
            }
        default:
            break;
        }
    }

    @Override
    public void onCEvent(String topic, int msgCode, int arg1, Object obj) {
        // Maps the topic to a what code and passes the event's msgCode in arg1; for example,
        // ARTICLES_UPDATED with msgCode MSG_ARTICLE_REMOVED and an Article as obj removes that
        // article on the main thread.
        Message msg = new Message();
        if (topic.equals(UserConfig.EVENT_USER_UPDATED)) {
            msg.what = MSG_USERINFO_UPDATED;
        } else {
            msg.what = MSG_LIST_UPDATED;
        }
        msg.arg1 = msgCode;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    private void comment(Article article) {
        // Redraws right after the engine call so the row shows whatever the engine changed on the
        // article; the analytics event logged is LOG_LIKE.
        ArticleEngine.sharedInstance().comment(article);
        mListAdapter.notifyDataSetChanged();
        AVAnalytics.onEvent(CApp.sharedInstance(), ConfigLog.LOG_LIKE);
    }

    private void showMoreDialog() {
        CDialog dialog = new CDialog(this);
        dialog.setTitle(R.string.app_name);
        // The order fixes the which indices below: 0 log out, 1 clear cache, 2 feedback. The
        // dialog is reachable only from the right top-bar button, which exists only on one's own
        // profile.
        String[] selectionArray = { getString(R.string.logout), getString(R.string.clear_cache), getString(R.string.feedback) };
        dialog.setItems(selectionArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    logout();
                    break;
                case 1:
                    clearCache();
                    // Only this choice dismisses the dialog explicitly; logging out finishes the
                    // activity instead.
                    dialog.dismiss();
                    break;
                case 2:
                    Intent intent = new Intent(ProfileActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
                }

            }
        });
        dialog.show();
    }

    private void clearCache() {
        // The engine cache is cleared on the calling thread; only the image files are deleted in
        // the background.
        ArticleEngine.sharedInstance().clearCache();

        CThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    File file = FileUtils.getSaveFolder(CBitmapConfig.cachePath);
                    if (file.isDirectory()) {
                        // Only direct entries of the cache folder are deleted, and delete results
                        // are not checked; any exception is logged rather than thrown.
                        File[] allFiles = file.listFiles();
                        for (File logFile : allFiles) {
                            logFile.delete();
                        }
                    }
                } catch (Exception e) {
                    CLog.handleException(e);
                }

            }
        });
    }

    private void logout() {
        // Ends the cloud session and closes this profile.
        AVUser.logOut();
        finish();
    }

    private void closeApp() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 100);

        finish();
    }

    private void updateMessage() {
        // The result comes on a callback, and errors are ignored. On success the object, which may
        // be null, goes to the main thread as MSG_LEVEL_UPDATED.
        MessageHelper.getMessageObject(mUser.getObjectId(), new GetCallback<AVObject>() {

            @Override
            public void done(AVObject messageObject, AVException e) {
                if (e == null) {
                    Message message = new Message();
                    message.what = MSG_LEVEL_UPDATED;
                    message.obj = messageObject;
                    mHandler.sendMessage(message);
                    // On one's own profile, a positive DB_MESSAGE_NEW count is reset to 0 and
                    // saved in the background; for example, 3 becomes 0.
                    if (mIsMyProfile && messageObject != null && messageObject.getInt(Config.DB_MESSAGE_NEW) > 0) {
                        messageObject.put(Config.DB_MESSAGE_NEW, 0);
                        messageObject.saveInBackground();
                    }
                }
            }
        });
    }

    private void clearMessageDetail() {
        ArticleEngine.sharedInstance().clearNewCommentCountToLocal(mArticlesList);
    }

    private void initTopBar() {
        mTopBar = findViewById(R.id.topbar);
        mTopBar.setButtonLeft(R.drawable.ic_topbar_close, this);
        // The more button is added only on one's own profile, so showMoreDialog cannot be reached
        // elsewhere.
        if (mIsMyProfile) {
            mTopBar.setButtonRight(R.drawable.ic_topbar_more, this);
        }
    }

    private void showCommentDetail(Article article) {
        // ShowCommentActivity gets its article from the engine's current article, not from the
        // intent, so this must be set before starting it.
        ArticleEngine.sharedInstance().setCurrentArticle(article);
        Intent intent = new Intent(this, ShowCommentActivity.class);
        startActivity(intent);
    }
}
