/*
 * Shows the comments on the article that ArticleEngine holds as current, with a header for that
 * article's author: nickname, avatar and a count read from the message table. initData must run
 * before initWidget, which reads mArticle, wires the views, registers for user-updated events and
 * starts two background queries. Query results and events become Messages for a main-looper
 * Handler, which is the only place that updates dataList and the header. Tapping the top space
 * closes the screen; tapping the avatar or a comment opens ProfileActivity for that user and also
 * finishes this one.
 */
package cn.fennoren.hehe.comment.controller;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.MyBaseActivity;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.config.ArticleConfig;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.article.model.ArticleEngine;
import cn.fennoren.hehe.common.view.AvatarView;
import cn.fennoren.hehe.setting.controller.ProfileActivity;
import cn.fennoren.hehe.uesr.config.UserConfig;
import cn.fennoren.hehe.user.model.User;
import cn.fennoren.hehe.user.model.UserEngine;
import cn.fennoren.hehe.utils.UserHelper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.event.CEventCenter;
import com.zalrorio.event.I_CEventListener;

import java.util.ArrayList;
import java.util.List;

public class ShowCommentActivity extends MyBaseActivity implements I_CEventListener {
	/**
	 * Message codes that pick the Handler branch; a Message with neither code is ignored.
	 */
	private static final int MSG_USERINFO_UPDATED = 1;
	private static final int MSG_COMMENT_LIST_UPDATED = 2;

	private static final String TAG = ShowCommentActivity.class.getSimpleName();
	private static final String[] EVENT_TOPICS = new String[] { UserConfig.EVENT_USER_UPDATED };
	
	/**
	 * The adapter keeps this same list, so it is refilled in place, on the main thread only, and
	 * followed by notifyDataSetChanged.
	 */
	private final ArrayList<AVObject> dataList = new ArrayList<AVObject>();
	private GridView mListView;
	private AvatarView mAvatarView;
	private TextView mUsernameTextView;
	private TextView mLevelTextView;
	private TextView mCommentCountTextView;
	private CommentListAdapter mCommentListAdapter;
	
