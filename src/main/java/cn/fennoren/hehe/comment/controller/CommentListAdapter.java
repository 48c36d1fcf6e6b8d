package cn.fennoren.hehe.comment.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.common.view.AvatarView;
import cn.fennoren.hehe.user.model.User;
import cn.fennoren.hehe.user.model.UserEngine;
import cn.fennoren.hehe.utils.UserHelper;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;

/**
 * One cell a comment, with the commenter's avatar and name. A commenter still loading shows the
 * default avatar until "user_updated" makes the screen refresh this adapter.
 */
public class CommentListAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<AVObject> mComments;

	public CommentListAdapter(Context context, ArrayList<AVObject> comments) {
		mContext = context;
		mComments = comments;
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.avatarView = convertView.findViewById(R.id.avatar);
			viewHolder.usernameTextView = convertView.findViewById(R.id.username);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		User user = UserEngine.getUser(mComments.get(position).getAVObject(Config.DB_COMMENT_USER).getObjectId());
		viewHolder.usernameTextView.setText(UserHelper.getNickName(user));
		UserHelper.showAvatar(viewHolder.avatarView, user, false);
		return convertView;
	}

	private class ViewHolder {
		public AvatarView avatarView;
		public TextView usernameTextView;
	}
}
