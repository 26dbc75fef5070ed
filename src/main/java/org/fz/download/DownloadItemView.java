/*
 * Builds, entirely in code, one row of a download list. The row has an icon with an optional
 * corner badge on the left, and a middle column with title, size, five-star rating, count and a
 * one-line summary. On the right is a clickable action area, and an optional thumbnail can be
 * overlaid at the top left. The constructor creates every child view once and keeps the ones that
 * change in fields. The setters and show*Action methods then only swap text, drawables and
 * visibility, so a row can be refilled for another item without being rebuilt.
 */
package org.fz.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.fz.ui.util.ImageLoader;
import org.fz.download.icon.IconLoader;

public class DownloadItemView extends LinearLayout
{
	/**
	 * Kept for the icon and image loaders that the setters call after construction.
	 */
	private Context context;
	private int position;
	
	private ImageView thumbnailView;
	private Drawable defaultIcon;
	private ImageView iconView;
	private ImageView badgeView;
	private TextView titleView;
	private TextView sizeView;
	private LinearLayout ratingLayout;
	private ArrayList ratingStars;
	private ImageView star;
	private TextView countView;
	private TextView summaryView;
	private LinearLayout actionLayout;
	private ImageView actionIcon;
	private TextView actionText;
	
	public DownloadItemView(Context context)
	{
		super(context);
		this.context = context;
		
		setOrientation(HORIZONTAL);
		// A FrameLayout at the root lets the thumbnail, which is added after the row, draw on top
		// of it at the top left instead of taking space in the row.
		FrameLayout layout1 = new FrameLayout(context);
		this.addView(layout1, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		LinearLayout layout2 = new LinearLayout(context);
		layout2.setOrientation(HORIZONTAL);
		layout1.addView(layout2, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		thumbnailView = new ImageView(context);
		// Hidden with GONE until setThumbnail gets a non-blank URL, so an absent thumbnail takes
		// no room.
		thumbnailView.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		layout1.addView(thumbnailView,lp);
		
		// Shown until setIcon supplies the item's own icon.
		defaultIcon = IconLoader.getIcon(context, 16);
		FrameLayout layout4 = new FrameLayout(context);
		layout4.setPadding(AppHelper.dipToPx(context, 10), AppHelper.dipToPx(context, 8),
				AppHelper.dipToPx(context, 7), AppHelper.dipToPx(context, 8));
		iconView = new ImageView(context);
		iconView.setImageDrawable(defaultIcon );
		FrameLayout.LayoutParams lpIcon = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpIcon.gravity = Gravity.CENTER;
		layout4.addView(iconView, lpIcon);
		
		// layout5 stacks the padded icon frame and the badge, so the badge sits over the icon's
		// top right corner, 3dip down.
		FrameLayout layout5 = new FrameLayout(context);
		layout5.addView(layout4, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		badgeView = new ImageView(context);
		FrameLayout.LayoutParams lpBadge = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBadge.gravity = Gravity.TOP | Gravity.RIGHT;
		lpBadge.topMargin = AppHelper.dipToPx(context, 3);
		layout5.addView(badgeView, lpBadge);	
		// INVISIBLE, here and in setBadge, keeps the badge counted when the frame measures itself,
		// so showing or hiding it does not resize the icon area.
		badgeView.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams lpFlag = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpFlag.gravity = Gravity.CENTER;
		layout2.addView(layout5, lpFlag);	
		
		// Text column with three lines: title and size, then rating and count, then the summary.
		LinearLayout layout7 = new LinearLayout(context);
		layout7.setPadding(AppHelper.dipToPx(context, 6), AppHelper.dipToPx(context, 7), AppHelper.dipToPx(context, 4), AppHelper.dipToPx(context, 7));
		layout7.setOrientation(VERTICAL);
		
		LinearLayout layout8 = new LinearLayout(context);
		layout8.setOrientation(HORIZONTAL);
		layout7.addView(layout8, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		titleView = new TextView(context);
		titleView.setTextColor(0xff1b80b9);
		titleView.setTextSize(16f);
		layout8.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		sizeView = new TextView(context);
		sizeView.setTextColor(0xff959595);
		sizeView.setTextSize(12f);
		sizeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		sizeView.setPadding( AppHelper.dipToPx(context, 2), 0, AppHelper.dipToPx(context, 2), 0);
		// Filling the rest of the title line with right gravity pushes the size to the column's
		// right edge, whatever the title length.
		layout8.addView(sizeView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		LinearLayout layout9 = new LinearLayout(context);
		layout9.setOrientation(HORIZONTAL);
		layout9.setGravity(Gravity.CENTER_VERTICAL);
		
		ratingLayout = new LinearLayout(context);
		ratingLayout.setOrientation(HORIZONTAL);
		ratingLayout.setGravity(Gravity.CENTER);
		// Every star starts with the off image; setStarCount swaps in the on image for the lit
		// ones.
		Drawable rating = ImageLoader.loadDrawable(context, StringTable.STAR_OFF_IMAGE, "");
		ratingStars = new ArrayList();
		// Always exactly five stars; setStarCount lights at most these five.
		for (int i=0; i<5; i++) {
			star = new ImageView(context);
			star.setImageDrawable(rating);
			star.setTag(Integer.valueOf(i));
			star.setPadding(0, 0, AppHelper.dipToPx(context, 2), 0);
			ratingStars.add(star);
			ratingLayout.addView(star);
		}
		LinearLayout.LayoutParams lpRating = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpRating.rightMargin = AppHelper.dipToPx(context, 5);
		layout9.addView(ratingLayout, lpRating);
		
		countView = new TextView(context);
		countView.setTextColor(0xff959595);
		countView.setTextSize(12f);
		countView.setGravity(Gravity.RIGHT);
		countView.setSingleLine(true);
		layout9.addView(countView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		layout7.addView(layout9, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));	
	
		summaryView = new TextView(context);
		summaryView.setTextColor(0xff6f746d);
		summaryView.setTextSize(14f);
		summaryView.setSingleLine();
		summaryView.setEllipsize(TextUtils.TruncateAt.END);
		layout7.addView(summaryView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams lpSummary = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 gives the text column whatever width the icon and the action column leave.
		lpSummary.weight = 1;
		layout2.addView(layout7, lpSummary);
		
		// The whole action column, icon and label together, is the click target that
		// setActionClickListener sets.
		actionLayout = new LinearLayout(context);
		actionLayout.setOrientation(VERTICAL);
		actionLayout.setGravity(Gravity.CENTER);
		actionLayout.setBackgroundDrawable(AppHelper.createStateDrawable(context, 0xffcae0b2));

		LinearLayout installLine = new LinearLayout(context);
		installLine.setOrientation(HORIZONTAL);
		installLine.setGravity(Gravity.CENTER);
		ImageView divider2 = new ImageView(context);
		divider2.setBackgroundColor(0xffc6c8c9);
		// Width 1 is in raw pixels, not dip, so the divider is one pixel wide at any density; the
		// 10dip margins keep it clear of the row's top and bottom.
		LinearLayout.LayoutParams lpDivider2 = new LinearLayout.LayoutParams( 1, LayoutParams.FILL_PARENT);
		lpDivider2.gravity = Gravity.CENTER_VERTICAL;
		lpDivider2.topMargin = AppHelper.dipToPx(context, 10);
		lpDivider2.bottomMargin = AppHelper.dipToPx(context, 10);
		installLine.addView(divider2, lpDivider2);
		installLine.addView(actionLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		actionIcon = new ImageView(context);
		actionIcon.setImageDrawable(IconLoader.getIcon(context, 44));
		actionIcon.setEnabled(false);
		LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpi.gravity = Gravity.CENTER;
		lpi.leftMargin = AppHelper.dipToPx(context, 15);
		lpi.rightMargin = AppHelper.dipToPx(context, 15);
		actionLayout.addView(actionIcon, lpi);
		
		actionText = new TextView(context);
		// Starts in the same state that showDefaultAction restores.
		actionText.setText(StringTable.ACTION_DEFAULT_TEXT);
		actionText.setTextSize(12);
		actionText.setTextColor(Color.GRAY);
		LinearLayout.LayoutParams lpaText = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpaText.gravity = Gravity.CENTER;
		lpaText.topMargin = AppHelper.dipToPx(context, 2);
		actionLayout.addView(actionText, lpaText);
		
		// Matching the row height lets the divider and the click area span the whole row.
		LinearLayout.LayoutParams lpInstallLine = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lpInstallLine.gravity = Gravity.CENTER;
		lpInstallLine.leftMargin = AppHelper.dipToPx(context, 5);
		layout2.addView(installLine, lpInstallLine);
		
		
	}
	/**
	 * Up to 1024 the value is rounded up to a whole number with K, so 300.2 gives 301K and 1024
	 * gives 1024K. Above that it is divided by 1024 and cut, not rounded, to two decimals with M.
	 * For example 1500 gives 1500/1024*100 = 146.48, cut to 146, then 1.46M; 2560 gives 2.5M,
	 * since the float prints no trailing zero.
	 */
	private String formatSize(float size) {
		String sizeString;
		if (size > 1024) {
			float mSize = size / 1024 * 100;
			sizeString = ((int) mSize) / 100f + "M";
		} else {
			int kSize = (int) Math.ceil(size);
			sizeString = kSize + "K";
		}
		return sizeString;
	}

	/**
	 * Each show*Action method sets the icon and the label together, so the two describe the same
	 * action.
	 */
	protected void showPauseAction() {
		actionIcon.setImageDrawable(IconLoader.getIcon(context, 46));
		actionText.setText(StringTable.ACTION_PAUSE_TEXT);
	}

	/**
	 * Lights the first stars and turns the rest off, so a reused row shows only its own count.
	 * stars must be 0..5.
	 */
	protected void setStarCount(int stars) {
		Drawable rating;
		rating = ImageLoader.loadDrawable(context, StringTable.STAR_ON_IMAGE, "");
		Drawable off = ImageLoader.loadDrawable(context, StringTable.STAR_OFF_IMAGE, "");
		for (int i=0; i<ratingStars.size(); i++) {
			ImageView starImg = (ImageView) ratingStars.get(i);
			starImg.setImageDrawable(i < stars ? rating : off);
		}
	}

	protected void setIcon(Drawable icon) {
		this.iconView.setImageDrawable(icon);
	}

	protected void setActionClickListener(OnClickListener listener) {
		actionLayout.setOnClickListener(listener);
	}

	protected void setTitle(String title) {
		titleView.setText(title);
	}

	protected void showRetryAction() {
		actionIcon.setImageDrawable(IconLoader.getIcon(context, 47));
		actionText.setText(StringTable.ACTION_RETRY_TEXT);
	}

	/**
	 * Shows the number followed by StringTable.COUNT_SUFFIX on a single line.
	 */
	protected void setCountText(int count) {
		countView.setText(count + StringTable.COUNT_SUFFIX);
	}

	/**
	 * A null drawable only hides the badge; the previous image stays set behind the INVISIBLE
	 * state.
	 */
	protected void setBadge(Drawable drawable) {
		if (drawable != null) {
			badgeView.setVisibility(VISIBLE);
			badgeView.setImageDrawable(drawable);
		} else {
			badgeView.setVisibility(INVISIBLE);
		}
	}

	protected void setSummary(String summary) {
		summaryView.setText(summary);
	}

	protected void showInstallAction() {
		actionIcon.setImageDrawable(IconLoader.getIcon(context, 45));
		actionText.setText(StringTable.ACTION_INSTALL_TEXT);
	}
	public void showDefaultAction() {
		actionIcon.setImageDrawable(IconLoader.getIcon(context, 44));
		actionText.setText(StringTable.ACTION_DEFAULT_TEXT);
	}
	/**
	 * The int is widened to float for formatSize, so values up to 1024 show with K and larger ones
	 * with M.
	 */
	protected void setSize(int size) {
		this.sizeView.setText(formatSize(size));
	}
	/**
	 * A null, empty or whitespace-only URL hides the thumbnail. Otherwise it is shown with
	 * whatever ImageLoader returns for the URL, which is passed as both arguments.
	 */
	protected void setThumbnail(String url) {
		if(url == null || "".equals(url.trim())) {
			thumbnailView.setVisibility(View.GONE);
		}else {
			thumbnailView.setVisibility(View.VISIBLE);
			thumbnailView.setImageDrawable(ImageLoader.loadDrawable(context, url, url));
		}
	}
	public void setPosition(int position) {
		this.position = position;
	}

}
