/*
 * Builds in code a detail screen: a header row with cover image, title and subtitle, a scrolling
 * white body with summary, thumbnail grid, optional info rows and a collapsible description, and a
 * bottom bar with two image buttons around a wide action area. Public setters fill these views,
 * and the optional ones stay GONE until a setter receives a non-empty value. Tapping a thumbnail
 * opens a full-screen gallery overlay stacked above the column, and the back key closes it. The
 * three bottom controls carry integer tags and all forward their clicks to one listener set
 * through setActionClickListener.
 */
package org.fz.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fz.download.icon.IconLoader;
import org.fz.promo.widget.ImageGallery;

public class MessageView extends RelativeLayout implements OnClickListener, OnImageSelectedListener {
	/**
	 * Vertical column of header, body and bottom bar; the gallery is added to this RelativeLayout
	 * after it, so the overlay draws above the column.
	 */
	private LinearLayout root;

	//top layout
	private ImageView coverImage;
	private TextView titleView;
	private TextView subtitleView;
	//summary panel
	private TextView summaryView;
	//details view
	private LinearLayout detailsPanel;
	private TextView descriptionView;
	private ImageGridView thumbnails;
	private TextView extraView;
	private TextView dateView;
	private TextView sizeView;
	private TextView leftView;
	private TextView rightView;
	TextView moreView;
	ImageView expandButton;
	//bottom view
	private TextView actionLabel;
	private ImageView iconView;
	ImageGallery gallery;
	/**
	 * Provides the header and bottom-bar backgrounds, built from the type passed to the
	 * constructor.
	 */
	private ButtonDrawables styles;

