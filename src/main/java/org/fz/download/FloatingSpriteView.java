/*
 * Shows one of two draggable overlay sprites in a system window. The main sprite has a static icon
 * and the secondary one is driven by frame animations; getInstance creates each once and keeps it
 * in a static slot. onTouchEvent tracks the finger in screen coordinates and passes DOWN, MOVE and
 * UP to handlePress, handleDrag and handleRelease, which show, test and hide the FloatingSprite
 * drop targets obtained with ids 1 and 2. A short, nearly still tap calls openTarget instead,
 * which runs the listener or toggles the panel activities. getInstance must run before the
 * constructor, because the constructor reads the static context and window manager that
 * getInstance sets.
 */
package org.fz.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.fz.download.DownloadManager;
import org.fz.download.icon.IconLoader;

/**
 * A floating sprite widget for Android — a draggable overlay icon that
 * plays frame animations and triggers a callback when tapped.
 */
public class FloatingSpriteView extends LinearLayout {

    /**
     * Static slots for the two singletons, filled by getInstance; any type other than TYPE_MAIN
     * shares the secondary slot.
     */
    protected static FloatingSpriteView mainInstance;
    protected static FloatingSpriteView secondaryInstance;

    /**
     * Set on every getInstance call and read by the constructors and handlers of both instances,
     * so the latest caller's context is the one used.
     */
    static Context appContext;
    private static WindowManager windowManager = null;
    /**
     * Type codes compared with spriteType: the main sprite is 1 and the secondary 0, and
     * launchActivity passes the same value as the "spriteType" extra.
     */
    private static int TYPE_MAIN = 1;
    private static int TYPE_SECOND = 0;
    /**
     * Distance from either screen edge that counts as being at that edge; it starts at 50, but
     * every constructor replaces it with 30 dp in pixels, and both instances share it.
     */
    private static int edgeThreshold = 50;

    /**
     * Static appearance settings loaded by the constructor and by show(1); styleMode 1 switches
     * icon indexes in mapKeyCode and the toast label, and displayName selects the frame set in
     * playSpriteAnimation.
     */
    public static int styleMode = 0;
    protected static String styleName = Constants.defaultStyleName;
    public static String displayName = "";

    /**
     * Display size in pixels read in the constructor; screenWidth is read again on every
     * ACTION_DOWN, so a size change between touches is picked up.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * Finger position inside the view at ACTION_DOWN, subtracted in updatePosition so the grabbed
     * point stays under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Current finger position in screen pixels, with touchRawY corrected by touchYOffset;
     * snapToEdge and playSpriteAnimation also overwrite touchRawX to pin it to an edge.
     */
    float touchRawX;
    private float touchRawY;
    /**
     * Finger position at ACTION_DOWN, compared with later positions to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;

    private FinishCallback actionListener;
    private int pendingState = 0;

    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Gap between raw screen Y and the window's own Y; -1 means it must be recomputed from the
     * next touch event, which ACTION_DOWN and openTarget force.
     */
    private int touchYOffset = -1;
    private boolean enabledFlag = true;

    /**
     * Sprite image size in pixels, replaced by the first frame's intrinsic size in playAnimation;
     * handleRelease uses spriteWidth to centre the window.
     */
    private int spriteWidth = 73;
    int spriteHeight = 100;

    private String toastText = Constants.normalModeLabel;
    /**
     * Taken from the config entry's style; a value of 0 keeps startAutoHide from starting its
     * countdown.
     */
    private int autoHideDelay = 1800;
    /**
     * Edge triggers for handleDrag: each is set on entering a drop target's rectangle so that
     * vibration and toast fire once per entry, and is cleared on leaving the rectangle or on
     * ACTION_UP.
     */
    private boolean inRegionOne = false;
    private boolean inRegionTwo = false;
    /**
     * Time of the last press toast; handlePress shows another only after more than 1500 ms, and
     * openTarget resets it on the first tap to hold the toast back.
     */
    private long lastToastTime = System.currentTimeMillis();
    /**
     * Stays true only while the gesture since ACTION_DOWN has never passed the tap thresholds;
     * once cleared it stays false until the next DOWN.
     */
    private boolean clickCandidate = true;

    /**
     * Full fade-out played on the image when it is dropped on target 2; handleRelease sets its
     * length to 900 ms, matching the delay before ShowMainRunnable runs.
     */
    Animation fadeAnimation = new AlphaAnimation(1.0F, 0.0F);

