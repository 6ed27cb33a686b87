package com.sollalin.churchhandbook;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Heights of the toolbar and the tab strip, in px.
 */
public class Utils {

	public static int getToolbarHeight(Context context) {
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
		int height = a.getDimensionPixelSize(0, 0);
		a.recycle();
		return height;
	}

	/** The design library's fixed tab height, 48dp. */
	public static int getTabsHeight(Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());
	}
}