	/**
	 * The type argument is used only to build styles; context is stored first because every
	 * dipToPx call below reads the field, not the parameter.
	 */
	public MessageView(Context context, int type) {
		super(context);
		this.context = context;
		styles = new ButtonDrawables(this, type);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.TRANSPARENT);
		this.addView(root, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		//top//////
		int top1 = Color.parseColor("#5297be");
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setBackgroundDrawable(styles.topBackground);
		root.addView(topLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		coverImage = new ImageView(context);
		coverImage.setImageDrawable(IconLoader.getDrawable(context, 16));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		// 7dp margin on every side of the cover image.
		lp.setMargins(AppHelper.dipToPx(this.context, 7), AppHelper.dipToPx(this.context, 7), AppHelper.dipToPx(this.context, 7), AppHelper.dipToPx(this.context, 7));
		topLayout.addView(coverImage, lp);
		//right to image
		LinearLayout rightToImage = new LinearLayout(context);
		rightToImage.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 gives the text column the row width left beside the cover, so long titles and
		// subtitles are cut with an ellipsis rather than pushing the image out.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = 5;
		topLayout.addView(rightToImage, lp);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		rightToImage.addView(titleView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subtitleView = new TextView(context);
		subtitleView.setTextColor(Color.WHITE);
		subtitleView.setTextSize(16);
		subtitleView.setSingleLine();
		subtitleView.setEllipsize(TextUtils.TruncateAt.END);
		rightToImage.addView(subtitleView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//details from here
		ImageView splitter = new ImageView(context);
		// One-pixel gray divider under the header.
		splitter.setBackgroundColor(0xffb9bcbd);
		root.addView(splitter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		//ScrollView/////
		ScrollView scroll = new ScrollView(context);
		scroll.setBackgroundColor(Color.WHITE);
		// Weight 1 gives the scroll view all height the header and bottom bar leave, which keeps
		// the bottom bar at the bottom while the body scrolls.
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		LinearLayout scrollView = new LinearLayout(context);
		scrollView.setOrientation(LinearLayout.VERTICAL);
		scrollView.setPadding(0, 0, 0, AppHelper.dipToPx(this.context, 10));
		scroll.addView(scrollView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//////Summary box////////
		summaryView = new TextView(context);
		summaryView.setTextSize(16);
		summaryView.setTextColor(0xff34424b);
		summaryView.setSingleLine(true);
		summaryView.setEllipsize(TextUtils.TruncateAt.END);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lp.rightMargin = AppHelper.dipToPx(this.context, 10);
		lp.topMargin = AppHelper.dipToPx(this.context, 10);
		lp.bottomMargin = AppHelper.dipToPx(this.context, 2);
		scrollView.addView(summaryView, lp);
		//////Attachment box////////
		detailsPanel = new LinearLayout(context);
		detailsPanel.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(detailsPanel, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		detailsPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		splitter = new ImageView(context);
		splitter.setBackgroundColor(0xffb9bcbd);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lp.topMargin = AppHelper.dipToPx(this.context, 2);
		detailsPanel.addView(splitter, lp);
		//title
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView subT = new TextView(context);
		subT.setTextSize(17);
		subT.setTextColor(0xff34424b);
		subT.setPadding(AppHelper.dipToPx(this.context, 10), AppHelper.dipToPx(this.context, 2), 0, 0);
		detailsPanel.addView(subT, lp);
		descriptionView = new TextView(context);
		descriptionView.setTextSize(15);
		// Adds 5dp between lines, with the multiplier left at 1.
		descriptionView.setLineSpacing(AppHelper.dipToPx(this.context, 5), 1);
		descriptionView.setTextColor(0xff666666);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lp.rightMargin = AppHelper.dipToPx(this.context, 5);
		detailsPanel.addView(descriptionView, lp);
		detailsPanel.setVisibility(View.GONE);
		// These two bitmaps become the gallery's default images further down.
		Bitmap spot = IconLoader.getBitmap(context, 26);
		Bitmap currentSpot = IconLoader.getBitmap(context, 27);
		// Taps on a thumbnail reach onImageSelected through the listener set below.
		thumbnails = new ImageGridView(this.context);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = AppHelper.dipToPx(this.context, 4);
		thumbnails.setOnImageSelectedListener(this);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = AppHelper.dipToPx(this.context, 2);
		// The grid sits in the scroll column under detailsPanel with a 2dp top margin.
		scrollView.addView(thumbnails, lp);
		extraView = new TextView(context);
		extraView.setTextSize(15);
		extraView.setTextColor(0xff6f746d);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = AppHelper.dipToPx(this.context, 10);
		lp.leftMargin = lp.rightMargin = AppHelper.dipToPx(this.context, 10);
		scrollView.addView(extraView, lp);
		// Stays hidden until setExtra gets non-empty text.
		extraView.setVisibility(View.GONE);
		//date and size row
		LinearLayout tl2 = new LinearLayout(context);
		tl2.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(AppHelper.dipToPx(this.context, 10), AppHelper.dipToPx(this.context, 5), 0, 0);
		scrollView.addView(tl2, lp);
		dateView = new TextView(context);
		dateView.setTextColor(0xff6f746d);
		dateView.setTextSize(14);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		tl2.addView(dateView, lp);
		// setDate and setSize are what reveal these two views.
		dateView.setVisibility(View.GONE);
		sizeView = new TextView(context);
		sizeView.setTextColor(0xff6f749d);
		sizeView.setTextSize(14);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		tl2.addView(sizeView, lp);

		sizeView.setVisibility(View.GONE);

		// Second row with the same even split, for leftView and rightView, which also start GONE.
		LinearLayout tl3 = new LinearLayout(context);
		tl3.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(AppHelper.dipToPx(this.context, 10), AppHelper.dipToPx(this.context, 5), 0, AppHelper.dipToPx(this.context, 5));
		scrollView.addView(tl3, lp);
		leftView = new TextView(context);
		leftView.setTextColor(0xff6f746d);
		leftView.setTextSize(14);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		tl3.addView(leftView, lp);
		leftView.setVisibility(View.GONE);
		rightView = new TextView(context);
		rightView.setTextColor(0xff6f746d);
		rightView.setTextSize(14);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		tl3.addView(rightView, lp);

		rightView.setVisibility(View.GONE);

		// Description section: a divider, a green header, moreView and expandButton.
		LinearLayout descL = new LinearLayout(context);
		descL.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(descL, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		descL.setGravity(Gravity.CENTER_HORIZONTAL);
		splitter = new ImageView(context);
		splitter.setBackgroundColor(0xffb9bcbd);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		descL.addView(splitter, lp);
		//title
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView descText = new TextView(context);
		descText.setText(Constants.DESCRIPTION_HEADER);
		descText.setTextSize(17);
		descText.setTextColor(0xff1e840a);
		descText.setPadding(AppHelper.dipToPx(this.context, 10), AppHelper.dipToPx(this.context, 10), 0, 0);
		descL.addView(descText, lp);

		moreView = new TextView(context);
		moreView.setTextSize(15);
		moreView.setLineSpacing(AppHelper.dipToPx(this.context, 5), 1);
		moreView.setTextColor(0xff6f746d);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lp.rightMargin = AppHelper.dipToPx(this.context, 10);
		lp.topMargin = AppHelper.dipToPx(this.context, 2);
		descL.addView(moreView, lp);
		// Capped at five lines; ExpandClickHandler, given this view, handles taps on the text.
		moreView.setMaxLines(5);
		moreView.setOnClickListener(new ExpandClickHandler(this));
		//more view
		expandButton = new ImageView(context);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		lp.rightMargin = lp.rightMargin = AppHelper.dipToPx(this.context, 10);
		lp.topMargin = AppHelper.dipToPx(this.context, 5);
		// Aligned to the right edge, under the description text.
		descL.addView(expandButton, lp);
		expandButton.setBackgroundDrawable(IconLoader.getDrawable(this.context, 6));
		// The expand image has its own listener, also built with this view.
		expandButton.setOnClickListener(new ExpandClickListener(this));
		splitter = new ImageView(context);
		splitter.setBackgroundColor(0xffb9bcbd);
		// Divider between the scrolling body and the bottom bar.
		root.addView(splitter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		//bottom button/////
		FrameLayout bottomLayout = new FrameLayout(context);
		bottomLayout.setBackgroundColor(top1);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		root.addView(bottomLayout, lp);
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tl = new LinearLayout(context);
		l.addView(tl);
		FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		plp.gravity = Gravity.CENTER;
		bottomLayout.addView(l, plp);
		// The drawable from styles replaces the solid colour set above.
		bottomLayout.setBackgroundDrawable(styles.bottomBackground);
		LinearLayout actionLayout = new LinearLayout(context);
		actionLayout.setGravity(Gravity.CENTER);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(AppHelper.dipToPx(this.context, 5), AppHelper.dipToPx(this.context, 5), AppHelper.dipToPx(this.context, 0), AppHelper.dipToPx(this.context, 5));
		// Left button. StateListDrawable uses the first state set that matches, so pressed is
		// added before enabled; in the other order an enabled, pressed button would always show
		// the enabled image.
		Button cancelButton = new Button(context);
		StateListDrawable d3 = new StateListDrawable();
		d3.addState(new int[]{android.R.attr.state_pressed}, IconLoader.getDrawable(context, 33));
		d3.addState(new int[]{android.R.attr.state_enabled}, IconLoader.getDrawable(context, 32));
		cancelButton.setBackgroundDrawable(d3);
		tl.addView(cancelButton, lp);
		// Tag 21 lets clickListener tell this button apart, since onClick passes the clicked view
		// through.
		cancelButton.setTag(21);
		cancelButton.setOnClickListener(this);
		// Middle action area: weight 1 gives it the row width between the two buttons, and the
		// whole layout, tag 1, takes clicks rather than the icon or label inside it.
		actionLayout = new LinearLayout(context);
		actionLayout.setGravity(Gravity.CENTER);
		actionLayout.setBackgroundDrawable(AppHelper.createButtonDrawable(this.context));
		actionLayout.setTag(1);
		actionLayout.setOnClickListener(this);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(AppHelper.dipToPx(this.context, 5), AppHelper.dipToPx(this.context, 10), AppHelper.dipToPx(this.context, 0), AppHelper.dipToPx(this.context, 10));
		lp.weight = 1.0f;
		lp.gravity = Gravity.CENTER;
		tl.addView(actionLayout, lp);
		iconView = new ImageView(context);
		iconView.setBackgroundDrawable(IconLoader.getDrawable(context, 29));
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = AppHelper.dipToPx(this.context, 5);
		actionLayout.addView(iconView, lp);
		actionLabel = new TextView(context);
		// Starting label and icon match setActionType(0).
		actionLabel.setText(Constants.ACTION_TEXT_APP);
		actionLabel.setTextColor(Color.WHITE);
		actionLabel.setTextSize(20);
		actionLayout.addView(actionLabel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		actionLayout = new LinearLayout(context);
		actionLayout.setGravity(Gravity.CENTER);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(AppHelper.dipToPx(this.context, 5), AppHelper.dipToPx(this.context, 5), AppHelper.dipToPx(this.context, 5), AppHelper.dipToPx(this.context, 5));
		lp.gravity = Gravity.CENTER;
		// Right button, tag 22, with the same pressed-before-enabled order; added last so it ends
		// the row.
		cancelButton = new Button(context);
		d3 = new StateListDrawable();
		d3.addState(new int[]{android.R.attr.state_pressed}, IconLoader.getDrawable(context, 10));
		d3.addState(new int[]{android.R.attr.state_enabled}, IconLoader.getDrawable(context, 9));
		cancelButton.setBackgroundDrawable(d3);
		cancelButton.setTag(22);
		tl.addView(cancelButton, lp);
		cancelButton.setOnClickListener(this);
		//full screen gallery overlay
		gallery = new ImageGallery(context, Color.WHITE);
		gallery.setSpacing(10);
		gallery.setBackgroundColor(0xd0000000);
		gallery.setPadding(0, 10, 0, 20);
		gallery.setDefaultImages(spot, currentSpot);
		android.widget.RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		this.addView(gallery, layParam);
		gallery.setVisibility(GONE);
		gallery.setUnselectedAlpha(1.1f);
		gallery.setOnItemClickListener(new DismissOnItemClick(this));
	}

	/**
	 * Treats size as K. Above 1024 it divides by 1024 and truncates to two decimals: 2000 gives
	 * 1.953125, then 195, then 1.95M. Otherwise it rounds up to whole K: 12.3 gives 13K, and
	 * exactly 1024 gives 1024K.
	 */
	private String formatSize(float size) {
		if (size > 1024) return ((int) ((size / 1024) * 100)) / 100.0f + "M";
		return ((int) Math.ceil(size)) + "K";
	}

	/**
	 * Zero leaves the view as it is; once shown, a later call with zero neither hides it nor
	 * clears its text.
	 */
	public void setSize(float size) {
		if (size != 0) {
			sizeView.setText(Constants.SIZE_PREFIX + formatSize(size));
			sizeView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Set first thing in the constructor; the dipToPx calls and the display-metrics lookups read
	 * it.
	 */
	Context context;

	@Override
	public void onImageSelected(int index) {
		gallery.setVisibility(VISIBLE);
		gallery.setSelection(index);
	}

	/**
	 * Replaces the default cover icon set in the constructor with a drawable made from the bitmap.
	 */
	public void setCover(Bitmap iconBmp) {
		Drawable d = IconLoader.toDrawable(getContext(), iconBmp);
		coverImage.setImageDrawable(d);
	}

	/**
	 * Sets the bitmap's density to the screen dpi divided by 0.8, so density-scaled drawing shows
	 * it at 0.8 of its pixel size: on a 320 dpi screen the density becomes 400, and a
	 * 400-pixel-wide image draws 320 pixels wide. The same altered bitmap goes to the grid and the
	 * gallery at index.
	 */
	public void addImage(Bitmap imageBmp, int index) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		imageBmp.setDensity((int) (dm.densityDpi / 0.8f));
		thumbnails.setImageAt(imageBmp, index);
		gallery.setImageAt(imageBmp, index);
	}

	/**
	 * May stay null, in which case onClick drops clicks.
	 */
	private OnClickListener clickListener;

	public void setActionClickListener(OnClickListener l) {
		this.clickListener = l;
	}

	public void setSummary(String summary) {
		summaryView.setText(summary);
	}

	/**
	 * Every element must be a Bitmap, or the cast throws ClassCastException; each gets the same
	 * density change as in addImage, then the one list goes to both the grid and the gallery.
	 */
	public void addImages(List images) {
		for (Object e : images) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			((Bitmap) e).setDensity((int) (dm.densityDpi / 0.8f));
		}
		thumbnails.setImages(images);
		gallery.setImages(images);
	}

	private int imageCount;

	/**
	 * Fills grid and gallery with total references to one placeholder bitmap, so each slot exists
	 * before addImage sets images by index. Zero gives empty lists; a negative total makes the
	 * ArrayList constructor throw IllegalArgumentException.
	 */
	public void setImageCount(int total) {
		imageCount = total;
		Bitmap e = IconLoader.getBitmap(getContext(), 25);
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// Density is set once here, since every slot shares this one bitmap; addImages then sets
		// it again per element.
		e.setDensity((int) (dm.densityDpi / 0.8f));
		ArrayList imgs = new ArrayList(total);
		for (int i = 0; i < total; i++) {
			imgs.add(e);
		}
		addImages(imgs);
	}

	public void setTitle(String action) {
		titleView.setText(action);
	}

	/**
	 * Types 0, 1, 2 and 4 each set a label and icon; any other value, 3 included, leaves the
	 * current ones in place.
	 */
	public void setActionType(int type) {
		switch (type) {
		case 0:
			actionLabel.setText(Constants.ACTION_TEXT_APP);
			iconView.setBackgroundDrawable(IconLoader.getDrawable(context, 29));
			break;
		case 1:
			actionLabel.setText(Constants.ACTION_TEXT_BROWSER);
			iconView.setBackgroundDrawable(IconLoader.getDrawable(context, 7));
			break;
		case 2:
			actionLabel.setText(Constants.ACTION_TEXT_CDB);
			iconView.setBackgroundDrawable(IconLoader.getDrawable(context, 1));
			break;
		case 4:
			actionLabel.setText(Constants.ACTION_TEXT_ACTION);
			iconView.setBackgroundDrawable(IconLoader.getDrawable(context, 5));
			break;
		}
	}

	public void setSubtitle(String subtitle) {
		subtitleView.setText(subtitle);
	}

	/**
	 * Null or empty text changes nothing, so an extra shown earlier stays shown.
	 */
	public void setExtra(String extra) {
		if (extra != null && !"".equals(extra)) {
			extraView.setText(Constants.EXTRA_PREFIX + extra);
			extraView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rule as setExtra: null or empty leaves the date row untouched.
	 */
	public void setDate(String date) {
		if (date != null && !"".equals(date)) {
			dateView.setText(Constants.DATE_PREFIX + date);
			dateView.setVisibility(View.VISIBLE);
		}
	}

	public void onPrimaryAction(String string) {

	}

	public void onSecondaryAction(String string) {
	}

	/**
	 * post queues LineCountUpdater on moreView's message queue, so it runs later rather than
	 * inside this call.
	 */
	public void setDescription(String description) {
		moreView.setText(description);
		//line count is only known after layout
		moreView.post(new LineCountUpdater(this));
	}

	/**
	 * Field initialisers run before the constructor body, so LineCountHandler receives this view
	 * before any child view exists.
	 */
	boolean pending = false;
	Handler handler = new LineCountHandler(this);

	@Override
	public void onClick(View v) {
		if (clickListener != null) clickListener.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gallery.getVisibility() == VISIBLE) {
				gallery.setVisibility(GONE);
				root.setVisibility(View.VISIBLE);
				b = true;
			}
		}
		return b;
	}
}
