/*
 * Shows a short toast on the application context, built from an object's toString or from a string
 * resource id; a null object throws NullPointerException.
 */
package cn.fennoren.hehe.common.util;

import android.widget.Toast;

import cn.fennoren.hehe.CApp;

public class Tips {
    public static void show(Object tips){
        Toast toast = Toast.makeText(CApp.sharedInstance(), tips.toString(), Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void show(int resid){
        Toast toast = Toast.makeText(CApp.sharedInstance(), resid, Toast.LENGTH_SHORT);
        toast.show();
    }
}
