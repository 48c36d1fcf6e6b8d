/*
 * A Dialog that gathers a title, a message, a custom view or list, and up to three buttons through
 * setters, then builds its views from one layout when onCreate runs on first show. Setters that
 * only store fields must be called before the first show, because build() reads them once. build()
 * shows one content kind, chosen in order: custom view, then adapter list, then message. Button
 * clicks become Messages for ButtonHandler on the app's main looper, which calls the caller's
 * listener and then dismisses or cancels the dialog, unless custom dismiss is on.
 */
package cn.fennoren.hehe.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.R;

import com.zalrorio.capp.utils.ViewServer;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Styling setters such as setBtnTextColor only reach views that exist after onCreate, so calling
 * them before show has no effect.
 */
public class CDialog extends Dialog implements DialogInterface {
	
	/**
	 * The last call among setAdapter, setItems and setSingleChoice wins; build() shows it only
	 * when no custom content view is set.
	 */
	private ListAdapter mAdapter;
	private Context mContext;
	
	private View mDialogPanel;
	
	private TextView mTvTitle;
	private View mTitleLayout;
	private View mTitleSpepLine;
	
	/**
	 * Takes precedence over both the adapter and the message in build().
	 */
	private View mContentView;
	private TextView mTvMessage;
	private View mMsgPanel;
	private ListView mListView;
	private ViewGroup mContentPanel;
	
	private Button mButtonPositive;
	private Button mButtonNegative;
	private Button mButtonNeutral;
	
	private CharSequence mTitle;
	private CharSequence mMessage;
	
	private View mBottomPanel;
	
	private CharSequence mPositiveButtonText;
	private OnClickListener mPositiveButtonListener;
	private CharSequence mNegativeButtonText;
	private OnClickListener mNegativeButtonListener;
	private CharSequence mNeutralButtonText;
	private OnClickListener mNeutralButtonListener;
	
	/**
	 * Templates built in setButton, with the button id as what and the listener as obj; each click
	 * sends a copy, so a template serves every click.
	 */
	private Message mButtonPositiveMessage;
	private Message mButtonNegativeMessage;
	private Message mButtonNeutralMessage;

	/**
	 * Set by setItems; the default item listener passes the clicked position to it as the which
	 * argument.
	 */
	private OnClickListener mOnClickListener;
	
	/**
	 * When true, button clicks only run the caller's listener, and the caller must close the
	 * dialog.
	 */
	private boolean mCustomDismissAction = false;
	
	/**
	 * Created in the constructor, so setButton can obtain messages before onCreate.
	 */
	private Handler mHandler;
	private OnItemClickListener mItemClickListener;
	private boolean mCancelOnTouchOutside = true;
	/**
	 * When false, setupButtons starts the negative button disabled; the caller can re-enable it
	 * with setNegativeButtonEnable.
	 */
	private boolean mInputAllowEmpty = true;
	/**
	 * While false, the default item listener dismisses after each click.
	 */
	private boolean mIsSingleChoice = false;
	private int mRightBtnBg = -1;
	
	/**
	 * Shown in place of mMessage, but only when mMessage is non-null, because build() enters the
	 * message branch on mMessage.
	 */
	private SpannableString spannableString;
	
	public CDialog(Context context) {
		super(context, R.style.mmdialog);

		init(context);
	}
	
	public void setCancelDialogOnTouchOutside(boolean bCancel){ 
		this.mCancelOnTouchOutside = bCancel; 
	}
	
	public void setInputAllowEmpty(boolean bAllowEmpty){
		mInputAllowEmpty = bAllowEmpty;
	}
	
