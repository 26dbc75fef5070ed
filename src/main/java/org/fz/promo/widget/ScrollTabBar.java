/*
 * Builds a horizontal strip with one tab per name in the supplied list, sizes the tabs from screen
 * density and width, highlights one selected tab and lets the user drag the strip sideways. The
 * constructor reads the screen width and theme. initialize then picks tabWidth, creates the
 * Scroller and touch thresholds, and calls addTabs, which builds each tab through createTab. Only
 * after that does selectTab run, because scrollToTab walks tabViews and uses totalWidth and
 * tabPadding. Dragging in onInterceptTouchEvent and onTouchEvent moves the content with scrollBy,
 * clamped to its edges. computeScroll copies the Scroller position whenever the Scroller reports
 * it is still moving.
 */
package org.fz.promo.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.fz.download.AppHelper;
import org.fz.download.ImagePager;
import org.fz.download.FloatingSpriteView;
import org.fz.promo.Constants;

public class ScrollTabBar extends LinearLayout {

	private int screenWidth;
	private Scroller scroller;
	private int maxFlingVelocity;
	private float lastX;
	private float lastY;
	/**
	 * The default 84 is always replaced in initialize, whose density branches cover every int.
	 * tabPadding is extra width added to every tab so that the tabs spread across the screen when
	 * they would otherwise not fill it.
	 */
	private int touchSlop, tabWidth = 84, tabPadding;// / 默认宽度
	private VelocityTracker velocityTracker = null;
	/**
	 * touchState is 0 when idle and 1 while a horizontal drag is in progress. totalWidth is the
	 * summed width of all tabs and is filled by addTabs.
	 */
	private int touchState = 0, totalWidth;
	/**
	 * Holds each tab container made by createTab, in creation order, each tagged with its Integer
	 * index.
	 */
	private List tabViews;
	private int backgroundColor;
	private String themeKey;
	private ArrayList tabNames;
	ImagePager listener =null;
	
