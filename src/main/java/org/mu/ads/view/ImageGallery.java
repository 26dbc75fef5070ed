package org.mu.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen gallery of screenshots, with a row of spots under it that marks the shown one.
 */
public class ImageGallery extends Gallery {
	private final List<Drawable> images = new ArrayList<Drawable>();
	private final ImageAdapter adapter = new ImageAdapter();
	/** height of the images; -1 fills the gallery */
	private final int imageHeight;
	private Bitmap spot;
	private Bitmap currentSpot;

	public ImageGallery(Context context, int imageHeight) {
		super(context);
		this.imageHeight = imageHeight;
		setAdapter(adapter);
	}

	public void setIndicatorBitmaps(byte[] spotData, byte[] currentData) {
		spot = spotData == null ? null : BitmapFactory.decodeByteArray(spotData, 0, spotData.length);
		currentSpot = currentData == null ? null
				: BitmapFactory.decodeByteArray(currentData, 0, currentData.length);
	}

	public void setImages(List list) {
		images.clear();
		for (Object image : list) {
			images.add((Drawable) image);
		}
		adapter.notifyDataSetChanged();
	}

	public void setImage(Drawable drawable, int index) {
		if (index >= 0 && index < images.size()) {
			images.set(index, drawable);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (spot == null || currentSpot == null || images.isEmpty())
			return;
		int step = spot.getWidth() * 2;
		int left = (getWidth() - step * images.size()) / 2;
		int top = getHeight() - getPaddingBottom() / 2 - spot.getHeight();
		for (int i = 0; i < images.size(); i++) {
			canvas.drawBitmap(i == getSelectedItemPosition() ? currentSpot : spot,
					left + i * step, top, null);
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
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(getContext());
			view.setImageDrawable(images.get(position));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setLayoutParams(new Gallery.LayoutParams(-1, imageHeight));
			return view;
		}
	}
}
