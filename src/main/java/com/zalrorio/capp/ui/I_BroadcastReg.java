package com.zalrorio.capp.ui;

/**
 *     class desc: 广播统一注册与注销. 
 *     
 *     <p>
 *     1. 广播要在oncreat中注册
 *     2. 广播要在ondestroy中注销
 *
 */
public interface I_BroadcastReg {
	/**
	 * BaseActivity calls this at the end of onCreate and unRegisterBroadcast in onDestroy, so
	 * registrations are paired one-for-one.
	 */
	public void registerBroadcast();
	public void unRegisterBroadcast();
}
