/*
 * Shows the engine's current article full screen: its picture when the URL is non-empty, otherwise
 * its text, with a loading view that tracks the image load. initData must run before initWidget,
 * which reads the article and finishes at once when it is null. A tap on the picture, the text or
 * the loading view closes the screen.
 */
package cn.fennoren.hehe.home.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fennoren.hehe.MyBaseActivity;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.article.model.ArticleEngine;

import com.zalrorio.capp.bitmap.BitmapCallBack;
import com.zalrorio.capp.bitmap.CBitmap;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.StringUtils;

public class PreviewActivity extends MyBaseActivity {

    private Article mArticle;
    private ImageView mContentImageView;
    private View mLoadingView;
    private TextView mContentTextView;
    
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_preview);
        
    }

    @Override
    protected void initData() {
        // Reads the article the caller stored in ArticleEngine beforehand; nothing is passed in
        // the intent.
        mArticle = ArticleEngine.sharedInstance().getCurrentArticle();
    }

    @Override
    protected void initWidget() {
        mContentImageView = findViewById(R.id.contentPicture);
        mContentImageView.setOnClickListener(this);
        
        mContentTextView = findViewById(R.id.contentText);
        mContentTextView.setOnClickListener(this);
        
        mLoadingView = findViewById(R.id.loading);
        mLoadingView.setOnClickListener(this);
        if (mArticle == null) {
            CLog.show("Error : preview article is null.");
            finish();
        } else {
            String url = mArticle.getPictureUrl();
            // Only one of the two views is shown: the picture when a URL exists, the text
            // otherwise.
            if (!StringUtils.isEmpty(url)) {
                // The loading view is visible only while the bitmap loads and is hidden again on
                // success and on failure.
                BitmapCallBack callBack = new BitmapCallBack() {
                    @Override
                    public void imgLoading(View view) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void imgLoadSuccess(View view) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    @Override
                    public void imgLoadFailure(String url, String errorMsg) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                };
                CBitmap.instance().display(mContentImageView, url, callBack);
                mContentImageView.setVisibility(View.VISIBLE);
            } else {
                mContentTextView.setText(mArticle.getContent());
                mContentTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onBindEvent(boolean toBind) {
    }

    @Override
    protected void refreshData() {
        
    }

    @Override
    protected void onRelease() {
        
    }

    /**
     * Every view given this listener closes the preview, so any tap dismisses it.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

}
