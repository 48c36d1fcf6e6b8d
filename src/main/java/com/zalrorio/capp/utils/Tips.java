package com.zalrorio.capp.utils;

import android.widget.Toast;

import com.zalrorio.capp.CLibrary;

/**
 *
 *     class desc: Tips
 *
 */
public class Tips {
    /**
     * 短时间显示 Toast
     * 
     * @param tips
     *            显示内容
     */
    public static void show(Object tips) {
        // A null tips argument throws NullPointerException. A literal int goes to show(int), which
        // treats it as a resource id.
        Toast.makeText(CLibrary.getApplicationContext(), tips.toString(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间显示 Toast
     * 
     * @param resid
     *            显示内容,字符串资源ID
     */
    public static void show(int resid) {
        Toast.makeText(CLibrary.getApplicationContext(), resid,
                Toast.LENGTH_SHORT).show();
    }
}
