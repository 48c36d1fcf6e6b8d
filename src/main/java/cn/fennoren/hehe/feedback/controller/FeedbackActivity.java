package cn.fennoren.hehe.feedback.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennoren.hehe.MyBaseActivity;
import cn.fennoren.hehe.R;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.zalrorio.capp.log.CLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The current user's feedback thread: their "Feedback" rows and the developer's replies, oldest
 * first, with an input to send more. Opened from the profile's more menu, so a user is signed in.
 */
public class FeedbackActivity extends MyBaseActivity {
    private static final String CLASS_FEEDBACK = "Feedback";
    private static final String TYPE_USER = "user";
    private static final String TYPE_DEV = "dev";

    /** Refilled in place, since the adapter reads this same list. */
    private final ArrayList<AVObject> mThreadList = new ArrayList<AVObject>();
    private ThreadAdapter mThreadAdapter;
    private EditText mInputEditText;
    private EditText mContactEditText;

    @Override
    protected void setRootView() {
        setContentView(R.layout.avoscloud_feedback_activity_conversation);
    }

    @Override
    protected void initData() {
        mThreadAdapter = new ThreadAdapter();
    }

    @Override
    protected void initWidget() {
        findViewById(R.id.avoscloud_feedback_actionbar_back).setOnClickListener(this);
        findViewById(R.id.avoscloud_feedback_send).setOnClickListener(this);
        mInputEditText = findViewById(R.id.avoscloud_feedback_input);
        mContactEditText = findViewById(R.id.avoscloud_feedback_contact);
        ListView listView = findViewById(R.id.avoscloud_feedback_thread_list);
        listView.setAdapter(mThreadAdapter);
        loadThread();
    }

    @Override
    protected void onBindEvent(boolean toBind) {
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.avoscloud_feedback_actionbar_back:
            finish();
            break;
        case R.id.avoscloud_feedback_send:
            send();
            break;
        default:
            break;
        }
    }

    /**
     * Saves the input, with the contact and the current user, as a "user" row, then reloads the
     * thread. Blank input is not sent; the input is cleared only once the save succeeds.
     */
    private void send() {
        String content = mInputEditText.getText().toString().trim();
        if (content.length() == 0) {
            return;
        }
        AVObject feedback = new AVObject(CLASS_FEEDBACK);
        feedback.put("content", content);
        feedback.put("contact", mContactEditText.getText().toString().trim());
        feedback.put("user", AVUser.getCurrentUser());
        feedback.put("type", TYPE_USER);
        feedback.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    mInputEditText.setText("");
                    loadThread();
                } else {
                    CLog.handleException(e);
                }
            }
        });
    }

    /**
     * All rows that point to the current user, the user's own and the developer's replies, in the
     * backend's order (oldest first). On error the list is left as it is.
     */
    private void loadThread() {
        AVQuery<AVObject> query = new AVQuery<AVObject>(CLASS_FEEDBACK);
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mThreadList.clear();
                    mThreadList.addAll(list);
                    mThreadAdapter.notifyDataSetChanged();
                } else {
                    CLog.handleException(e);
                }
            }
        });
    }

    /**
     * One row per feedback: a user row for the user's own, a dev row for a developer reply.
     */
    private class ThreadAdapter extends BaseAdapter {
        private static final int VIEW_TYPE_USER = 0;
        private static final int VIEW_TYPE_DEV = 1;
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.getDefault());

        @Override
        public int getCount() {
            return mThreadList.size();
        }

        @Override
        public AVObject getItem(int position) {
            return mThreadList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_DEV.equals(getItem(position).getString("type")) ? VIEW_TYPE_DEV
                    : VIEW_TYPE_USER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                int layout = getItemViewType(position) == VIEW_TYPE_DEV
                        ? R.layout.avoscloud_feedback_dev_reply
                        : R.layout.avoscloud_feedback_user_reply;
                convertView = LayoutInflater.from(FeedbackActivity.this).inflate(layout, parent,
                        false);
                viewHolder = new ViewHolder();
                viewHolder.contentTextView = convertView.findViewById(R.id.avoscloud_feedback_content);
                viewHolder.timestampTextView = convertView.findViewById(R.id.avoscloud_feedback_timestamp);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AVObject feedback = getItem(position);
            viewHolder.contentTextView.setText(feedback.getString("content"));
            viewHolder.timestampTextView.setText(mDateFormat.format(feedback.getUpdatedAt()));
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView contentTextView;
        TextView timestampTextView;
    }
}
