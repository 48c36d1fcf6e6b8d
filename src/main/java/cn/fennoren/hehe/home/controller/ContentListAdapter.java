/*
 * Binds a list of articles to recycled list rows. Each row shows an optional thumbnail with a
 * mask, the article text on a background colour chosen by its style, and a comment count. A row
 * builds a ViewHolder once and keeps it in the view's tag for reuse. The profile flag and the
 * click listener are read only when a row is first inflated, so both setters need to be called
 * before rows are created. The profile flag also switches the count between a plain number and an
 * old-plus-new display.
 */
package cn.fennoren.hehe.home.controller;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.common.model.Style;
import cn.fennoren.hehe.common.util.UIHelper;

import com.zalrorio.capp.bitmap.CBitmap;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.StringUtils;

import java.util.ArrayList;

public class ContentListAdapter extends BaseAdapter
{

	/**
	 * Cached row height in pixels, shared by every adapter instance; 0 means it has not yet been
	 * read from resources.
	 */
	private static int itemHeight = 0;
	private final ArrayList<Article> mArrayList;
	/**
	 * When true, the comment button is never looked up and the count shows new comments in red
	 * after the old count.
	 */
	private boolean mIsMyProfile = false;
	private View.OnClickListener mOnClickListener;

	public ContentListAdapter(ArrayList<Article> list)
	{
		mArrayList = list;
	}

	@Override
	public int getCount()
	{
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so a row is inflated and its
		// views looked up once; later calls reuse the holder stored in the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(CApp.sharedInstance()).inflate(
					R.layout.content_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.containerView = convertView.findViewById(R.id.container);
			viewHolder.pictureImageView = convertView.findViewById(R.id.picture);
			viewHolder.pictureMaskView = convertView.findViewById(R.id.picture_mask);
			viewHolder.contentTextView = convertView.findViewById(R.id.content);
			viewHolder.commontCountTextView = convertView.findViewById(R.id.comment_count);
			// The listener is attached only here, at creation, so a recycled row keeps whatever
			// listener was set when it was inflated.
			viewHolder.commontCountTextView.setOnClickListener(mOnClickListener);
			// In profile mode commentButtonView stays null; the binding code below touches it only
			// outside profile mode.
			if (!mIsMyProfile)
			{
				viewHolder.commentButtonView = convertView.findViewById(R.id.btn_comment);
				viewHolder.commentButtonView.setOnClickListener(mOnClickListener);
				viewHolder.commentButtonView.setVisibility(View.VISIBLE);
			}
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Article article = mArrayList.get(position);

		// The thumbnail is requested at screen width and the cached row height, so the image size
		// matches the row.
		String thumbnailUrl = article.getThumbnailUrl(false, UIHelper.getScreenWidth(),
				getItemHeight(), Config.PIC_QUALITY);
		// An empty URL means the article has no picture, so the image and mask are set to GONE and
		// the text fills the row.
		if (!StringUtils.isEmpty(thumbnailUrl))
		{
			// 先清空复用视图中的旧图片
			viewHolder.pictureImageView.setImageDrawable(null);

			CBitmap.instance().display(viewHolder.pictureImageView, thumbnailUrl);
			viewHolder.pictureImageView.setVisibility(View.VISIBLE);
			viewHolder.pictureMaskView.setVisibility(View.VISIBLE);
			CLog.d("thumbnailUrl", thumbnailUrl);

		}
		else
		{
			viewHolder.pictureImageView.setVisibility(View.GONE);
			viewHolder.pictureMaskView.setVisibility(View.GONE);
		}

		// The numeric style is turned into a string key to get a colour string, which
		// Color.parseColor converts for the background.
		String styleValue = Style.getStyleValue(String.valueOf(article.getStyle()));
		int color = Color.parseColor(styleValue);
		viewHolder.containerView.setBackgroundColor(color);

		viewHolder.contentTextView.setText(article.getContent());

		long commentCount = article.getCommentCount();
		String commentCountStr = String.valueOf(commentCount);

		if (!mIsMyProfile)
		{
			viewHolder.commontCountTextView.setText(commentCountStr);
			// The button is shown only for articles not yet liked, and its tag carries the article
			// for the shared listener.
			if (!article.isLike())
			{
				viewHolder.commentButtonView.setTag(article);
				viewHolder.commentButtonView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.commentButtonView.setVisibility(View.GONE);
			}
		}
		else
		{
			long newComments = article.getNewCommentCount();
			// For example, 12 comments with 3 new gives the text 9+3, and the span from index 1 to
			// the end colours +3 red.
			if (newComments > 0)
			{
				String oldCountStr = String.valueOf(commentCount - newComments);
				SpannableStringBuilder spanString = new SpannableStringBuilder(
						oldCountStr + "+" + newComments);
				spanString.setSpan(
						new ForegroundColorSpan(CApp.sharedInstance().getResources()
								.getColor(R.color.text_red)), oldCountStr.length(),
						spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.commontCountTextView.setText(spanString);
			}
			else
			{
				viewHolder.commontCountTextView.setText(commentCountStr);
			}
		}

		// This is set on every bind, so a recycled row's count view refers to its current article
		// and not the one it showed before.
		viewHolder.commontCountTextView.setTag(article);

		return convertView;
	}

	/**
	 * 列表项高度，首次调用时从资源中读取
	 * 
	 * @return 列表项高度（像素）
	 */
	public static int getItemHeight()
	{
		// The value is read lazily from the application's resources, and later calls return the
		// cached value.
		if (itemHeight == 0)
		{
			itemHeight = CApp.sharedInstance().getResources()
					.getDimensionPixelSize(R.dimen.article_item_height);
		}

		return itemHeight;
	}

	public void setOnClickListener(View.OnClickListener listener)
	{
		mOnClickListener = listener;
	}

	public void setAsMyProfile(boolean isMyProfile)
	{
		mIsMyProfile = isMyProfile;
	}

	private class ViewHolder
	{
		public View containerView;
		public ImageView pictureImageView;
		public View pictureMaskView;
		public TextView contentTextView;
		public TextView commontCountTextView;
		public View commentButtonView;
	}
}
