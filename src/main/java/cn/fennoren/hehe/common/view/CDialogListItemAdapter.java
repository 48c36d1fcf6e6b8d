package cn.fennoren.hehe.common.view;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The items of CDialog.setItems, one text row each.
 */
public class CDialogListItemAdapter<T> extends ArrayAdapter<T> {

	public CDialogListItemAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