    Runnable animRunnable = new StartupRunnable(this);

    /**
     * Time of the last handled tap, 0 until the first one; openTarget ignores taps closer than 300
     * ms to it.
     */
    private long lastClickTime = 0;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     */
    private Handler handler;

    ImageView spriteImage;
    /**
     * Current countdown, always cancelled before a new one starts, so at most one runs per view.
     */
    private CountDownTimer autoHideTimer = null;
    private int spriteType;

    /**
     * Loads the style settings, builds the image view, sets the first icon or animation by type,
     * places the window and attaches it with addView; it depends on appContext and windowManager
     * already being set by getInstance.
     */
    public FloatingSpriteView(Context context, int spriteType) {
        super(context);
        AppEntry entry = AppHelper.loadNotifyConfig(context);
        styleMode = entry.sortOrder;
        styleName = entry.summary;
        displayName = AppHelper.getBaseNameBeforeDot(entry.label);
        toastText = (styleMode == 0) ? Constants.normalModeLabel : Constants.altModeLabel;
        autoHideDelay = entry.style;
        handler = new Handler();

        setOrientation(LinearLayout.HORIZONTAL);

        this.spriteImage = new ImageView(appContext);
        this.addView(spriteImage);

        edgeThreshold = AppHelper.dipToPx(appContext, 30);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        this.spriteType = spriteType;

        layoutParams = new WindowManager.LayoutParams();
        // The main sprite starts on static icon 22; the secondary runs reset, which plays
        // animation 0 and starts the countdown before the window is attached, so its layout update
        // fails silently.
        if (spriteType == TYPE_MAIN) {
            Drawable icon = IconLoader.loadDrawable(appContext, 22);
            spriteImage.setImageDrawable(icon);
        } else if (spriteType == TYPE_SECOND) {
            reset();
        }

        // TYPE_PHONE puts the window above applications; NOT_TOUCH_MODAL passes touches outside
        // the sprite to the windows behind it, and NOT_FOCUSABLE keeps key input away from it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        int screenW = windowManager.getDefaultDisplay().getWidth();
        int screenH = windowManager.getDefaultDisplay().getHeight();
        // Starting spots: the main sprite at x equal to the screen width and one ninth down, the
        // secondary at the left edge three quarters down; a 1920-pixel-high screen gives y 213 and
        // y 1440, because 1920 / 4 is taken as an integer before the multiplication by 3.
        if (spriteType == TYPE_MAIN) {
            layoutParams.x = screenW;
            layoutParams.y = screenH / 9;
        } else if (spriteType == TYPE_SECOND) {
            layoutParams.x = 0;
            layoutParams.y = screenH / 4 * 3;
            // Only the secondary sprite creates or fetches the DownloadManager.
            DownloadManager.getOrCreate(appContext);
        }

        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        // Creates or fetches both drop targets up front, so the touch handlers can obtain them by
        // ids 1 and 2.
        FloatingSprite.obtain(appContext, 1);
        FloatingSprite.obtain(appContext, 2);

        // The view is live only from here on; before this, every updateViewLayout call fails and
        // the failure is swallowed.
        windowManager.addView(this, layoutParams);
    }

    /**
     * Returns the single instance for the type and creates it on first use; it refreshes the
     * static context and window manager first because the constructor reads them.
     */
    public static FloatingSpriteView getInstance(Context context, int spriteType) {
        FloatingSpriteView instance;
        appContext = context;
        windowManager = (WindowManager) appContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (spriteType == TYPE_MAIN) {
            if (mainInstance == null) {
                mainInstance = new FloatingSpriteView(context, spriteType);
                instance = mainInstance;
            } else {
                instance = mainInstance;
            }
        } else {
            if (secondaryInstance == null) {
                secondaryInstance = new FloatingSpriteView(context, spriteType);
                instance = secondaryInstance;
            } else {
                instance = secondaryInstance;
            }
        }
        return instance;
    }

