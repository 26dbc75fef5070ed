package org.fz.download;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The pages behind ScrollTabBar's tabs: its children, stacked, of which one is shown at a time.
 * Page i belongs to tab i.
 */
public class ImagePager extends FrameLayout {

	public ImagePager(Context context) {
		super(context);
	}

	/** The first page shows; those added after it start hidden. */
	public void addPage(View page) {
		// Only the first page added is visible, so page 0 shows before any tab is chosen.
		page.setVisibility(getChildCount() == 0 ? View.VISIBLE : View.GONE);
		addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showPage(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// An index with no page hides every page.
			getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}
}
