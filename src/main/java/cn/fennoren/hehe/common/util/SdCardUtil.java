/*
 * Reports whether external storage is mounted and how many bytes are free on it, and combines the
 * two into a numeric status.
 */
package cn.fennoren.hehe.common.util;

import android.os.Environment;
import android.os.StatFs;

public final class SdCardUtil {
    public static boolean isSDCardMounted() {
        String state = Environment.getExternalStorageState();
        return state != null && state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free bytes are available blocks times block size, both held as long; for example, 1000
     * blocks of 4096 bytes give 4,096,000.
     */
    public static long getAvailableStore() {
        String root = Environment.getExternalStorageDirectory().getPath();
        long availableSpare = 0;
        if (root != null) {
            StatFs sf = new StatFs(root);
            long blockSize = sf.getBlockSize();
            long availaBlock = sf.getAvailableBlocks();
            availableSpare = availaBlock * blockSize;
        }
        android.util.Log.d("store", "sdcard available store size:" + availableSpare);
        return availableSpare;
    }

    /**
     * Returns 1 when storage is not mounted, 2 when needSize bytes exceed free space, and 0
     * otherwise; the mount state is checked before free space is queried.
     */
    public static int checkSDCardPath(int needSize) {
        if (!isSDCardMounted())
            return 1;
        if (needSize > getAvailableStore()) {
            return 2;
        }
        return 0;
    }
}
