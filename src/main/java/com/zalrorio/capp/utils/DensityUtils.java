/*
 * Holds the display density, read once when the class loads.
 */
package com.zalrorio.capp.utils;

import android.content.res.Resources;

public class DensityUtils {

	/** The display's density, 1.0 at 160 dpi. */
	public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
}
