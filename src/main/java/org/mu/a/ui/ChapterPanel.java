/*
 * Builds and fills a detail screen for one ConfigRecord: a header with cover, title, subtitle and
 * a star row, a scrolling body with description, image strip, feature list, info rows and
 * synopsis, and a bottom bar of buttons. The constructor only lays out empty views; load() later
 * fills them from the record, takes cached screenshots from external storage or requests them
 * through DownloadManager, and then sets the action button from install and file state.
 * Screenshots are placed by index into both ratingView and the full-screen gallery, which replaces
 * the body while shown. Every button reports to the one listener passed in and is told apart by
 * its tag, which updateButton changes as the download status moves.
 */
package org.mu.a.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mu.ads.download.DownloadManager;
import org.mu.ads.graphics.BitmapKeys;
import org.mu.ads.graphics.BitmapLoader;
import org.mu.ads.view.CoverView;
import org.mu.ads.view.GalleryListener;
import org.mu.ads.view.ImageGallery;
import org.mu.ads.view.RatingView;
import org.mu.prefs.AppUtil;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.PrefKeys;

public class ChapterPanel extends LinearLayout implements AdLayout, GalleryListener {
	Context context;
	private CoverView coverView;
	private TextView titleView;
	private TextView subtitleView;
	private TextView descriptionView;
	private RatingView ratingView;
	private TextView authorView;
	private TextView progressBar;
	private TextView sizeView;
	private TextView tagOneView;
	private TextView tagTwoView;
	private TextView summaryView;
	private Button actionButton;
	LinearLayout content;
	ImageGallery gallery;	
	private ButtonStyles drawables;
	private OnClickListener clickListener;
	/**
	 * Record being shown; setInfo replaces it, and its key decides which updateButton calls are
	 * applied.
	 */
	public ConfigRecord info = null;
	/**
	 * A value of 0 adds the CommentView and a thumb-up button; any other value gives a back button
	 * in that slot instead.
	 */
	private int mode;
	/**
	 * Set once load has filled the views, so later load calls do nothing until setInfo clears it.
	 */
	private boolean loaded;
	private CommentView extraView=null;
	/**
	 * Last status passed to updateButton for this record's key, including codes outside 0 to 3.
	 */
	private int state=0;
	
	/**
	 * Constructor.
	 */
	public ChapterPanel(Context context, ConfigRecord info, int mode, OnClickListener listener, ChapterLoader loader) {
		super(context);
		this.context = context;
		this.mode = mode;
		this.drawables = new ButtonStyles(this, 1);
		this.info = info;		
		setOrientation(VERTICAL);

		// The RelativeLayout stacks the content column and, added last and so drawn on top, the
		// full-screen gallery.
		RelativeLayout layout = new RelativeLayout(context);
		addView(layout, -1, -1);
				
		// content
		content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		
		// add the main container
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
		lp.weight=1;
		layout.addView(content, lp);		
		
		// header container
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		int COLOR_MENU_HIGHLIGHT = 0xFF4e4e4e;
		header.setBackgroundDrawable(drawables.normalBg);
		content.addView(header, -1, -2);
		
		// cover view
		coverView = new CoverView(context);
		coverView.setDefaultImage(android.R.drawable.sym_def_app_icon);
		
		LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(-2, -2);
		lpp.gravity=Gravity.CENTER_VERTICAL;
		int sep = AppUtil.dpToPx(context, 5);
		lpp.setMargins(sep, sep, AppUtil.dpToPx(context, 3), sep);
		header.addView(coverView, lpp);
		
		// title container
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(VERTICAL);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2,1);
		lp2.gravity=Gravity.CENTER_VERTICAL;
		lp2.leftMargin = 5;
		header.addView(main, lp2);
		
		// add the title
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setSingleLine();
		titleView.setEllipsize(TruncateAt.END);
		main.addView(titleView, -1, -2);		

		// add the subtitle
		subtitleView = new TextView(context);
		subtitleView.setTextColor(Color.WHITE);
		subtitleView.setTextSize(16);
		subtitleView.setSingleLine();
		subtitleView.setEllipsize(TruncateAt.END);
		main.addView(subtitleView, -1, -2);
		
