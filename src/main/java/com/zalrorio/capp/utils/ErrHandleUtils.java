/*
 * Turns error conditions into app-wide broadcasts: sendErrInfo sends the CConfig.RECEIVER_ERROR
 * action with the message under the "error" extra, and sendNotNetReceiver sends
 * CConfig.RECEIVER_NOT_NET_WARN with no extras, for whichever receivers are registered on those
 * actions.
 */
package com.zalrorio.capp.utils;

import android.content.Context;
import android.content.Intent;

import com.zalrorio.capp.CConfig;

/**
 * 
 *     class desc: 异常情况处理(网络错误提示, 数据加载错误提示等)
 * 
 */
public class ErrHandleUtils {
    
    public static void sendErrInfo(Context context, String errInfo) {
        Intent errIntent = new Intent();
        errIntent.setAction(CConfig.RECEIVER_ERROR);
        errIntent.putExtra("error", errInfo);
        context.sendBroadcast(errIntent);
    }
    
    public static void sendNotNetReceiver(Context context) {

        Intent intent = new Intent();
        intent.setAction(CConfig.RECEIVER_NOT_NET_WARN);
        context.sendBroadcast(intent);
    }
    

}
