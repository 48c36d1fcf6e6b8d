/*
 * Wraps a Cursor so that errors in count, column lookup, close and moves are logged as warnings
 * and give 0, -1, no effect or false instead of throwing. A move that fails with
 * IllegalStateException retries one row further on, through moveToPosition, until a move succeeds
 * or the position reaches the row count.
 */
package cn.fennoren.hehe.common.util;

import android.database.Cursor;
import android.database.CursorWrapper;

public class SafeCursor extends CursorWrapper {

    public SafeCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public int getCount() {
        int result = 0;
        try {
            result = super.getCount();
        } catch (Throwable e) {
            Log.w("gray", "SafeCursor getCount ", e);
        }

        return result;
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (Throwable e) {
            Log.w("gray", "SafeCursor close ", e);
        }
    }

    @Override
    public int getColumnIndex(String columnName) {
        int index = -1;
        try {
            index = super.getColumnIndex(columnName);
        } catch (Exception e) {
            Log.w("gray", "SafeCursor getColumnIndex ", e);
        }

        return index;
    }

    @Override
    public boolean moveToFirst() {
        // If the first row fails with IllegalStateException and there are at least two rows, the
        // move goes to row 1 instead; for example, with 3 rows, row 0 failing leads to a try at
        // row 1.
        boolean flag = false;
        try {
            flag = super.moveToFirst();
        } catch (IllegalStateException e) {
            Log.w("gray", "SafeCursor moveToFirst ", e);
            int count = super.getCount();
            if (1 < count) {
                flag = moveToPosition(1);
            }
        } catch (Throwable t) {
            Log.w("gray", "SafeCursor moveToFirst ", t);
        }

        return flag;
    }

    @Override
    public boolean moveToPosition(int postion) {
        boolean flag = false;
        try {
            // When a position fails, the next one is tried by recursion; with 5 rows and position
            // 2 failing, rows 3 and 4 are tried in turn, and the result is false once 5 is
            // reached.
            flag = super.moveToPosition(postion);
        } catch (IllegalStateException e) {
            Log.w("gray", "SafeCursor moveToPosition ", e);
            int count = super.getCount();
            postion++;
            if (postion < count) {
                flag = moveToPosition(postion);
            }
        } catch (Throwable t) {
            Log.w("gray", "SafeCursor moveToPosition ", t);
        }

        return flag;
    }

    @Override
    public boolean moveToNext() {
        boolean flag = false;
        try {
            flag = super.moveToNext();
        } catch (IllegalStateException e) {
            Log.w("gray", "SafeCursor moveToNext ", e);
            int now = super.getPosition();
            int count = super.getCount();
            // The failed target was the row after the reported position, so the one after that is
            // tried: from position 3, a failure moving to 4 leads to a try at 5.
            now += 2;
            if (now < count) {
                flag = moveToPosition(now);
            }
        } catch (Throwable t) {
            Log.w("gray", "SafeCursor moveToNext ", t);
        }

        return flag;
    }
}
