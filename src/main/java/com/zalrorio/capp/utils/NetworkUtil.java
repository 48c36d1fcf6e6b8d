package com.zalrorio.capp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrorio.capp.CLibrary;

/**
 * 网络相关
 *
 *     class desc: 网络相关
 *
 */
public class NetworkUtil {
    static NetworkUtil INSTANCE = null;

    private ConnectivityManager mConnectivity;

    /**
     * Needs CLibrary's application context to be set before the first instance() call. This runs
     * only once per process.
     */
    private NetworkUtil() {
        mConnectivity = (ConnectivityManager) CLibrary
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized NetworkUtil instance() {
        if (INSTANCE == null) {
            INSTANCE = new NetworkUtil();
        }
        return INSTANCE;
    }

    /**
     * 检测网络是否连接
     * 
     * @return boolean true 网络正常 false 网络断开
     * 
     */
    public boolean isNetworkConnected() {
        // Uses isAvailable, not isConnected, on the active network. Returns false if there is no
        // service or no active network.
        boolean connected = false;
        if (mConnectivity != null) {
            NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                connected = mNetworkInfo.isAvailable();
            }
        }
        return connected;
    }

    /**
     * 判断是否是wifi连接
     * 
     * @return boolean true wifi网络 false 其他网络
     * 
     */
    public boolean isWifiConnected() {
        // Connected, not just available: a wifi radio that is on but joined to no network is
        // available.
        if (mConnectivity != null) {
            NetworkInfo mWiFiNetworkInfo = mConnectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 判断是否是数据网络连接
     * 
     * @return boolean true 数据网络 false 其他网络
     * 
     */
    public boolean isMobileConnected() {
        boolean connected = false;
        if (mConnectivity != null) {
            NetworkInfo mMobileNetworkInfo = mConnectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                connected = mMobileNetworkInfo.isConnected();
            }
        }
        return connected;
    }

    /**
     * 获取连接类型
     * 
     * @return -1 网络断开 <br/>
     *         ConnectivityManager.TYPE_MOBILE 数据网络 <br/>
     *         ConnectivityManager.TYPE_WIFI wifi网络 <br/>
     *         ConnectivityManager.TYPE_WIMAX 全球微波接入 <br/>
     *         ConnectivityManager.TYPE_ETHERNET 有线网络 <br/>
     *         ConnectivityManager.TYPE_BLUETOOTH 蓝牙连接 <br/>
     *         ConnectivityManager.TYPE_DUMMY 虚拟网络<br/>
     */
    public int getConnectedType() {
        if (mConnectivity != null) {
            NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        // -1 is never a valid ConnectivityManager type, so it marks "no usable network".
        return -1;
    }
}