	/**
	 * context must be an Activity because it is cast to read the display width. list holds the tab
	 * names as Strings, and selectTabId is an index into that list.
	 */
	public ScrollTabBar(Context context, ImagePager listener,ArrayList list, int selectTabId) {
		super(context);
		
		tabViews = new ArrayList();
		totalWidth =0;
		backgroundColor = 0xffde6400;
		themeKey = Constants.STYLE_DEFAULT;

		// layout background
		setBackgroundDrawable(new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffececec,
						0xffffffff }));
		tabNames = list;
		this.listener = listener;
		// 获得屏幕宽度
		screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();

		// A styleMode of 0 keeps the default colour and theme key; any other value selects the
		// alternate pair.
		if (FloatingSpriteView.styleMode == 0) {
			backgroundColor = 0xffde6400;
			themeKey = Constants.STYLE_DEFAULT;
		} else {
			backgroundColor = 0xfff89797;
			themeKey = Constants.STYLE_ALTERNATE;
		}
		// This order is required: initialize fills tabViews and totalWidth, and selectTab reads
		// both.
		initialize(context);
		selectTab(selectTabId);
	}

	private void initialize(Context context) {
		int displayDensityDpi = AppHelper
				.getScreenDensityDpi(context);

		// The density buckets map to tab widths in pixels. For example, 240 dpi gives 120 and 320
		// dpi gives 180.
		if (displayDensityDpi <= 120) {
			tabWidth = 60;
		} else if (displayDensityDpi > 120 && displayDensityDpi <= 160) {
			tabWidth = 80;
		} else if (displayDensityDpi > 160 && displayDensityDpi <= 240) {
			tabWidth = 120;
		} else if (displayDensityDpi > 240) {
			tabWidth = 180;
		}

		// scrollToTab reads getCurrX from this Scroller, so the Scroller must exist before the
		// first tab is selected.
		scroller = new Scroller(context);
		ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
		// touchSlop is the horizontal movement in pixels a finger must exceed before a move counts
		// as a drag.
		touchSlop = viewConfiguration.getScaledTouchSlop();
		maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
		// 添加标签按钮
		addTabs(context);
	}


	/**
	 * Builds a vertical container holding a row (icon followed by label) and a 3dp underline.
	 * scrollToTab relies on this exact child layout: the label is child 1 of child 0, and the
	 * underline is child 1. The container is also appended to tabViews, so every call adds one
	 * more entry to that list.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public View createTab(Context context, String txt, int tabId) {
		// tab container
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundDrawable(new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffececec,
						0xffffffff }));

		LinearLayout backLayout = new LinearLayout(context);

		ImageView backImage = new ImageView(context);
		Drawable drawable = org.fz.download.icon.IconLoader.loadIcon(context,50);
		backImage.setImageDrawable(drawable);

		backLayout.setGravity(Gravity.CENTER);
		// -2 and -1 are the WRAP_CONTENT and MATCH_PARENT layout sizes.
		backLayout.addView(backImage, -2, -2);

		TextView tvTabText = new TextView(context);
		tvTabText.setGravity(Gravity.CENTER);
		tvTabText.setPadding(0, AppHelper.dipToPx(context, 8), 0,
				AppHelper.dipToPx(context, 7));
		tvTabText.setTextColor(0xff909090);
		tvTabText.setText(txt);
		tvTabText.setTextSize(18);
		// Both the label and its container carry the tab index as an Integer tag. Only the label
		// gets the click listener.
		tvTabText.setTag(tabId);
		
		backLayout.addView(tvTabText, -1, -2);

		ImageView iv = new ImageView(context);
		iv.setBackgroundColor(0xffd7d7d7);

		linearLayout.addView(backLayout, -1, -2);
		linearLayout.addView(iv, -1,
				AppHelper.dipToPx(context, 3));

		// scrollToTab compares this Integer tag with the id it is given.
		linearLayout.setTag(tabId);
		tabViews.add(linearLayout);
		// 添加点击事件
		tvTabText.setOnClickListener(new TabClickListener(this));

		return linearLayout;
	}

	/**
	 * 选择其他tab页
	 */
	public void selectTab(int id) {
		scrollToTab(id);
	}

	/**
	 * Example: screenWidth 720, tabWidth 120 and 4 names give 480 < 720, so tabPadding = 240 / 4 =
	 * 60 and each tab is 180 wide. With 8 names, 960 exceeds 720, so tabPadding stays 0 and the
	 * strip becomes wider than the screen and can scroll.
	 */
	public void addTabs(Context context) {
		// 添加选项
		int len = tabNames.size();
		tabPadding=0;
		if(screenWidth > tabWidth * len){
			tabPadding = (screenWidth - tabWidth * len) / len;
		}
		// A single LayoutParams is shared by every tab, so all tabs get the same width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				tabWidth + tabPadding, -2);// 设置tab宽度
		lp.gravity = Gravity.CENTER;
		for (int i = 0; i < tabNames.size(); i++) {
			View tab = createTab(context, (String)tabNames.get(i),i);
			addView(tab, lp);
			// Because all tabs are equally wide, totalWidth ends as len times (tabWidth +
			// tabPadding).
			totalWidth += tabPadding+tabWidth;
		}

	}

	/**
	 * Restyles every tab: the one whose tag equals id gets a green tint, a green underline and
	 * dark text, and all others revert to the grey default. It then scrolls so that tab is near
	 * the centre. The current offset is taken from the Scroller's X, not from getScrollX.
	 */
	public void scrollToTab(int id) {
		// 更新标签样式
		Iterator iterator = tabViews.iterator();
		while (iterator.hasNext()) {
			LinearLayout view = (LinearLayout) iterator.next();
			if (((Integer) view.getTag()).intValue() == id) {
				GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff63b324,0xff63b324});
				// 0x19 is 25 of 255, about 10% opacity.
				drawable.setAlpha(0x19);//10%透明
				view.setBackgroundDrawable(drawable);
				// Child 1 is the underline bar and child 0 is the icon and label row, matching
				// createTab.
				view.getChildAt(1).setBackgroundColor(0xff62b22b);
				TextView textView = (TextView) ((ViewGroup)view.getChildAt(0)).getChildAt(1);
				textView.setTextColor(0xff244012);
			} else {
				// 恢复默认样式
				view.setBackgroundDrawable(new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffececec,
								0xffffffff }));
				TextView textView = (TextView) ((ViewGroup)view.getChildAt(0)).getChildAt(1);
				textView.setTextColor(0xff909090);
				view.getChildAt(1).setBackgroundColor(0xffd7d7d7);
			}
		}
		
		// scroll to the middle
			//判断中心位置
			int cx = -screenWidth/2 - (scroller.getCurrX()-((tabPadding+tabWidth)*id+tabPadding+tabWidth/2));
			
			//判断总长度
			if((scroller.getCurrX()+cx) < (totalWidth-screenWidth)
					&& (scroller.getCurrX()+cx)>0){
				// Example with currX 0, screenWidth 720, tabWidth 120, tabPadding 0 and 8 tabs
				// (totalWidth 960): id 3 gives cx = -360 + 420 = 60, which lies inside (0, 240),
				// so the view scrolls to 60. Id 5 gives 300, which is clamped to 240. Id 0 gives
				// -300, which is clamped to 0. If the sum lands exactly on 0 or exactly on the
				// maximum, no branch matches and the position is left unchanged.
				scrollTo(cx, 0);
			}else if(scroller.getCurrX()+cx>totalWidth-screenWidth){
				cx=totalWidth-screenWidth;
				scrollTo(cx, 0);
			}else if(cx+scroller.getCurrX()<0){
				cx=0;
				scrollTo(cx, 0);
			}
	
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the Scroller has finished, which stops the loop
		// of redraw requests.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * Lets taps reach the tab labels until a move exceeds touchSlop horizontally and is larger
	 * than the vertical move. For example, 20 px across and 5 px down with a slop of 16 counts as
	 * a drag. From then on this method returns true, and the strip takes over the remaining events
	 * of the gesture.
	 */
	@SuppressLint("Recycle")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0)
			return false;

		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(ev);

		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			lastY = y;
			touchState = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			int xDiff = (int) Math.abs(x - lastX);
			int yDiff = (int) Math.abs(y - lastY);
			boolean xMoved = xDiff > touchSlop && xDiff > yDiff;

			if (xMoved) {
				touchState = 1;
			}

			if (touchState == 1) {
				// A positive deltaX means the finger moved left, so the content scrolls right.
				// Storing lastX on every move makes each delta incremental.
				int deltaX = (int) (lastX - x);
				lastX = x;
				lastY = y;

				int scrollX = getScrollX();
				if (deltaX < 0) {
					if (scrollX > 0) {
						// The scroll is clamped so scrollX never goes below 0. For example,
						// scrollX 10 with deltaX -30 scrolls by -10.
						scrollBy(Math.max(-scrollX, deltaX), 0);
					}
				} else if (deltaX > 0) {
					// right is the content still hidden beyond the right edge. For example, a last
					// child ending at 960, scrollX 0 and width 720 give 240, so a deltaX of 300
					// scrolls only 240.
					int right = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
					if (right > 0) {
						scrollBy(Math.min(right, deltaX), 0);
					}
				}

				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The tracker is recycled and cleared only after a drag. Otherwise it is kept and
			// keeps collecting the movements of later gestures.
			if (touchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int vX = (int) velocityTracker.getXVelocity();

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			touchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int childCount = getChildCount();
		if (childCount == 0)
			return false;

		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(ev);

		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			lastY = y;
			touchState = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			int xDiff = (int) Math.abs(x - lastX);
			int yDiff = (int) Math.abs(y - lastY);
			boolean xMoved = xDiff > touchSlop && xDiff > yDiff;

			if (xMoved) {
				touchState = 1;
			}

			if (touchState == 1) {
				int deltaX = (int) (lastX - x);
				lastX = x;
				lastY = y;

				int scrollX = getScrollX();
				if (deltaX < 0) {
					if (scrollX > 0) {
						scrollBy(Math.max(-scrollX, deltaX), 0);
					}
				} else if (deltaX > 0) {
					int right = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
					if (right > 0) {
						scrollBy(Math.min(right, deltaX), 0);
					}
				}

				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int vX = (int) velocityTracker.getXVelocity();

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			touchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		}
		return true;
	}

}
