package org.fz.promo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen gallery of screenshots, each on the item colour, with a row of spots under it
 * that marks the shown one (setDefaultImages gives the spot and the marked spot).
 */
public class ImageGallery extends Gallery {
	private final List<Bitmap> images = new ArrayList<Bitmap>();
	private final ImageAdapter adapter = new ImageAdapter();
	private final int itemColor;
	private Bitmap spot;
	private Bitmap currentSpot;

	public ImageGallery(Context context, int itemColor) {
		super(context);
		this.itemColor = itemColor;
		setAdapter(adapter);
	}

	public void setDefaultImages(Bitmap spot, Bitmap currentSpot) {
		this.spot = spot;
		this.currentSpot = currentSpot;
	}

	public void setImages(List list) {
		images.clear();
		for (Object image : list) {
			// Every element must be a Bitmap. Any other type throws ClassCastException here, after
			// the old images have already been cleared.
			images.add((Bitmap) image);
		}
		adapter.notifyDataSetChanged();
	}

	/** Replaces the image at index; an index without an image is ignored. */
	public void setImageAt(Bitmap bitmap, int index) {
		if (index >= 0 && index < images.size()) {
			images.set(index, bitmap);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (spot == null || currentSpot == null || images.isEmpty())
			return;
		// Spots are spaced by twice their width, so each spot is followed by a gap as wide as
		// itself.
		int step = spot.getWidth() * 2;
		// The row is centred. For example, a 480 px view with 10 px spots and 4 images gives step
		// 20, row width 80 and left 200.
		int left = (getWidth() - step * images.size()) / 2;
		// The row's bottom sits half the bottom padding above the view's bottom edge.
		int top = getHeight() - getPaddingBottom() / 2 - spot.getHeight();
		for (int i = 0; i < images.size(); i++) {
			canvas.drawBitmap(i == getSelectedItemPosition() ? currentSpot : spot, left + i * step, top, null);
		}
	}

	class ImageAdapter extends BaseAdapter {
		public int getCount() {
			return images.size();
		}

		public Object getItem(int position) {
			return images.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled ImageView is reused with every property set again, since it may still
			// hold another position's image.
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
			view.setImageBitmap(images.get(position));
			view.setBackgroundColor(itemColor);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}
	}
}
