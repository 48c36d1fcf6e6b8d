package cn.fennoren.hehe.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.fennoren.hehe.R;

/**
 * A screen's top bar with an image button at each edge; the buttons carry the ids
 * R.id.topbar_left and R.id.topbar_right, which the screens' onClick switch on.
 */
public class TopBar extends RelativeLayout {

	private View mButtonLeft;

	public TopBar(Context context) {
		super(context);
		initTopBar();
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTopBar();
	}

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTopBar();
	}

	protected void initTopBar() {
		setBackgroundResource(R.drawable.topbar_bg);
	}

	public void setButtonLeft(int drawable, View.OnClickListener listener) {
		mButtonLeft = addButton(R.id.topbar_left, drawable, listener, RelativeLayout.ALIGN_PARENT_LEFT);
	}

	public void setButtonRight(int drawable, View.OnClickListener listener) {
		addButton(R.id.topbar_right, drawable, listener, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	public View getButtonLeft() {
		return mButtonLeft;
	}

	private View addButton(int id, int drawable, View.OnClickListener listener, int edge) {
		ImageButton button = new ImageButton(getContext());
		button.setId(id);
		button.setImageResource(drawable);
		button.setOnClickListener(listener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(edge);
		addView(button, params);
		return button;
	}
}
