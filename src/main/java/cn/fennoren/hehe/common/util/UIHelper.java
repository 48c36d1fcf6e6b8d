package cn.fennoren.hehe.common.util;

import cn.fennoren.hehe.CApp;

public class UIHelper {
	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth() {
		return CApp.sharedInstance().getResources().getDisplayMetrics().widthPixels;
	}
}