    /**
     * On ACTION_DOWN with AppHelper.isLauncherOnTop true, shows target 2, and also target 1 for
     * the secondary sprite unless getCloseClearRAM is set; otherwise only the secondary sprite
     * shows target 1 and may toast.
     */
    private void handlePress(FloatingSprite sprite) {
        if (AppHelper.isLauncherOnTop(appContext)) {
            FloatingSprite.obtain(appContext, 2).show();
            if (!MyKAM.getInstance().getCloseClearRAM() && spriteType != TYPE_MAIN) {
                FloatingSprite.obtain(appContext, 1).show();
            }
        } else if (!MyKAM.getInstance().getCloseClearRAM()
                && spriteType != TYPE_MAIN && sprite != null) {
            sprite.show();
            // Toasts only while FloatingSprite.visible is set and more than 1500 ms have passed
            // since the last toast; for presses 1000 ms and 1600 ms after a toast, only the second
            // one toasts.
            if (FloatingSprite.visible
                    && System.currentTimeMillis() - lastToastTime > 1500L) {
                lastToastTime = System.currentTimeMillis();
                try {
                    Toast.makeText(appContext,
                            Constants.pressToastPrefix + toastText + Constants.pressToastSuffix,
                            1000).show();
                } catch (InflateException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Moves the window to absolute coordinates; the update fails when the view is not attached,
     * and that failure is ignored.
     */
    final void moveTo(int posX, int posY) {
        layoutParams.x = posX;
        layoutParams.y = posY;
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception ignored) {
            // view not attached
        }
    }

    /**
     * On each ACTION_MOVE, tests the finger point against both drop targets' rectangles and gives
     * feedback once per entry.
     */
    private void handleDrag(FloatingSprite sprite) {
        if (AppHelper.isLauncherOnTop(appContext)) {
            Rect secRect = FloatingSprite.obtain(appContext, 2).measureRect(2);
            if (secRect.contains((int) touchRawX, (int) touchRawY)) {
                if (!inRegionTwo) {
                    inRegionTwo = true;
                    Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100L);
                    if (spriteType == TYPE_SECOND) {
                        Toast.makeText(appContext,
                                Constants.dropToastPrefix + toastText, 1500).show();
                    } else {
                        Toast.makeText(appContext,
                                Constants.dropToastText, 1500).show();
                    }
                }
            } else {
                inRegionTwo = false;
            }
        }
        if (!MyKAM.getInstance().getCloseClearRAM()
                && spriteType != TYPE_MAIN && sprite != null) {
            // Leaving target 1 clears its flag and hides the side animation, so entering again
            // replays it and vibrates again.
            Rect primRect = sprite.measureRect(1);
            if (primRect.contains((int) touchRawX, (int) touchRawY)) {
                if (!inRegionOne) {
                    inRegionOne = true;
                    sprite.playSideAnimation();
                    Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100L);
                }
            } else {
                inRegionOne = false;
                sprite.hideSide();
            }
        }
    }

    /**
     * On ACTION_UP, uses the final finger point to decide between a drop on target 2 (fade out,
     * then ShowMainRunnable) and a drop on target 1 (centre and animate, then ReloadRunnable); a
     * target that was not hit is hidden.
     */
    private void handleRelease(FloatingSprite sprite) {
        fadeAnimation.setDuration(900L);

        if (AppHelper.isLauncherOnTop(appContext)) {
            Rect secRect = FloatingSprite.obtain(appContext, 2).measureRect(2);
            if (secRect.contains((int) touchRawX, (int) touchRawY)) {
                FloatingSprite.obtain(appContext, 2).fadeBottom();
                if (spriteImage != null) {
                    spriteImage.startAnimation(fadeAnimation);
                }
                // Posted after 900 ms so it runs once the fade above has finished.
                handler.postDelayed(new ShowMainRunnable(this), 900L);
            } else {
                FloatingSprite.obtain(appContext, 2).hide();
            }
        } else {
            FloatingSprite.obtain(appContext, 2).hide();
        }

        if (!MyKAM.getInstance().getCloseClearRAM()
                && spriteType != TYPE_MAIN && sprite != null) {
            Rect primRect = sprite.measureRect(1);
            if (primRect.contains((int) touchRawX, (int) touchRawY)) {
                // Animation 7 hides the image and makes the window untouchable until its revealer
                // runs; the window is then centred, so a 1080-pixel screen and a 73-pixel sprite
                // give x = 540 - 36 = 504.
                handler.postDelayed(animRunnable, 42L);
                playSpriteAnimation(7);
                moveTo(screenWidth / 2 - spriteWidth / 2, layoutParams.y);
                handler.postDelayed(new ReloadRunnable(this), 900L);
            } else {
                sprite.hide();
            }
        }
    }

    /**
     * Handles a tap: ignores one within 300 ms of the previous tap, then runs the listener;
     * without a listener it opens the panel when neither MyKAActivity nor MyKBActivity returns an
     * instance, and otherwise finishes whichever one does.
     */
    private void openTarget() {
        // On the very first tap, the toast timer is restarted, so handlePress holds its toast back
        // for the next 1500 ms.
        if (lastClickTime == 0L) {
            lastToastTime = System.currentTimeMillis();
        }
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 300L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Makes onTouchEvent recompute the Y offset on the next event.
        touchYOffset = -1;
        if (actionListener != null) {
            actionListener.onFinished();
        } else {
            Activity mainActivity = MyKAActivity.getActivity();
            Activity webActivity = MyKBActivity.getInstance();
            if (mainActivity == null && webActivity == null) {
                launchActivity();
                // Flag 0 only cancels a running countdown and starts no new one.
                startAutoHide(0);
            } else {
                if (mainActivity != null) {
                    mainActivity.finish();
                }
                if (webActivity != null) {
                    webActivity.finish();
                }
            }
        }
    }

    /**
     * Starts MyKAM.mBActivity from the stored context; FLAG_ACTIVITY_NEW_TASK is required when the
     * starting context is not an activity. Afterwards it records -11 or -12 by type, but only if a
     * stored app key exists.
     */
    private void launchActivity() {
        Intent intent = new Intent();
        intent.setClass(appContext, MyKAM.mBActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (spriteType == TYPE_MAIN) {
            intent.putExtra("spriteType", TYPE_MAIN);
        } else {
            intent.putExtra("spriteType", TYPE_SECOND);
        }
        appContext.startActivity(intent);

        if (AppHelper.getStoredAppKey(appContext) != null) {
            if (spriteType == TYPE_MAIN) {
                AppHelper.recordEntry(AppHelper.getStoredAppKey(appContext), -11, 1, false, 0);
            } else if (spriteType == TYPE_SECOND) {
                AppHelper.recordEntry(AppHelper.getStoredAppKey(appContext), -12, 1, false, 0);
            }
        }

        if (spriteType == TYPE_MAIN) {
        }
    }

    /**
     * Places the window so the grabbed point stays under the finger: touchRawX 300 with
     * touchOffsetX 20 puts the window at x 280.
     */
    private void updatePosition() {
        layoutParams.x = (int) (touchRawX - touchOffsetX);
        layoutParams.y = (int) (touchRawY - touchOffsetY);
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception ignored) {
        }
    }

    private void playIdleAnimation() {
        playSpriteAnimation(1);
    }

    private void showActiveIcon() {
        Drawable icon = IconLoader.loadDrawable(appContext, 21);
        spriteImage.setImageDrawable(icon);
    }

    private void showIdleIcon() {
        Drawable icon = IconLoader.loadDrawable(appContext, 22);
        spriteImage.setImageDrawable(icon);
    }

    /**
     * Sorts an X position into Gravity.LEFT or Gravity.RIGHT when it lies within edgeThreshold of
     * that edge, and into CENTER_HORIZONTAL otherwise; with a 45-pixel threshold on a 1080-wide
     * screen, 20 is LEFT, 1050 is RIGHT and 500 is centre.
     */
    public int getEdgeGravity(float posX) {
        if (posX < edgeThreshold) {
            return Gravity.LEFT;
        } else if (posX > screenWidth - edgeThreshold) {
            return Gravity.RIGHT;
        } else {
            return Gravity.CENTER_HORIZONTAL;
        }
    }

    /**
     * Remaps icon indexes in style mode 1 only: 19, 20 and 23 become 35, 36 and 37, and every
     * other value, in any mode, passes through unchanged.
     */
    public int mapKeyCode(int keyCode) {
        if (styleMode != 1) {
            return keyCode;
        }
        switch (keyCode) {
            case 19:
                return 35;
            case 20:
                return 36;
            case 23:
                return 37;
            default:
                return keyCode;
        }
    }

    /**
     * Replays animation 0 and starts the auto-hide countdown.
     */
    public void reset() {
        playSpriteAnimation(0);
        startAutoHide(1);
    }

    public void setPosition(int posX, int posY) {
        layoutParams.x = posX;
        layoutParams.y = posY;
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a frame animation: sizes the image to the first frame, restores a touchable
     * wrap-content window, then posts a starter chosen by animType to the image view, so it runs
     * later on the UI thread.
     */
    public void playAnimation(int animType, AnimationDrawable animDrawable) {
        if (animDrawable == null) {
            return;
        }

        spriteWidth = animDrawable.getFrame(0).getIntrinsicWidth();
        spriteHeight = animDrawable.getFrame(0).getIntrinsicHeight();

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(spriteWidth, spriteHeight);
        spriteImage.setLayoutParams(imgParams);
        spriteImage.setImageDrawable(animDrawable);

        // Resetting the flags here undoes the NOT_TOUCHABLE flag set for type 7 by an earlier
        // call.
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception ignored) {
        }

        // Type 7 hides the image and lets touches pass through the window until AnimationRevealer
        // runs; type 0 and types 2, 4 and 6 have their own starters, and every other type uses the
        // plain one.
        if (animType == 7) {
            spriteImage.setVisibility(View.GONE);
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception ignored) {
            }
            spriteImage.post(new AnimationRevealer(this, animDrawable));
        } else if (animType == 0) {
            spriteImage.post(new AnimationStarter(this, animDrawable));
        } else if (animType == 4 || animType == 6 || animType == 2) {
            spriteImage.post(new DelayedAnimationStarter(this, animDrawable));
        } else {
            spriteImage.post(new SimpleAnimationStarter(this, animDrawable));
        }
    }

