package org.fz.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail view's screenshots as thumbnails, three a row. A tap tells the listener the
 * thumbnail's index.
 */
class ImageGridView extends LinearLayout implements View.OnClickListener {
	private static final int COLUMNS = 3;
	private final List<ImageView> cells = new ArrayList<ImageView>();
	private OnImageSelectedListener listener;

	ImageGridView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	void setOnImageSelectedListener(OnImageSelectedListener listener) {
		this.listener = listener;
	}

	/** One thumbnail for each bitmap of the list, in its order. */
	void setImages(List images) {
		// Old rows and thumbnails go, so the indices always match the latest list.
		removeAllViews();
		cells.clear();
		LinearLayout row = null;
		for (int i = 0; i < images.size(); i++) {
			// A new row every third image: indices 0 to 2 fill the first row, 3 to 5 the second.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setGravity(Gravity.CENTER_HORIZONTAL);
				addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			ImageView cell = new ImageView(getContext());
			// The list is raw: each element must be a Bitmap, or the cast throws here.
			cell.setImageBitmap((Bitmap) images.get(i));
			// The tag is the index onClick reports, and setImageAt uses the same index.
			cell.setTag(Integer.valueOf(i));
			cell.setOnClickListener(this);
			int margin = AppHelper.dipToPx(getContext(), 4);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(cell, lp);
			cells.add(cell);
		}
	}

	/** Replaces the thumbnail at index; an index without a thumbnail is ignored. */
	void setImageAt(Bitmap bitmap, int index) {
		if (index >= 0 && index < cells.size())
			cells.get(index).setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// Without a listener a tap does nothing.
		if (listener != null)
			listener.onImageSelected(((Integer) v.getTag()).intValue());
	}
}
