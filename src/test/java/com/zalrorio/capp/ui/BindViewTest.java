/*
 * Tests @BindView binding in BaseActivity through two levels of activity. Base builds a layout of
 * three buttons with ids 1 to 3 and binds one field. Screen binds two more and records the last
 * click. After Robolectric's setup each field must hold the view with its id, and only fields
 * marked click = true may get a click listener, which routes to onClick.
 */
package com.zalrorio.capp.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fennoren.hehe.AppHarness;

import com.zalrorio.capp.ui.activity.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BindViewTest extends AppHarness {

	abstract static class Base extends BaseActivity {
		/**
		 * title is typed TextView while the view is a Button, which fits because Button extends
		 * TextView. Declaring it in the superclass checks that inherited fields are bound too.
		 */
		@BindView(id = 1, click = true)
		TextView title;

		@Override
		protected void setRootView() {
			// Ids 1 to 3 are set by hand, so no layout resource is needed.
			LinearLayout root = new LinearLayout(this);
			for (int id = 1; id <= 3; id++) {
				Button view = new Button(this);
				view.setId(id);
				root.addView(view);
			}
			setContentView(root);
		}

		@Override
		protected void initData() {
		}

		@Override
		protected void initWidget() {
		}

		@Override
		protected void refreshData() {
		}

		@Override
		protected void onBindEvent(boolean register) {
		}

		@Override
		protected void onRelease() {
		}
	}

	public static class Screen extends Base {
		@BindView(id = 2, click = true)
		Button ok;
		@BindView(id = 3)
		Button other;
		/**
		 * Set by onClick so the test can see which view was clicked.
		 */
		View clicked;

		@Override
		public void onClick(View v) {
			clicked = v;
		}
	}

	@Test
	public void bindsTheScreensFieldsAndItsBasesAndWiresClicksWhenAsked() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		assertSame(screen.findViewById(1), screen.title);
		assertSame(screen.findViewById(2), screen.ok);
		assertSame(screen.findViewById(3), screen.other);
		screen.ok.performClick();
		assertSame(screen.ok, screen.clicked);
		screen.title.performClick();
		assertSame(screen.title, screen.clicked);
		assertFalse(screen.other.hasOnClickListeners());
	}
}