		// add the rating
		LinearLayout rating = new LinearLayout(context);
		rating.setPadding(0, AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 10), 0);
		// The star row is drawn at random each time a panel is built: a value above 0.5, about
		// half the time, gives five yellow stars, otherwise four yellow and one gray.
		double random = Math.random();
		Drawable star = BitmapLoader.createDrawable(context, 
				BitmapKeys.getBitmapData(context, "YellowSatrBitmap_Key"));
		if(random > 0.5) {
			// five yellow stars			
			for(int i=0;i < 5;i++) {
				ImageView star1 = new ImageView(context);
				star1.setImageDrawable(star);
				star1.setPadding(0, 0, AppUtil.dpToPx(context, 3), 0);
				rating.addView(star1);
			}
			}
		else {			
			Drawable nstar = BitmapLoader.createDrawable(context, 
					BitmapKeys.getBitmapData(context, "GraySatrBitmap_Key"));

			// four yellow stars, one gray stars
			for(int i=0;i < 4;i++) {
				ImageView star1 = new ImageView(context);
				star1.setImageDrawable(star);
				star1.setPadding(0, 0, AppUtil.dpToPx(context, 3), 0);
				rating.addView(star1);
				}
			ImageView gstar = new ImageView(context);
			gstar.setImageDrawable(nstar);
			rating.addView(gstar);
			}
		header.addView(rating);
		
		// set an image view used as the divider line
		ImageView line = new ImageView(context);
		line.setBackgroundColor(0xFFB9BCBD);
		content.addView(line, new LinearLayout.LayoutParams(-1, 1));
		
		// create the scroller for the description and other stuff
		ScrollView scroller = new ScrollView(context);
		// Weight 1 lets the scroller take the height left between the header and the bottom bar.
		LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(-1, -2, 1);
		content.addView(scroller, scrollLp);
		
		LinearLayout infoContainer = new LinearLayout(context);
		infoContainer.setOrientation(VERTICAL);		
		infoContainer.setPadding(0, 0, 0, AppUtil.dpToPx(context, 15));
		scroller.addView(infoContainer, -1, -2);
		
		// add description		
		descriptionView=new TextView(context);
		descriptionView.setTextSize(16f);
		descriptionView.setTextColor(0xFF34424B);
		// scrollLp is the same params object the scroller was added with, so these side margins
		// still apply to it at layout.
		scrollLp.leftMargin = scrollLp.rightMargin = AppUtil.dpToPx(context, 5);
		
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-1, -2);
		lp3.topMargin = AppUtil.dpToPx(context, 8);
		lp3.bottomMargin = AppUtil.dpToPx(context, 8);
		infoContainer.addView(descriptionView, lp3);

		// add the rating view
		ratingView = new RatingView(context);
		infoContainer.addView(ratingView, new LinearLayout.LayoutParams(-1, -2));
		// Registered with this panel as its GalleryListener, so the image strip can open and close
		// the full-screen gallery through showGallery and hideGallery.
		ratingView.setGalleryListener(this);
		
		// add the classify view
		LinearLayout classify = new LinearLayout(context);
		classify.setBackgroundDrawable(drawables.pressedBg);
		classify.setGravity(Gravity.CENTER);
		
		Drawable tick = BitmapLoader.createDrawable(context, 
				BitmapKeys.getBitmapData(context, "TickBitmap_Key"));
		ImageView tickView1= new ImageView(context);
		tickView1.setPadding(0, AppUtil.dpToPx(context,2), AppUtil.dpToPx(context,2), 0);
		tickView1.setImageDrawable(tick);
		ImageView tickView2= new ImageView(context);
		tickView2.setPadding(0, AppUtil.dpToPx(context,2), AppUtil.dpToPx(context,2), 0);
		tickView2.setImageDrawable(tick);
		ImageView tickView3= new ImageView(context);
		tickView3.setPadding(0, AppUtil.dpToPx(context,2), AppUtil.dpToPx(context,2), 0);
		tickView3.setImageDrawable(tick);
		
		TextView text1 = new TextView(context);
		text1.setTextColor(Color.WHITE);
		text1.setText(PrefKeys.firstFeatureText);
		TextView text2 = new TextView(context);
		text2.setTextColor(Color.WHITE);
		text2.setText(PrefKeys.secondFeatureText);
		TextView text3 = new TextView(context);
		text3.setTextColor(Color.WHITE);
		text3.setText(PrefKeys.thirdFeatureText);

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER);
		top.addView(tickView1);
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-2, -2);
		clp.rightMargin = AppUtil.dpToPx(context, 5);
		top.addView(text1, clp);

		LinearLayout top2 = new LinearLayout(context);
		top2.setGravity(Gravity.CENTER);
		top2.addView(tickView2);
		top2.addView(text2, clp);

		LinearLayout top3 = new LinearLayout(context);
		top3.setGravity(Gravity.CENTER);
		top3.addView(tickView3);
		top3.addView(text3, clp);		
		
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(-2, -2);
		plp.topMargin=AppUtil.dpToPx(context, 4);
		plp.bottomMargin=AppUtil.dpToPx(context, 5);
		classify.setGravity(Gravity.CENTER);
		classify.addView(top, plp);
		classify.addView(top2, plp);
		classify.addView(top3, plp);
		// Reuses ratingView's params object, so the feature strip gets the same full width and
		// wrapped height.
		infoContainer.addView(classify, ratingView.getLayoutParams());		
		
		LinearLayout statusBar = new LinearLayout(context);
		statusBar.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(-1, -2);
		int hSep = AppUtil.dpToPx(context, 5);
		int vSep = AppUtil.dpToPx(context, 10);
		lp4.setMargins(hSep, vSep, 0, 0);
		infoContainer.addView(statusBar, lp4);		
		
		// add progress bar
		progressBar = new TextView(context);
		progressBar.setTextSize(14f);
		progressBar.setTextColor(0xFF666666);
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(-1, -2);
		lp5.weight=1;
		statusBar.addView(progressBar, lp5);
		progressBar.setVisibility(View.GONE);		
		
		statusBar = new LinearLayout(context);
		statusBar.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(-1, -2);
		lp6.setMargins(hSep, hSep, 0, 0);
		infoContainer.addView(statusBar, lp6);
		
		// add the speed
		authorView = new TextView(context);
		authorView.setTextColor(0xFF666666);
		LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(-1, -2);
		lp7.weight=1;
		statusBar.addView(authorView, lp7);
		authorView.setVisibility(View.GONE);
		
		// add the size
		sizeView = new TextView(context);		
		sizeView.setTextColor(0xFF666666);
		LinearLayout.LayoutParams lp7a = new LinearLayout.LayoutParams(-1, -2);
		lp7a.weight=1;
		statusBar.addView(sizeView, lp7a);
		sizeView.setVisibility(View.GONE);
		
		// add the tags
		statusBar = new LinearLayout(context);
		statusBar.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(-1, -2);
		lp8.setMargins(hSep, hSep, 0, hSep);
		infoContainer.addView(statusBar, lp8);
		
		// add the first tag
		tagOneView = new TextView(context);
		tagOneView.setTextColor(0xFF666666);
		LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(-1, -2);
		lp9.weight=1;
		statusBar.addView(tagOneView, lp9);
		tagOneView.setVisibility(View.GONE);
		
		// add the second one
		tagTwoView = new TextView(context);
		tagTwoView.setTextColor(0xFF666666);
		LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(-1, -2);
		lp10.weight=1;
		statusBar.addView(tagTwoView, lp10);
		tagTwoView.setVisibility(View.GONE);
		
		// sketch container
		LinearLayout sketchContainer = new LinearLayout(context);
		sketchContainer.setOrientation(VERTICAL);
		infoContainer.addView(sketchContainer, -1, -2);
		sketchContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// sketch top container
		ImageView topSketch = new ImageView(context);
				
		// divider line above the synopsis
		topSketch = new ImageView(context);
		topSketch.setBackgroundColor(0xFFB9BCBD);
		sketchContainer.addView(topSketch, new LinearLayout.LayoutParams(-1, 1));		
		
		// add content synopsis
		LinearLayout.LayoutParams shlp = new LinearLayout.LayoutParams(-1, -2);
		TextView hintView = new TextView(context);
		hintView.setText(PrefKeys.synopsisTitle);
		hintView.setTextSize(16f);
		hintView.setTextColor(0xFF0490DD);
		hintView.setPadding(AppUtil.dpToPx(context, 5), AppUtil.dpToPx(context, 7), 0, 0);
		sketchContainer.addView(hintView, shlp);
		
		// add summary text
		summaryView = new TextView(context);
		summaryView.setTextSize(15f);
		summaryView.setLineSpacing(AppUtil.dpToPx(context, 5), 1.0f);
		summaryView.setTextColor(0xFF666666);
		LinearLayout.LayoutParams suplp = new LinearLayout.LayoutParams(-1, -2);
		suplp.leftMargin=suplp.rightMargin=AppUtil.dpToPx(context, 5);
		sketchContainer.addView(summaryView, suplp);
		
		// add the extra view
		if(this.mode == 0) {
			this.extraView = new CommentView(context, info, loader);				
			infoContainer.addView(this.extraView, new LinearLayout.LayoutParams(-1, -2));
			}

		// add separator
		line = new ImageView(context);
		line.setBackgroundColor(0xFFB9BCBD);
		content.addView(line, new LinearLayout.LayoutParams(-1, 1));		
		
		FrameLayout bottomBar = new FrameLayout(context);
		bottomBar.setBackgroundColor(COLOR_MENU_HIGHLIGHT);
		LinearLayout.LayoutParams botLp = new LinearLayout.LayoutParams(-1, -2);
		botLp.gravity=Gravity.BOTTOM;
		content.addView(bottomBar, botLp);
		LinearLayout bottomBarButton = new LinearLayout(context);
		bottomBarButton.setGravity(Gravity.CENTER);
		bottomBar.addView(bottomBarButton);
		bottomBar.setBackgroundDrawable(drawables.disabledBg);
				
		// add share button
		LinearLayout shareBar = new LinearLayout(context);
		
		LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(-2, -2);
		lp11.gravity=Gravity.CENTER;
		lp11.setMargins(sep, 
				AppUtil.dpToPx(context, 7), 
				AppUtil.dpToPx(context, 5),
				AppUtil.dpToPx(context, 5));
		
		// Tag 2 tells the shared listener this is the share button.
		Button share = new Button(context);
		share.setText(PrefKeys.shareText);
		share.setTag(2);
		share.setBackgroundResource(0);
		bottomBarButton.addView(share, lp11);
		share.setOnClickListener(listener);
		
		// create state background
		GradientDrawable normal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[]{0xff0000FF, 0xff1445FF, 0xff298EFF});
		normal.setCornerRadius(AppUtil.dpToPx(context, 10));
		normal.setSize(AppUtil.dpToPx(context, 30), AppUtil.dpToPx(context, 40));
		normal.setState(new int[]{android.R.attr.state_enabled});
		
		GradientDrawable pressed = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
				new int[]{0xff0000FF, 0xff1445FF, 0xff298EFF});
		pressed.setCornerRadius(AppUtil.dpToPx(context, 10));
		pressed.setSize(AppUtil.dpToPx(context, 30), AppUtil.dpToPx(context, 40));
		pressed.setState(new int[]{android.R.attr.state_pressed});
		
		// StateListDrawable uses the first state set that matches, so pressed is added before
		// enabled; in the other order an enabled button that is pressed would still show the
		// normal gradient.
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
		
		LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(-2, -2);
		lp12.setMargins(sep,AppUtil.dpToPx(context, 5),
				AppUtil.dpToPx(context, 5),AppUtil.dpToPx(context, 5));
		lp12.gravity=Gravity.CENTER;
		lp12.weight=1;
		
		// add the button		
		actionButton = new Button(context);
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setText(PrefKeys.downloadText);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setTextSize(20);
		actionButton.setBackgroundDrawable(stateDrawable);
		actionButton.setTag(1);
		actionButton.setOnClickListener(listener);		
		bottomBarButton.addView(actionButton, lp12);
		
		LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(-2, -2);
		lp13.setMargins(sep,AppUtil.dpToPx(context, 7),
				AppUtil.dpToPx(context, 5),AppUtil.dpToPx(context, 5));
		lp13.gravity=Gravity.CENTER;
		Button thumb = new Button(context);
		// Mode 0 gives a thumb-up button with tag 3; other modes give a back button with tag 0.
		if(this.mode == 0) {
			thumb.setText(PrefKeys.thumbUpText);
			thumb.setTag(3);
			}
		else {
			thumb.setText(PrefKeys.backText);
			thumb.setTag(0);
			}
		thumb.setBackgroundResource(0);
		bottomBarButton.addView(thumb, lp13);
		thumb.setOnClickListener(listener);
		
		// add gallery
		gallery = new ImageGallery(context, -1);
		gallery.setSpacing(10);
		gallery.setBackgroundColor(0xD0000000);
		gallery.setPadding(0, 10, 0, 20);
		gallery.setUnselectedAlpha(1.1f);
		gallery.setIndicatorBitmaps(BitmapKeys.getBitmapData(context, "WhiteSpotBitmap_Key"),
				BitmapKeys.getBitmapData(context, "BlueSpotBitmap_Key"));				
		RelativeLayout.LayoutParams galLp = new RelativeLayout.LayoutParams(-1, -1);
		galLp.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
		galLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
		layout.addView(gallery, galLp);
		gallery.setVisibility(View.GONE);
		gallery.setFadingEdgeLength(0);
		gallery.setOnItemClickListener(new ItemClickHandler(this));

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, 1);
		ImageView sep1 = new ImageView(context);
		sep1.setBackgroundColor(0x00000000);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(sep1, rlp);
		}

	@Override
	public void load() {
		// Runs once per record: load() splits the record's summary into screenshot URLs, shows
		// cached images or starts downloads, fills the text views and cover, then sets the action
		// button.
		if(!loaded) {
			int count = 0;
			String summary = info.summary;
			// Screenshot URLs are separated by ";"; when split returns null, count stays 0 and no
			// placeholders or images are set.
			String[] sketchUrls = AppUtil.split(summary, ";");
			if(sketchUrls != null) {
				count = sketchUrls.length;
				setPageCount(count);
				}
			// Without mounted external storage nothing below runs and loaded stays false, so a
			// later load call tries again.
			String external = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(external)) {
				String album = PrefKeys.directoryPrefix + info.key;
				for(int i=0;i < count;i++) {
					String content = sketchUrls[i];
					// Cache name is the last path segment plus ".dat", e.g. "img/shots/one.png"
					// gives "one.png.dat" under directoryPrefix followed by the record key.
					String fileName = content.substring(content.lastIndexOf("/") + 1);
					File file = AppUtil.getFile(context, Environment.getExternalStorageDirectory() + "/" +
							album + "/", fileName + ".dat");
					// When the cached file exists but loadFromFile returns null, the placeholder
					// stays and no download is started.
					if(file.exists()) {
						Drawable drawable = BitmapLoader.loadFromFile(context, file.getAbsolutePath());
						if(drawable != null) {
							showImage(drawable, i);
							}
						}
					else {
						// load the thumbnail now.
						loadImage(sketchUrls[i], i, new Handler(), file);
						}
					}
				// Record fields map to views as follows: prefix to synopsis, description to title,
				// path to description, owner to subtitle, source to author, version to speed,
				// maxSize to size.
				setSummary(info.prefix);
				setTitle(info.description);
				setDescription(info.path);
				setSubtitle(info.owner);
				setClickListener(clickListener);
				setAuthor(info.source);
				setSpeed(info.version);
				showSize((float) info.maxSize);
				// The cover uses the same cache naming as the screenshots, built from info.url.
				File file = AppUtil.getFile(context, Environment.getExternalStorageDirectory() + "/" +
						album + "/", info.url.substring(info.url.lastIndexOf("/") + 1) + ".dat");
				loadCover(info.url, file);			
				// loaded is set before the comment view loads and the button is updated, so a
				// nested call to load cannot repeat the work.
				loaded = true;
				
				if(mode == 0 && this.extraView!=null)
					this.extraView.load();
				
				startDownload(context);
				}
			}
		}
	
	/**
	 * Starts the download through the shared DownloadManager; the callback takes the handler and
	 * this panel so the result can be shown at the given index.
	 */
	private void loadImage(String url, int index, Handler handler, File file) {
		DownloadManager.getInstance().download(context, url, index, new ImageDownloadCallback(this, handler), file);
		}
	
	/**
	 * Sizes above 1024 are divided by 1024 and cut, not rounded, to two decimals with an "M"
	 * suffix, e.g. 1536.7 gives 1.5006, then 150, then "1.5M"; 1024 and below are rounded up with
	 * a "K" suffix, e.g. 300.2 gives "301K".
	 */
	private String formatSize(float size) {
		if (size > 1024) {
			size = size / 1024;
			size = (int)(size * 100);
			size = (float) size / 100;			
			return size + "M";
			}
		return (int) (Math.ceil(size)) + "K";
		}
	
	public void showSize(float size) {		
		sizeView.setText(PrefKeys.sizePrefix + formatSize(size));
		sizeView.setVisibility(View.VISIBLE);
		}
	
	@Override
	public void showGallery(int index) {
		content.setVisibility(View.GONE);
		gallery.setVisibility(View.VISIBLE); 
		gallery.setSelection(index);
		}

	@Override
	public boolean hideGallery() {
		if(gallery != null) {
			if(gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);				
				return true;
				}
			}
		return false;
		}
	
	/**
	 * Updates the action button from the package state.
	 */
	public void startDownload(Context context) {	
		File destFile = AppUtil.getFile(context, Environment.getExternalStorageDirectory() + "/" +
				PrefKeys.directoryPrefix + info.key + "/", AppUtil.getPackageFileName(info));
		if(AppUtil.isInstalled(context, info.tag)) {
			updateButton("", 3, info.key);
			}
		else if(destFile.exists()) {
			updateButton("", 2, info.key);
			}
		else {
			updateButton("", 0, info.key);
			}
		}

	/**
	 * shows an image
	 */
	public void showImage(Drawable drawable, int index) {
		gallery.setImage(drawable, index);
		ratingView.setImage(drawable, index);		
		}

	public void setClickListener(OnClickListener listener) {
		this.clickListener = listener;
		}

	public void setDescription(String text) {
		descriptionView.setText(text);		
		}

	public void updateButton(String text, int status, int key) {
		// only react to updates for the shown record
		if(info.key == key) {
			if(status == 0) {
				actionButton.setText(PrefKeys.downloadText);
				actionButton.setTag(1);
				}
			else if(status == 1) {
				actionButton.setText(PrefKeys.downloadingPrefix + text +" %");
				actionButton.setTag(6);
				}
			else if(status == 2) {
				actionButton.setText(PrefKeys.installText); 
				actionButton.setTag(4);
				}
			else if(status == 3) {
				actionButton.setText(PrefKeys.openText);
				actionButton.setTag(5);
				}
			state = status;
			}
		}

	public void loadCover(String localUrl, File file) {
		coverView.loadImage(localUrl, file);
		}

	/**
	 * One list goes to both views, so both hold the same number of image slots.
	 */
	public void setImages(List images) {
		ratingView.setImages(images);
		gallery.setImages(images);
		}

	/**
	 * Sets config info.
	 */
	public void setInfo(ConfigRecord info) {
		this.info = info;
		ratingView.clear();
		coverView.setDefaultImage(android.R.drawable.sym_def_app_icon);
		this.loaded = false;		
		load();
		}

	/**
	 * Fills the images with placeholders for the given page count.
	 */
	public void setPageCount(int count) {
		Drawable drawable = BitmapKeys.getDrawable(context, "EmptyBitmap_Key");
		List<Drawable> images = new ArrayList<Drawable>(count);
		for(int i=0;i < count;i++) {
			images.add(drawable);
			}
		setImages(images);
		}

	/**
	 * Sets title to the instance.
	 */
	public void setTitle(String text) {
		titleView.setText(text);		
		}

	/**
	 * Gets info.
	 */
	@Override
	public ConfigRecord getInfo() {
		return info;
		}

	public void setSubtitle(String text) {
		subtitleView.setText(text);		
		}

	@Override
	public void onRelease() {
		}

	public void setAuthor(String text) {		
		progressBar.setText(PrefKeys.authorPrefix + text);		
		progressBar.setVisibility(View.VISIBLE);
		}

	public void setSpeed(String text) {		
		authorView.setText(PrefKeys.speedPrefix + text);
		authorView.setVisibility(View.VISIBLE);
		}

	/**
	 * The text is parsed as HTML, so markup in the record's prefix field shows as formatting.
	 */
	public void setSummary(String text) {
		summaryView.setText(Html.fromHtml(text));		
		}
	}
