/*
 * Fills view fields from @BindView by reflection, walking the activity's class chain up to but not
 * including Activity.
 */
package com.zalrorio.capp.ui;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import java.lang.reflect.Field;

/**
 * Binds the fields marked with {@link BindView}.
 */
public class AnnotateUtil {

	/**
	 * Sets each @BindView field of the activity (its superclasses below Activity included) to
	 * findViewById(id), and makes the activity the view's OnClickListener when click() is true.
	 * Call it after the content view is set.
	 */
	public static void initBindView(Activity activity) {
		// For a chain MyActivity, BaseActivity, Activity, fields of the first two are bound.
		for (Class<?> cls = activity.getClass(); cls != Activity.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				BindView bindView = field.getAnnotation(BindView.class);
				if (bindView == null) {
					continue;
				}
				// findViewById gives null for an id missing from the layout, and that null is
				// stored.
				View view = activity.findViewById(bindView.id());
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (bindView.click()) {
					// When click() is true, the activity must implement OnClickListener or this
					// cast throws.
					view.setOnClickListener((OnClickListener) activity);
				}
			}
		}
	}
}
