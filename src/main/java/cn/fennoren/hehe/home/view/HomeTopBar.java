/*
 * Extends the shared top bar with a centered title image and a numeric badge that is created
 * lazily. initTopBar runs the base setup before adding the title. showMessageNew creates the badge
 * on the first positive count, then shows, updates or hides it on later calls.
 */
package cn.fennoren.hehe.home.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fennoren.hehe.R;
import cn.fennoren.hehe.common.view.TopBar;

public class HomeTopBar extends TopBar{
    
    /**
     * Stays null until showMessageNew first receives a positive number, and every later call
     * reuses this one view.
     */
    private TextView mMessageTextView;
    public HomeTopBar(Context context) {
        super(context);
    }

    public HomeTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void initTopBar() {
        // The base setup runs first, so its views exist before the title is added.
        super.initTopBar();
        initTopBarTitle();
    }
    
    private void initTopBarTitle() {
        ImageView title = new ImageView(getContext());
        title.setImageResource(R.drawable.ic_topbar_title);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centers the title in the bar whatever the widths of the side buttons.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        addView(title, params);
    }
    
    private void initMessageTextView() {
        mMessageTextView = new TextView(getContext());
        mMessageTextView.setBackgroundResource(R.drawable.topbar_message);
        
        Resources res = getContext().getResources();
        final int width = res.getDimensionPixelSize(R.dimen.topbar_message_width);
        final int height = res.getDimensionPixelSize(R.dimen.topbar_message_height);
        // The width wraps the text above the minimum width set below, so a two-digit count such as
        // 12 can widen the badge while a single digit keeps the fixed minimum.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        params.leftMargin = res.getDimensionPixelSize(R.dimen.topbar_message_left);
        params.topMargin = res.getDimensionPixelSize(R.dimen.topbar_message_top);
        
        mMessageTextView.setMinWidth(width);
        mMessageTextView.setGravity(Gravity.CENTER);
        // The dimension is already in pixels, so the unit is given as PX to avoid scaling it a
        // second time.
        mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimensionPixelSize(R.dimen.topbar_message_textsize));
        mMessageTextView.setTextColor(res.getColor(R.color.text_white));
        addView(mMessageTextView, params);
        
        // Let taps on the badge reach the left top bar button
        Rect delegateArea = new Rect(0, 0, getMeasuredWidth(), height);
        mMessageTextView.setTouchDelegate(new TouchDelegate(delegateArea, findViewById(R.id.topbar_left)));
    }
    
    public void showMessageNew(int number) {
        if (number > 0) {
            if (mMessageTextView == null) {
                initMessageTextView();
            }
            // Raises the badge above the title and the buttons added earlier, so it draws on top
            // of them.
            mMessageTextView.bringToFront();
            mMessageTextView.setVisibility(View.VISIBLE);
            // The count becomes its decimal text, so 7 shows "7".
            mMessageTextView.setText(number + "");
        } else {
            // Zero or a negative count hides the badge, and if it was never created there is
            // nothing to hide.
            if (mMessageTextView != null) {
                mMessageTextView.setVisibility(View.GONE);
            }
        }
    }
}
