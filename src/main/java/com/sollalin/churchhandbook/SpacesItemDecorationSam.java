package com.sollalin.churchhandbook;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space around every item of a grid or list.
 */
public class SpacesItemDecorationSam extends RecyclerView.ItemDecoration {

	private final int space;

	public SpacesItemDecorationSam(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(space, space, space, space);
	}
}
