/*
 * Image load hooks that default to no-ops; subclasses override only the events they need.
 */
package com.zalrorio.capp.bitmap;

import android.view.View;

public abstract class BitmapCallBack {
	
	/**加载中*/
	public void imgLoading(View view){}
	/**加载成功*/
	public void imgLoadSuccess(View view){}
	/**加载失败*/
	public void imgLoadFailure(String url, String errorMsg){}
	
}
