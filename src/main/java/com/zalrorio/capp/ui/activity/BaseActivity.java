/*
 * Base class for the app's activities that fixes the order of setup and teardown and turns the
 * lifecycle callbacks into subclass hooks. The final onCreate applies orientation and full-screen,
 * registers with CActivityManager and the debug ViewServer, then calls setRootView, annotation
 * binding, initData, a background initDataFromThread, initWidget and registerBroadcast. onResume
 * binds events, fetches cursor data once per instance and refreshes. onPause unbinds and calls
 * onBackground. onDestroy releases once, unregisters broadcasts and hands the activity to
 * CActivityManager. activityState records the last callback reached.
 */
package com.zalrorio.capp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.zalrorio.capp.CConfig;
import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.ui.AnnotateUtil;
import com.zalrorio.capp.ui.CActivityManager;
import com.zalrorio.capp.ui.I_BroadcastReg;
import com.zalrorio.capp.utils.ViewServer;

/**
 * 
 *     class desc: 基类Activity
 * 
 *     <p/>
 * 
 *     1. 强制各个Activity实现抽象方法
 * 
 */
public abstract class BaseActivity extends Activity implements OnClickListener, I_BroadcastReg {

    /**
     * Last lifecycle stage reached, written by the callbacks below; there is no created or started
     * value, so between onCreate and the first onResume an activity still reads DESTROY.
     */
    public static enum ActivityState {
        RESUME, PAUSE, STOP, DESTROY
    }

    /**
     * True before onCreate and again once onDestroy has called onRelease, which keeps onRelease to
     * one call per creation; isReleased exposes it.
     */
    private boolean hasRelease = true;
    /**
     * Set after the first onFetchCursor in onResume, so later resumes of the same instance skip
     * the fetch and only call refreshData.
     */
    private boolean hasFetchCursor = false;

    public ActivityState activityState = ActivityState.DESTROY;
    /**
     * Read only in onCreate, so setAllowFullScreen has an effect only if called before that, for
     * example from a subclass constructor.
     */
    private boolean mAllowFullScreen = false;
    private boolean mOpenBackListener = true;

    public static enum ScreenOrientation {
        HORIZONTAL, VERTICAL, AUTO
    }

    /**
     * Also read only in onCreate, so setScreenOrientation must be called before it; the default
     * locks the activity to portrait.
     */
    private ScreenOrientation orientation = ScreenOrientation.VERTICAL;

    /*---------------------------------------------------------------
	 * Life Cycle
	 *--------------------------------------------------------------- 
	 */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        CLog.i(getClass().getName(), "---------onCreat ");
        hasRelease = false;
        // 锁定屏幕方向
        switch (orientation) {
        case HORIZONTAL:// 横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            break;
        case VERTICAL:// 竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            break;
        case AUTO:// 自动
            // SCREEN_ORIENTATION_USER follows the user's rotation preference instead of forcing
            // one orientation.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            break;
        default:
            break;
        }

        // 全屏
        if (this.mAllowFullScreen) {
            // Applied before setRootView, so the window flag is in place before any content view
            // is set.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        CActivityManager.create().addActivity(BaseActivity.this);

        // 开启后可点击dump按钮dump分析
        if (CConfig.DEBUG) {
            ViewServer.get(this).addWindow(this);
        }
        // The content view is set before AnnotateUtil.initBindView and the init hooks, so they all
        // run after the subclass layout exists.
        setRootView();
        AnnotateUtil.initBindView(this);
        initData();
        // initWidget is called right after this without waiting, so the two may overlap, and
        // initDataFromThread must not touch views from the background thread.
        CThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                initDataFromThread();
            }
        });
        initWidget();

        // Pairs with unRegisterBroadcast in onDestroy, as I_BroadcastReg requires.
        registerBroadcast();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CLog.i(getClass().getName(), "---------onStart ");
    }

    @Override
    protected void onResume() {

        onOverridePendingTransition();
        // 开启后可点击dump按钮dump分析
        if (CConfig.DEBUG) {
            ViewServer.get(this).setFocusedWindow(this);
        }
        onBindEvent(true);

        if (!hasFetchCursor) {
            onFetchCursor();
            hasFetchCursor = true;
        }
        refreshData();
        activityState = ActivityState.RESUME;
        CLog.i(getClass().getName(), "---------onResume ");

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Undoes the onBindEvent(true) from onResume, so event bindings exist only between resume
        // and pause.
        onBindEvent(false);
        onBackground();
        activityState = ActivityState.PAUSE;
        CLog.i(getClass().getName(), "---------onPause ");

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = ActivityState.STOP;
        CLog.i(getClass().getName(), "---------onStop ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CLog.i(getClass().getName(), "---------onRestart ");
    }

    @Override
    protected void onDestroy() {
        if (CConfig.DEBUG) {
            ViewServer.get(this).removeWindow(this);
        }
        // Guarded by hasRelease so onRelease runs once per creation.
        if (!hasRelease) {
            onRelease();
            hasRelease = true;
        }
        unRegisterBroadcast();
        CActivityManager.create().finishActivity(this);
        activityState = ActivityState.DESTROY;
        CLog.i(getClass().getName(), "---------onDestroy ");

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!mOpenBackListener) {
            return super.onKeyDown(keyCode, event);// 不拦截back事件
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CActivityManager.create().getCount();// 不进行拦截
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition hook runs after super.finish and always receives null, so overrides
        // cannot rely on the Intent argument.
        onOverridePendingTransitionInFinish(null);
    }

    /*---------------------------------------------------------------
	 * Overrided Method
	 *--------------------------------------------------------------- 
	 */

    /** 设置内容根视图 */
    protected abstract void setRootView();

    /** 跨线程初始化部分数据(注意:此方法可在线程中异步调用) */
    protected void initDataFromThread() {
    }

    /** 初始化 */
    protected abstract void initData();

    /** 控件初始化 */
    protected abstract void initWidget();

    /** 刷新界面 */
    protected abstract void refreshData();

    /** 进入 */
    protected void onOverridePendingTransition() {
    }

    /** 退出 */
    protected void onOverridePendingTransitionInFinish(Intent out) {
    }

    /** 绑定事件 */
    protected abstract void onBindEvent(boolean register);

    /** 后台 */
    protected void onBackground() {

    }

    /** 释放资源 */
    protected abstract void onRelease();

    /** 从Cursor中获取数据 */
    protected void onFetchCursor() {
    }

    @Override
    public void onClick(View v) {
    }

    /** 判断Activity是否可进入 **/
    protected boolean canEnter() {
        return true;
    }

    /**
     * True before onCreate and after onDestroy has run onRelease.
     */
    protected boolean isReleased() {
        return hasRelease;
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.mAllowFullScreen = allowFullScreen;
    }

    public void setScreenOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    
	/**
	 * 
	 * 广播注册
	 */
	@Override
	public void registerBroadcast() {
	}

	/**
	 * 
	 * 广播解注册
	 */
	@Override
	public void unRegisterBroadcast() {
		
	}

}
