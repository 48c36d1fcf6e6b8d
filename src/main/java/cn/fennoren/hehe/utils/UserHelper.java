/*
 * Resolves user display names and loads avatar images into AvatarView. A null nickname falls back
 * to the username. For a User, the avatar comes from the WeChat URL first, then the Weibo URL,
 * else the launcher icon. The size segment of the chosen URL is rewritten by screen density and by
 * whether a high-resolution image is wanted. The density-dependent WeChat segments are fixed once
 * in the static initializer.
 */
package cn.fennoren.hehe.utils;

import android.graphics.drawable.BitmapDrawable;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.common.view.AvatarView;
import cn.fennoren.hehe.user.model.User;

import com.avos.avoscloud.AVObject;
import com.zalrorio.capp.bitmap.CBitmap;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.DensityUtils;
import com.zalrorio.capp.utils.StringUtils;

public class UserHelper {
	/**
	 * Assigned once in the static block below, by DensityUtils.DENSITY tier.
	 */
	private static String REG_AVATAR_WEIXIN_HD_REPLACEMENT;
	private static String REG_AVATAR_WEIXIN_MINI_REPLACEMENT;
	/**
	 * Regex matching only a trailing /0, so WeChat URLs not ending in /0 pass through unchanged.
	 */
	private static final String REG_AVATAR_WEIXIN_SIZE_FIND = "/0$";
	private static final String REG_AVATAR_WEIBO_SIZE_FIND = "/180/";
	private static final String REG_AVATAR_WEIBO_MINI_REPLACEMENT = "/50/";
	static {
		// Tiers use strict greater-than: density 3 gives /0 and /132, 2 gives /132 and /96, 1.5
		// falls to the third tier giving /132 and /64, and 1 gives /96 and /46.
		if (DensityUtils.DENSITY > 2) {
			REG_AVATAR_WEIXIN_HD_REPLACEMENT = "/0";
			REG_AVATAR_WEIXIN_MINI_REPLACEMENT = "/132";
		} else if (DensityUtils.DENSITY > 1.5) {
			REG_AVATAR_WEIXIN_HD_REPLACEMENT = "/132";
			REG_AVATAR_WEIXIN_MINI_REPLACEMENT = "/96";
		} else if (DensityUtils.DENSITY > 1) {
			REG_AVATAR_WEIXIN_HD_REPLACEMENT = "/132";
			REG_AVATAR_WEIXIN_MINI_REPLACEMENT = "/64";
		} else {
			REG_AVATAR_WEIXIN_HD_REPLACEMENT = "/96";
			REG_AVATAR_WEIXIN_MINI_REPLACEMENT = "/46";
		}
	}

	/**
	 * Falls back to the username only when the nickname is null; an empty nickname is returned as
	 * is.
	 */
	public static String getNickName(AVObject user) {
		String name = user.getString(Config.DB_USER_NICKNAME);
		if (name == null) {
			name = user.getString(Config.DB_USER_USERNAME);
		}
		return name;
	}

	public static String getNickName(User user) {
		String name = user.getNickname();
		if (name == null) {
			name = user.getUsername();
		}
		return name;
	}

	public static void showAvatar(AvatarView view, AVObject object,
			boolean isHD) {
		// Reads only the Weibo avatar field and displays it without size rewriting; a null value
		// shows the launcher icon instead.
		String avatarUrl = object.getString(Config.DB_USER_AVATAR_WEIBO);
		if (avatarUrl != null) {
			CBitmap.instance().display(view, avatarUrl);
		} else {
			BitmapDrawable avatarBitmap = (BitmapDrawable) CApp.sharedInstance()
					.getResources().getDrawable(R.drawable.ic_launcher);
			view.setAvatar(avatarBitmap.getBitmap());
		}
	}

	public static void showAvatar(AvatarView view, User user, boolean isHD) {

		if (!StringUtils.isEmpty(user.getAvatarWeixin())) {
			String avatarUrlString = user.getAvatarWeixin();
			// Example at density 2: a URL ending in /0 ends in /132 for HD and /96 for the mini
			// size.
			if (isHD) {
				avatarUrlString = avatarUrlString.replaceAll(
						REG_AVATAR_WEIXIN_SIZE_FIND,
						REG_AVATAR_WEIXIN_HD_REPLACEMENT);
			} else {
				avatarUrlString = avatarUrlString.replaceAll(
						REG_AVATAR_WEIXIN_SIZE_FIND,
						REG_AVATAR_WEIXIN_MINI_REPLACEMENT);
			}
			CBitmap.instance().display(view, avatarUrlString);
		} else if (!StringUtils.isEmpty(user.getAvatarWeibo())) {
			String avatarUrlString = user.getAvatarWeibo();
			// Weibo URLs stay unchanged for HD; the mini size replaces every /180/ segment with
			// /50/.
			if (!isHD) {
				avatarUrlString = avatarUrlString.replaceAll(
						REG_AVATAR_WEIBO_SIZE_FIND,
						REG_AVATAR_WEIBO_MINI_REPLACEMENT);
			}
			CBitmap.instance().display(view, avatarUrlString);
		} else {
			CLog.show("显示默认头像");
			BitmapDrawable avatarBitmap = (BitmapDrawable) CApp.sharedInstance()
					.getResources().getDrawable(R.drawable.ic_launcher);
			view.setAvatar(avatarBitmap.getBitmap());
		}
	}
}
