/*
 * Shows the article that ArticleEngine holds as current: its style colour, text and comment count,
 * plus a comment button. It then fills in the author's name once a background fetch returns.
 * initWidget must create the handler before fetchUserName starts, because the background task
 * posts to mDataUpdateHandler. That task leaves the fetched user in mAuthor for the handler to
 * read on the UI thread.
 */
package cn.fennoren.hehe.home.controller;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.ConfigLog;
import cn.fennoren.hehe.MyBaseActivity;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.article.model.ArticleEngine;
import cn.fennoren.hehe.common.model.Style;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.log.CLog;

import java.lang.ref.WeakReference;

public class DetailActivity extends MyBaseActivity
{
	private AVUser mAuthor;
	private DataUpdateHandler mDataUpdateHandler;

	@Override
	protected void setRootView()
	{
		setContentView(R.layout.activity_detail);
	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void initWidget()
	{
		// The article comes from the engine's shared state, so it must be set there before this
		// screen opens.
		Article article = ArticleEngine.sharedInstance().getCurrentArticle();

		String styleValue = Style.getStyleValue(String.valueOf(article.getStyle()));
		int color = Color.parseColor(styleValue);
		findViewById(R.id.container).setBackgroundColor(color);

		String content = article.getContent();
		TextView contentView = findViewById(R.id.content);
		contentView.setText(content);

		TextView commentCountView = findViewById(R.id.comment_count);
		String countStr = String.format(CApp.sharedInstance().getResources()
				.getString(R.string.comment_count), article.getCommentCount());
		commentCountView.setText(countStr);

		View btnComment = findViewById(R.id.comment);
		btnComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Commenting requires a logged-in user; with no current user the tap does nothing.
				if (AVUser.getCurrentUser() != null)
				{
					ArticleEngine.sharedInstance().comment(article);
					// The count is read from the article again after the engine call, so the label
					// shows the value as it stands after commenting.
					commentCountView.setText(String.format(CApp.sharedInstance().getResources()
							.getString(R.string.comment_count), article.getCommentCount()));
					AVAnalytics.onEvent(CApp.sharedInstance(), ConfigLog.LOG_LIKE);
				}
			}
		});

		// Created here on the UI thread, so its messages are handled there; it must exist before
		// fetchUserName posts to it.
		mDataUpdateHandler = new DataUpdateHandler(this);
		fetchUserName();
	}

	@Override
	protected void onBindEvent(boolean bindEvent)
	{
	}

	@Override
	protected void refreshData()
	{
	}

	@Override
	protected void onRelease()
	{
	}

	/**
	 * Fetches the author off the main thread, then has the handler show the name.
	 */
	private void fetchUserName()
	{
		final String authorId = ArticleEngine.sharedInstance().getCurrentArticle().getAuthorId();
		CThreadUtils.runInBackground(new Runnable()
		{
			@Override
			public void run()
			{
				// Starts as a user object holding only the author id; fetch() blocks while it
				// loads the rest, which is why this runs in the background.
				AVUser author = new AVUser();
				author.setObjectId(authorId);
				try
				{
					author.fetch();
					mAuthor = author;
					// mAuthor is set before the message is sent, so the handler sees the fetched
					// user; on failure no message is sent and the author view keeps its layout
					// text.
					mDataUpdateHandler.sendEmptyMessage(0);
				}
				catch (AVException e)
				{
					CLog.handleException(e);
				}
			}
		});
	}

	/**
	 * Static with a weak reference, so a pending message does not keep a closed activity alive.
	 */
	private static class DataUpdateHandler extends Handler
	{
		private final WeakReference<DetailActivity> mActivityReference;

		DataUpdateHandler(DetailActivity activity)
		{
			mActivityReference = new WeakReference<DetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			DetailActivity activity = mActivityReference.get();
			// A cleared reference means the activity has been collected, so the message is
			// dropped.
			if (activity != null)
			{
				TextView authorView = activity.findViewById(R.id.author);
				authorView.setText(activity.mAuthor.getUsername());

			}
		}
	}
}
