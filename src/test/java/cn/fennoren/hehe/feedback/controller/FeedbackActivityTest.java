/*
 * Drives FeedbackActivity for the signed-in test user. The thread starts with two stored entries,
 * and a blank message is refused. A message with a contact number is then sent, shown in the
 * thread, and stored on the backend with its contact and type.
 */
package cn.fennoren.hehe.feedback.controller;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FeedbackActivityTest extends AppHarness {

	@Test
	public void sendsFeedbackWithContactButNotAnEmptyOne() throws Exception {
		signInHehe();
		FeedbackActivity feedback = open(FeedbackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
		ListView thread = feedback.findViewById(R.id.avoscloud_feedback_thread_list);
		waitFor("the thread", () -> thread.getCount() == 2);
		TextView input = feedback.findViewById(R.id.avoscloud_feedback_input);

		// This message is spaces only; the thread must still grow by exactly one in total, so this
		// tap may send nothing.
		input.setText("   ");
		feedback.findViewById(R.id.avoscloud_feedback_send).performClick();
		((TextView) feedback.findViewById(R.id.avoscloud_feedback_contact)).setText("13800000000");
		input.setText("希望能发视频");
		feedback.findViewById(R.id.avoscloud_feedback_send).performClick();
		waitFor("the sent feedback in the thread", () -> {
			// Moving the clock 20 ms on each poll lets delayed UI work run while the test waits.
			advance(20);
			return thread.getCount() == 3 && texts(thread).contains("希望能发视频");
		});
		// The input box is emptied once the message has been sent.
		assertEquals("", input.getText().toString());

		List<AVObject> rows = new AVQuery<AVObject>("Feedback").whereEqualTo("user", AVUser.getCurrentUser()).find();
		assertEquals(3, rows.size());
		AVObject sent = rows.get(2);
		assertEquals("希望能发视频", sent.getString("content"));
		assertEquals("13800000000", sent.getString("contact"));
		assertEquals("user", sent.getString("type"));
	}
}
