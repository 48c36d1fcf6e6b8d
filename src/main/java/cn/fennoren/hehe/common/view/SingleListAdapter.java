package cn.fennoren.hehe.common.view;

import android.widget.BaseAdapter;

/**
 * A list adapter that keeps which position is selected, for CDialog's single-choice lists.
 */
public abstract class SingleListAdapter extends BaseAdapter {
	private int mSelected = 0;

	public int getSelected() {
		return mSelected;
	}

	public void setSelected(int selected) {
		mSelected = selected;
	}
}