	public void setSpannableString(SpannableString ss)
	{
		spannableString = ss;
	}
	/**
	 * Wraps the listener so the dialog dismisses before the caller sees the click. This replaces
	 * any earlier item listener and adapter.
	 */
	public void setSingleChoice(String[] items, final OnItemClickListener listener)
	{

		mItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		};
		mAdapter = new ArrayAdapter<String>(mContext,
				R.layout.common_dialog_list_item_choice,
				items);
	}
	/**
	 * Same wrapping as the array overload, backed by the given list.
	 */
	public void setSingleChoice(List<String> items, final OnItemClickListener listener)
	{
		
		mItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		};
		mAdapter = new ArrayAdapter<String>(mContext,
				R.layout.common_dialog_list_item_choice,
				items);
	}
	
	/**
	 * The context is kept for string lookups and for creating adapters.
	 */
	private void init(Context context) {
		mContext = context;
		mHandler = new ButtonHandler(this);
	}
	
	public TextView getTitleView() {
		return mTvTitle;
	}
	
	public TextView getMsgView() {
		return mTvMessage;
	}
	
	/**
	 * setContentView must come first so setupView can find views. setupView must run before build,
	 * which uses the fields it fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_custom_dialog);
		initDialogWidth();
		setupView();
		build();
		setCanceledOnTouchOutside(mCancelOnTouchOutside);
	}
	
	/**
	 * Stretches the window to the full width of its parent.
	 */
	private void initDialogWidth() {
		Window window = getWindow();
		WindowManager.LayoutParams wmlp = window.getAttributes();
	    wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(wmlp);
	}
	
	private void setupView() {
		mDialogPanel = findViewById(R.id.dialog_frame);
		
		mTvTitle = findViewById(R.id.dialog_title);
		mTitleLayout = findViewById(R.id.dialog_title_layout);
		
		mContentPanel = findViewById(R.id.dialog_content);
		
		mBottomPanel = findViewById(R.id.dialog_bottom);
		
		mTitleSpepLine = findViewById(R.id.title_divider);
	}
	
	/**
	 * The title layout and its divider are shown or hidden together with the title. For example,
	 * an empty title hides all three.
	 */
	private void build() {
		boolean showTitleLayout = false;
		if (!TextUtils.isEmpty(mTitle)) {
			mTvTitle.setText(mTitle);
			showTitleLayout = true;
			mTvTitle.setVisibility(View.VISIBLE);
		} else {
			mTvTitle.setVisibility(View.GONE);
		}
		
		if (showTitleLayout) {
			mTitleLayout.setVisibility(View.VISIBLE);
			mTitleSpepLine.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
			mTitleSpepLine.setVisibility(View.GONE);
		}
		if (mContentView != null) {
			// Clears any children already in the content panel, so only the custom view remains.
			mContentPanel.removeAllViews();
			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			mContentPanel.addView(mContentView, params);
		} else if (mAdapter != null) {
			createListView();
			mListView.setAdapter(mAdapter);
			
			// For a SingleListAdapter, scrolls the list to the selected row.
			if (mAdapter instanceof SingleListAdapter) {
				SingleListAdapter tempAdapter = (SingleListAdapter)mAdapter;
				mListView.setSelection(tempAdapter.getSelected());
			}
			
		} else if (mMessage != null) {
			createMsgView();
			if(spannableString != null)
			{
				mTvMessage.setText(spannableString);
				// needed so links in the spannable text are clickable
				mTvMessage.setMovementMethod(LinkMovementMethod.getInstance());
			}
			else
			{
				mTvMessage.setText(mMessage);
			}
		}
		
		// With no visible button, the whole bottom panel is hidden.
		int buttonsCount = setupButtons();
		if (buttonsCount > 0) {
			if( buttonsCount == 1 ) {
				mButtonPositive.setBackgroundResource(R.drawable.s_dialog_button_single);
			}
		} else {
			mBottomPanel.setVisibility(View.GONE);
		}
}
	
	/**
	 * Every button gets the shared click listener, but a button is visible only when its text is
	 * non-empty. Returns 0 to 3. For example, with positive "OK" and an empty negative text, the
	 * count is 1 and the positive button gets the single-button background.
	 */
	private int setupButtons() {
		int buttonsCount = 0;
		
		mButtonPositive = findViewById(R.id.btn_positive);
		mButtonPositive.setOnClickListener(mButtonClickListener);
		if (TextUtils.isEmpty(mPositiveButtonText)) {
			mButtonPositive.setVisibility(View.GONE);
		} else {
			mButtonPositive.setText(mPositiveButtonText);
			mButtonPositive.setVisibility(View.VISIBLE);
			// Turns the stored listener into a handler Message. A null listener gives no Message,
			// so a click only dismisses.
			setButton(BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener, null);
			buttonsCount++;
		}
		mButtonNegative = findViewById(R.id.btn_negative);
		mButtonNegative.setOnClickListener(mButtonClickListener);
		if (TextUtils.isEmpty(mNegativeButtonText)) {
			mButtonNegative.setVisibility(View.GONE);
		} else {
			// Disabled until the caller enables it, for example once the input is non-empty.
			if(!mInputAllowEmpty)
			{
				setNegativeButtonEnable(false);
			}
			mButtonNegative.setText(mNegativeButtonText);
			mButtonNegative.setVisibility(View.VISIBLE);
			setButton(BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener, null);
			buttonsCount++;
		}
		mButtonNeutral = findViewById(R.id.btn_neutral);
		mButtonNeutral.setOnClickListener(mButtonClickListener);
		if (TextUtils.isEmpty(mNeutralButtonText)) {
			mButtonNeutral.setVisibility(View.GONE);
		} else {
			mButtonNeutral.setText(mNeutralButtonText);
			mButtonNeutral.setVisibility(View.VISIBLE);
			setButton(BUTTON_NEUTRAL, mNeutralButtonText, mNeutralButtonListener, null);
			buttonsCount++;
		}
		
		// The single-button background goes to the one visible button, checked in the order
		// positive, neutral, negative.
		if( buttonsCount == 1 ) {
			if( mButtonPositive.getVisibility() == View.VISIBLE ) {
				mButtonPositive.setBackgroundResource(R.drawable.s_dialog_button_single);
			} else if( mButtonNeutral.getVisibility() == View.VISIBLE ) {
				mButtonNeutral.setBackgroundResource(R.drawable.s_dialog_button_single);
			} else if( mButtonNegative.getVisibility() == View.VISIBLE ) {
				mButtonNegative.setBackgroundResource(R.drawable.s_dialog_button_single);
			}
		}
		
		return buttonsCount;
	}
	
	/**
	 * The views are looked up once, guarded by mTvMessage; the panel is made visible on every
	 * call.
	 */
	private void createMsgView() {
		if (mTvMessage == null) {
			mMsgPanel = findViewById(R.id.dialog_msg_panel);
			mTvMessage = findViewById(R.id.dialog_msg);
		}
		mMsgPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The view is looked up only once. Without a caller's item listener, a click reports the
	 * position to the setItems listener, if any, and dismisses unless single-choice mode is on.
	 */
	private void createListView() {
		if (mListView==null) {
			mListView = findViewById(R.id.common_list_view);
			mListView.setVisibility(View.VISIBLE);
		}
		if( mItemClickListener == null ) {
			mItemClickListener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(CDialog.this, position);
					}
					if( !mIsSingleChoice ) {
						dismiss();
					}
				}
			};
		}
		if( mItemClickListener != null )
			mListView.setOnItemClickListener(mItemClickListener);
		// The long-click listener is attached only if one was set before build.
		if (mOnItemLongClickListener != null)
			mListView.setOnItemLongClickListener(mOnItemLongClickListener);
	}
	
	@Override
	protected void onStart() {
		// Registers the decor view on start and removes it on stop, so each registration is paired
		// with a removal.
		ViewServer.get(CApp.sharedInstance()).addWindow( getWindow().getDecorView(), "CDialog");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		ViewServer.get(CApp.sharedInstance()).removeWindow( getWindow().getDecorView());
		super.onStop();
	}
	
	/**
	 * An explicit msg is stored as given; otherwise one is obtained only when a listener exists.
	 * Any id other than the three button ids throws IllegalArgumentException.
	 */
	public void setButton(int whichButton, CharSequence text,
			OnClickListener listener, Message msg) {
		
        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener);
        }
        
        switch (whichButton) {
        case BUTTON_POSITIVE:
            mPositiveButtonText = text;
            mButtonPositiveMessage = msg;
            break;
            
        case BUTTON_NEGATIVE:
            mNegativeButtonText = text;
            mButtonNegativeMessage = msg;
            break;
            
        case BUTTON_NEUTRAL:
            mNeutralButtonText = text;
            mButtonNeutralMessage = msg;
            break;
            
        default:
            throw new IllegalArgumentException("Button does not exist");
        }
	}
	
	/**
	 * Button fields stay null until setupButtons runs, so this does nothing before onCreate.
	 */
	public void setButtonEnable(boolean enabled, int which) {
	    switch (which) {
            case BUTTON_POSITIVE:
                if( mButtonPositive != null )
                    mButtonPositive.setEnabled(enabled);
                break;
                
            case BUTTON_NEGATIVE:
                if( mButtonNegative != null )
                    mButtonNegative.setEnabled(enabled);
                break;
                
            case BUTTON_NEUTRAL:
                if( mButtonNeutral != null )
                    mButtonNeutral.setEnabled(enabled);
                break;
                
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
	}
	
	public void setCustomDismissAction(boolean customDismissAction) {
		mCustomDismissAction = customDismissAction;
	}
	
	/**
	 * Inflates the progress layout as the custom content view and sets its text at once, since the
	 * view exists before show.
	 */
	public void setLoadingMessage(String message) {
		try {
			View view = LayoutInflater.from(mContext).inflate(R.layout.tui_dialog_progress, null);
			setView(view);
			TextView msg = mContentView.findViewById(R.id.tui_dialog_progress_msg);
			if (msg != null) {
				msg.setText(message);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only buttons already looked up are changed, so call this after show; it replaces the
	 * single-button background set in setupButtons.
	 */
	public void setBtnBg(Drawable d) {
		if (mButtonPositive != null) {
			mButtonPositive.setBackgroundDrawable(d);
		}
		if (mButtonNegative != null) {
			mButtonNegative.setBackgroundDrawable(d);
		}
		if (mButtonNeutral != null) {
			mButtonNeutral.setBackgroundDrawable(d);
		}
	}
	
	/**
	 * Ignores a null color and any view not yet created.
	 */
	public void setTitleTextColor(ColorStateList colorStateList) {
		if (colorStateList != null && mTvTitle != null) {
			mTvTitle.setTextColor(colorStateList);
		}
	}
	
	public void setMsgColor(ColorStateList colorStateList) {
		if (colorStateList != null && mTvMessage != null) {
			mTvMessage.setTextColor(colorStateList);
		}
	}
	
	public void setBtnTextColor(ColorStateList colorStateList) {
		if (colorStateList != null) {
			if (mButtonPositive != null) {
				mButtonPositive.setTextColor(colorStateList);
			}
			if (mButtonNegative != null) {
				mButtonNegative.setTextColor(colorStateList);
			}
			if (mButtonNeutral != null) {
				mButtonNeutral.setTextColor(colorStateList);
			}
		}
	}
	
	/**
	 * The listener Message is queued before the dismiss or cancel message on the same handler, so
	 * the caller's callback runs first. Positive dismisses, while negative and neutral cancel.
	 */
	View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message m = null;
			if (v == mButtonPositive && mButtonPositiveMessage != null) {
				m = Message.obtain(mButtonPositiveMessage);
			} else if (v == mButtonNegative && mButtonNegativeMessage != null) {
				m = Message.obtain(mButtonNegativeMessage);
			} else if (v == mButtonNeutral && mButtonNeutralMessage != null) {
				m = Message.obtain(mButtonNeutralMessage);
			}
			if (m != null) {
				m.sendToTarget();
			}
			if (!mCustomDismissAction) {
				if (v == mButtonPositive) {
					mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, CDialog.this).sendToTarget();
				} else {
					mHandler.obtainMessage(ButtonHandler.MSG_CANCEL_DIALOG, CDialog.this).sendToTarget();
				}
			}
		}
	};
	
	/**
	 * Holds the dialog by WeakReference; if it has been collected, listeners receive null.
	 */
	private static final class ButtonHandler extends Handler {
        private final WeakReference<DialogInterface> mDialog;

        /**
         * These codes differ from the negative BUTTON_* ids, so one switch can tell them apart.
         */
        private static final int MSG_DISMISS_DIALOG = 2;
        private static final int MSG_CANCEL_DIALOG = 1;
        
        public ButtonHandler(DialogInterface dialog) {
        	// Bound to the main looper, so callbacks run on the UI thread whatever thread built
        	// the dialog.
        	super(CApp.sharedInstance().getMainLooper());
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;
                case MSG_DISMISS_DIALOG:
                	((DialogInterface) msg.obj).dismiss();
                    break;
                case MSG_CANCEL_DIALOG:
                	((DialogInterface) msg.obj).cancel();
                    break;
            }
        }
    }

	/**
	 * Only stores the title; build() writes it to the view.
	 */
	@Override
	public void setTitle(int resid) {
		mTitle = mContext.getString(resid);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
	}
	
	public void setIcon(int resId) {
	}
	
	public void setMessage(int resid) {
		mMessage = mContext.getString(resid);
	}
	
	public void setMessage(CharSequence message) {
		mMessage = message;
	}
	
	public void setView(View view) {
		mContentView = view;
	}
	
	public void setView(int resid) {
		mContentView = LayoutInflater.from(CApp.sharedInstance()).inflate(resid, null);
	}
	
	/**
	 * A missing resource leaves empty text, which hides this button in setupButtons.
	 */
	public void setPositiveButton(int textId, OnClickListener listener) {
		try {
			mPositiveButtonText = mContext.getText(textId);
		} catch (Resources.NotFoundException e) {
			mPositiveButtonText = "";
		}
		mPositiveButtonListener = listener;
	}
	
	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
	}
	
	/**
	 * Has no effect before onCreate, when mButtonPositive is still null.
	 */
	public void setPositiveButtonEnable(boolean enable) {
		if(mButtonPositive!=null) {
		mButtonPositive.setEnabled(enable);
		}
	}
	public void setNegativeButtonEnable(boolean enable) {
		if(mButtonNegative!=null) {
		mButtonNegative.setEnabled(enable);
		}
	}
	/**
	 * A missing resource leaves empty text, which hides this button.
	 */
	public void setNegativeButton(int textId, OnClickListener listener) {
		try {
			mNegativeButtonText = mContext.getText(textId);
		} catch (Resources.NotFoundException e) {
			mNegativeButtonText = "";
		}
		mNegativeButtonListener = listener;
	}
	
	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
	}
	
	/**
	 * A missing resource leaves empty text, which hides this button.
	 */
	public void setNeutralButton(int textId, OnClickListener listener) {
		try {
			mNeutralButtonText = mContext.getText(textId);
		} catch (Resources.NotFoundException e) {
			mNeutralButtonText = "";
		}
		mNeutralButtonListener = listener;
	}
	
	public void setNeutralButton(CharSequence text, OnClickListener listener) {
		mNeutralButtonText = text;
		mNeutralButtonListener = listener;
	}
	
	private OnItemLongClickListener mOnItemLongClickListener = null;
	/**
	 * Applied at once if the list exists. Passing null clears the field but leaves any listener
	 * already set on the list.
	 */
	public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
		this.mOnItemLongClickListener = longClickListener;
		if (mListView != null && longClickListener != null) {
			mListView.setOnItemLongClickListener(longClickListener);
		}
	}

	/**
	 * 只有setAdapter后，更新数据的时候才可以
	 */
	public void notifyListView() {
		// Only BaseAdapter subclasses can be notified; the instanceof check also rejects null.
		if (mAdapter != null && mAdapter instanceof BaseAdapter) {
			BaseAdapter adapter = (BaseAdapter)mAdapter;
			adapter.notifyDataSetChanged();
		}
	}
		
	/**
	 * The caller's listener is used unwrapped, so the dialog stays open unless it dismisses. A
	 * null listener makes createListView install the default. Any long-click listener is cleared.
	 */
	public void setAdapter(ListAdapter adapter, OnItemClickListener listener) {
		mAdapter = adapter;
		
		mItemClickListener = listener;
		mOnItemLongClickListener = null;
	}
	public void setAdapter(ListAdapter adapter, OnItemClickListener listener, OnItemLongClickListener longClickListener) {
		mAdapter = adapter;
		
		mItemClickListener = listener;
		this.mOnItemLongClickListener = longClickListener;
	}
	
	public void setItems(int itemsId, OnClickListener listener) {
	}
	
	/**
	 * An item listener left by an earlier setAdapter or setSingleChoice call takes precedence over
	 * the default that reports to this listener.
	 */
	public void setItems(CharSequence[] items, OnClickListener listener) {
		mAdapter = new CDialogListItemAdapter<CharSequence>(mContext, R.layout.common_dialog_list_item, R.id.text1, items);
		
		mOnClickListener = listener;
	}
	
	/**
	 * 列表单选
	 */
	public void setSingleChoiceSelect(int choice) {
		// Ignored unless the adapter is a SingleListAdapter.
		if (mAdapter != null && (mAdapter instanceof SingleListAdapter)) {
			SingleListAdapter tempAdapter = (SingleListAdapter)mAdapter;
			tempAdapter.setSelected(choice);
		}
	}
	
	/**
	 * Returns -1 when the adapter is not a SingleListAdapter.
	 */
	public int getSingleChoiceSelect() {
		int result = -1;
		if (mAdapter != null && (mAdapter instanceof SingleListAdapter)) {
			SingleListAdapter tempAdapter = (SingleListAdapter)mAdapter;
			if (mListView != null) {
				mListView.requestLayout();
			}
			result = tempAdapter.getSelected();
		}
		
		return result;
	}
	
	public void setListViewSelection(int position) {
		if (mListView != null) {
			mListView.setSelection(position);
		}
	}
	
	/**
	 * Shows at once with an OK button whose null listener means a click only dismisses. The dialog
	 * is returned so the caller can close it.
	 */
	public static CDialog showTips(Context context, CharSequence tips, boolean bDismiss) {
		CDialog dialog = new CDialog(context);
		dialog.setCancelDialogOnTouchOutside(bDismiss);
		dialog.setMessage(tips);
		dialog.setPositiveButton(R.string.ok, null);
		
		dialog.show();
		return dialog;
	}
	
	/**
	 * Keeps the default, so touching outside cancels.
	 */
	public static CDialog showTips(Context context, CharSequence tips) {
		CDialog dialog = new CDialog(context);
		dialog.setMessage(tips);
		dialog.setPositiveButton(R.string.ok, null);
	
		dialog.show();
		return dialog;
	}	
}