	private Article mArticle;
	private User mAuthor;

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_show_comment);
	}

	@Override
	protected void initData() {
		mArticle = ArticleEngine.sharedInstance().getCurrentArticle();
	}

	@Override
	protected void initWidget() {
		findViewById(R.id.top_space).setOnClickListener(this);
		// With no current article the screen finishes and the rest of setup is skipped, so the
		// views, adapter and mAuthor stay null.
		if(mArticle == null){
			CLog.show("Error : show comments but article is null.");
			finish();
		}
		else{
			mAvatarView = findViewById(R.id.avatar);
			// The launcher icon stands in as the avatar until author data is applied.
			BitmapDrawable avatarBitmap = (BitmapDrawable)this.getResources().getDrawable(R.drawable.ic_launcher);
			mAvatarView.setAvatar(avatarBitmap.getBitmap());
			mAvatarView.setOnClickListener(this);
			mUsernameTextView = findViewById(R.id.username);
			mLevelTextView = findViewById(R.id.level);
			mCommentCountTextView = findViewById(R.id.comment_count);
			updateCommentCount(mArticle.getCommentCount());
			mCommentListAdapter = new CommentListAdapter(this, dataList);
	        mListView = findViewById(R.id.list);
	        mListView.setAdapter(mCommentListAdapter);
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes dataList directly and opens the profile of the
					// comment's user pointer.
					AVObject userObject = dataList.get(position).getAVObject(Config.DB_COMMENT_USER);
					gotoProfileActivity(userObject.getObjectId());
				}
			});
	        
			// The work started here may report before onResume binds the events.
			onBindEvent(true);
			showAuthorInfo();
			getCommentList();
		}
	}

	@Override
	protected void onBindEvent(boolean toBind) {
		if(toBind){
			CEventCenter.registerEventListener(this, EVENT_TOPICS);
		}
		else{
			CEventCenter.unregisterEventListener(this, EVENT_TOPICS);
		}
	}

	@Override
	protected void refreshData() {
		
	}
	
	@Override
	protected void onRelease() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_space:
			finish();
			break;
		case R.id.avatar:
			gotoProfileActivity(mAuthor.getObjectId());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCEvent(String topic, int msgCode, int arg1, Object obj) {
		// Only EVENT_USER_UPDATED is registered; any other topic would leave what at 0 and do
		// nothing.
		Message msg = new Message();
		if(topic.equals(UserConfig.EVENT_USER_UPDATED)){
			msg.what = MSG_USERINFO_UPDATED;
		}
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler = new Handler(CApp.sharedInstance().getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_USERINFO_UPDATED){
				User user = (User)msg.obj;
				// The header changes only when the updated user is the author, but the list is
				// redrawn for every user update.
				if(mArticle.getAuthorId().equals(user.getObjectId())){
					mAuthor = (User)msg.obj;
					updateAuthorInfo();
				}
				mCommentListAdapter.notifyDataSetChanged();
			}
			else if(msg.what == MSG_COMMENT_LIST_UPDATED){
				List<AVObject> commentList = (List<AVObject>)msg.obj;
				// Reconciles the stored count with the server: with 3 stored and 5 fetched, it
				// dispatches an article refresh, stores 5 and shows "5人呵呵".
				if(commentList.size() != mArticle.getCommentCount()){
					CEventCenter.dispatchEvent(ArticleConfig.EVENT_ARTICLES_UPDATED, ArticleConfig.MSG_ARTICLE_REFRESH, 0, null);
					mArticle.setCommentCount(commentList.size());
					updateCommentCount(commentList.size());
				}
				dataList.clear();
				for(AVObject object : commentList){
					dataList.add(object);
				}
				mCommentListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private void updateAuthorInfo(){
		mUsernameTextView.setText(UserHelper.getNickName(mAuthor));
		UserHelper.showAvatar(mAvatarView, mAuthor, true);
	}
	
	private void updateCommentCount(long count){
		mCommentCountTextView.setText(count + "人呵呵");
	}
	
	private void showAuthorInfo(){
		// If the user is still loading, the header is filled in only when a user-updated event for
		// the author arrives.
		mAuthor = UserEngine.getUser(mArticle.getAuthorId());
		if(!mAuthor.isLoading()){
			updateAuthorInfo();
		}
		// Reads the message row addressed to the author; the first row's count goes into the level
		// view, or 0 if there is none. The callback moves to the main thread before it touches the
		// view.
		AVQuery<AVObject> query = new AVQuery<AVObject>(Config.DB_MESSAGE);
		AVObject authorObject = new AVObject(Config.DB_USER);
		authorObject.setObjectId(mArticle.getAuthorId());
		query.whereEqualTo(Config.DB_MESSAGE_TO, authorObject);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(final List<AVObject> list, AVException e) {
				if(e == null){
					CThreadUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							int commentCount = 0;
							if(list.size() > 0){
								commentCount = list.get(0).getInt(Config.DB_MESSAGE_COUNT);
							}
							mLevelTextView.setText(String.valueOf(commentCount));
						}
					});
				}
			}
		});
	}

	private void getCommentList(){
		AVQuery<AVObject> query = new AVQuery<AVObject>(Config.DB_COMMENT);
		AVObject articleAvObject = new AVObject(Config.DB_ARTICLE);
		articleAvObject.setObjectId(mArticle.getObjectId());
		query.whereEqualTo(Config.DB_COMMENT_ARTICLE, articleAvObject);
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				// An error or an empty result sends nothing, so with zero comments a stale
				// non-zero count is never corrected.
				if(e == null && list.size() > 0){
					Message msg = new Message();
					msg.what = MSG_COMMENT_LIST_UPDATED;
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	private void gotoProfileActivity(String userid){
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra(ProfileActivity.USER_ID, userid);
		startActivity(intent);
		// Finishing here means Back from the profile does not return to this screen.
		finish();
	}
}