    /**
     * Pins the window to the left edge (true) or to x equal to the screen width (false) at the
     * given Y, and sets touchRawX to match so later edge checks see the new side.
     */
    public void snapToEdge(boolean side, int posY) {
        if (side) {
            layoutParams.x = 0;
            touchRawX = 0.0F;
        } else {
            layoutParams.x = screenWidth;
            touchRawX = screenWidth;
        }
        layoutParams.y = posY;
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception ignored) {
        }
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * Works out the side and fallback icon index for the type, loads frames for displayName and
     * that type, and falls back to a static icon when there are none; types 3 and 4 pin touchRawX
     * to the left edge, and 5 and 6 to the right.
     */
    public void playSpriteAnimation(int animType) {
        int iconIndex;
        if (animType == 3 || animType == 4) {
            touchRawX = 0.0F;
            iconIndex = mapKeyCode(19);
        } else if (animType == 5 || animType == 6) {
            touchRawX = screenWidth;
            iconIndex = mapKeyCode(20);
        } else {
            iconIndex = mapKeyCode(23);
        }

        AnimationDrawable animDrawable = FrameAnimationLoader.getInstance(appContext)
                .loadAnimation(displayName, animType);
        if (animDrawable == null) {
            // No frame animation available: fall back to a static icon
            Bitmap bitmap = IconLoader.loadBitmap(appContext, iconIndex);
            // When there is no bitmap either, the image and the window stay as they were.
            if (bitmap != null) {
                // The static icon is shown at two thirds of its bitmap size, treated as dp: a 120
                // x 150 bitmap gives 80 x 100 dp before dipToPx.
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        AppHelper.dipToPx(appContext, (int) (bitmap.getWidth() / 1.5F)),
                        AppHelper.dipToPx(appContext, (int) (bitmap.getHeight() / 1.5F)));
                spriteImage.setLayoutParams(imgParams);
                Drawable icon = IconLoader.loadDrawable(appContext, iconIndex);
                spriteImage.setImageDrawable(icon);

                layoutParams.width = LayoutParams.WRAP_CONTENT;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                try {
                    windowManager.updateViewLayout(this, layoutParams);
                } catch (Exception ignored) {
                }
            }
        } else {
            playAnimation(animType, animDrawable);
        }
    }

    /**
     * Applies the same edge test as getEdgeGravity to touchRawX but picks types 4, 6 and 2, which
     * playAnimation starts with DelayedAnimationStarter.
     */
    public void animateToEdge() {
        if (touchRawX < edgeThreshold) {
            playSpriteAnimation(4);
        } else if (touchRawX > screenWidth - edgeThreshold) {
            playSpriteAnimation(6);
        } else {
            playSpriteAnimation(2);
        }
    }

    /**
     * Makes the view visible; flag 1 first reloads the style settings as the constructor does, and
     * a secondary sprite coming back from GONE replays animation 0.
     */
    public void show(int flag) {
        if (appContext != null && flag == 1) {
            AppEntry entry = AppHelper.loadNotifyConfig(appContext);
            styleMode = entry.sortOrder;
            styleName = entry.summary;
            displayName = AppHelper.getBaseNameBeforeDot(entry.label);
            toastText = (styleMode == 0) ? Constants.normalModeLabel : Constants.altModeLabel;
            autoHideDelay = entry.style;
        }
        if (this.getVisibility() == View.GONE && spriteType == TYPE_SECOND) {
            playSpriteAnimation(0);
        }
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any running countdown, then starts a 300000 ms countdown ticking every 1000 ms, but
     * only for the secondary sprite and only when both flag and autoHideDelay are non-zero;
     * autoHideDelay works here only as an on/off switch.
     */
    public synchronized void startAutoHide(int flag) {
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
        }
        if (spriteType != TYPE_MAIN && flag != 0 && autoHideDelay != 0) {
            autoHideTimer = new SplashCountdownTimer(this, 300000L, 1000L).start();
            return;
        }
    }

    /**
     * Returns true for every event, so MOVE and UP keep arriving after DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offset between screen and window coordinates: rawY 500 with window y 400 and in-view y
        // 20 gives 80, so touchRawY becomes 420.
        if (touchYOffset == -1) {
            touchYOffset = (int) (event.getRawY() - (layoutParams.y + event.getY()));
        }
        touchRawX = event.getRawX();
        touchRawY = event.getRawY() - touchYOffset;

        FloatingSprite sprite = FloatingSprite.obtain(appContext, 1);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickCandidate = true;
                // DOWN drops the stored offset and recomputes it and touchRawY from this event.
                touchYOffset = -1;
                if (touchYOffset == -1) {
                    touchYOffset = (int) (event.getRawY() - (layoutParams.y + event.getY()));
                }
                touchRawY = event.getRawY() - touchYOffset;
                if (spriteType == TYPE_SECOND) {
                    playIdleAnimation();
                } else if (spriteType == TYPE_MAIN) {
                    showActiveIcon();
                }
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = touchRawX;
                downRawY = touchRawY;
                // Refreshes the display width so that edge tests and snapping use the current
                // width.
                screenWidth = windowManager.getDefaultDisplay().getWidth();
                handlePress(sprite);
                break;

            case MotionEvent.ACTION_MOVE:
                updatePosition();
                handleDrag(sprite);
                // A move of more than 40 dp across or 13 dp up or down turns the gesture into a
                // drag for good.
                float dx = Math.abs(touchRawX - downRawX);
                float dy = Math.abs(touchRawY - downRawY);
                float threshold = AppHelper.dipToPx(appContext, 40);
                float thresholdY = AppHelper.dipToPx(appContext, 13);
                if (dx > threshold || dy > thresholdY) {
                    clickCandidate = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                inRegionOne = false;
                inRegionTwo = false;
                if (spriteType == TYPE_SECOND) {
                    // Gravity.LEFT, RIGHT and CENTER_HORIZONTAL are 3, 5 and 1, so the secondary
                    // sprite plays the left-edge, right-edge or type-1 animation; types 3 and 5
                    // also pin touchRawX to that edge before updatePosition below.
                    playSpriteAnimation(getEdgeGravity(touchRawX));
                } else if (spriteType == TYPE_MAIN) {
                    showIdleIcon();
                }
                updatePosition();

                float upDx = Math.abs(touchRawX - downRawX);
                float upDy = Math.abs(touchRawY - downRawY);
                float clickThreshold = AppHelper.dipToPx(appContext, 40);
                float clickThresholdY = AppHelper.dipToPx(appContext, 13);
                // A tap needs the gesture to have stayed within the thresholds throughout and to
                // end within them.
                if (clickCandidate && upDx < clickThreshold && upDy < clickThresholdY) {
                    openTarget();
                }

                // Clears the grab offset before handleRelease, which may move the window itself.
                touchOffsetY = 0.0F;
                touchOffsetX = 0.0F;
                handleRelease(sprite);
                break;
        }
        return true;
    }
}
