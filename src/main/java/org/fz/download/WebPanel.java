/*
 * Builds an in-app browser panel inside one RelativeLayout: a WebView above a thin indeterminate
 * progress bar, above a bottom toolbar of back, forward, reload and open-in-browser buttons. The
 * constructor calls buildLayout, which attaches a ProgressChromeClient, an ApkLinkClient and a
 * SwipeTouchListener, each given this panel. Fixed view ids act both as layout anchors and as
 * keys: onClick dispatches presses by id, and setButtonEnabled and setButtonDisabled choose each
 * button's icon by the same ids. setZoomByDensity must run only after the WebView exists.
 */
package org.fz.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

import org.fz.download.icon.IconLoader;

public class WebPanel extends LinearLayout implements View.OnClickListener, Refreshable {

    /**
     * Colour and greyscale icons for back and forward, swapped in by setButtonEnabled and
     * setButtonDisabled.
     */
    private Drawable backIcon;
    private Drawable forwardIcon;
    private Drawable backIconDisabled;
    private Drawable forwardIconDisabled;
    int buttonHeight;
    int buttonWidth;
    Activity activity;
    ImageButton backButton;
    ImageButton forwardButton;
    LinearLayout toolbar;
    ProgressBar progressBar;
    private WebView webView;
    ResultCallback callback = null;

    /**
     * Fills the parent with a vertical layout and builds the whole view tree immediately.
     */
    @SuppressWarnings("deprecation")
    public WebPanel(final Activity context) {
        super(context);
        activity = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        buildLayout(context);
    }

    /**
     * Enables a button and gives back (20001) or forward (20002) its colour icon; any other id
     * only changes the enabled state.
     */
    void setButtonEnabled(ImageButton btn) {
        btn.setEnabled(true);
        btn.setClickable(true);
        switch (btn.getId()) {
            case 20001: // back
                btn.setImageDrawable(backIcon);
                break;
            case 20002: // forward
                btn.setImageDrawable(forwardIcon);
                break;
        }
    }

    /**
     * Disables a button and gives back or forward its greyscale icon; any other id only changes
     * the enabled state.
     */
    void setButtonDisabled(ImageButton btn) {
        btn.setEnabled(false);
        btn.setClickable(false);
        switch (btn.getId()) {
            case 20001: // back
                btn.setImageDrawable(backIconDisabled);
                break;
            case 20002: // forward
                btn.setImageDrawable(forwardIconDisabled);
                break;
        }
    }

    /**
     * Opens a URL in another app only when some activity resolves the VIEW intent, because
     * startActivity throws ActivityNotFoundException when none does.
     */
    private void openInBrowser(String urlString) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));

        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null || list.size() == 0) {
            return;
        }
        activity.startActivity(intent);
    }

    private void reload() {
        webView.reload();
    }

    /**
     * Applies the same resolve check to the page currently shown.
     */
    private void openCurrentInBrowser() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // webView.getUrl() is null before a page loads: there is nothing to open yet.
        if (webView.getUrl() == null) {
            return;
        }
        intent.setData(Uri.parse(webView.getUrl()));

        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null || list.size() == 0) {
            return;
        }

        activity.startActivity(intent);
    }

    /**
     * Moves the view from its place down by its own full height over 500 ms.
     */
    final AnimationSet createSlideInAnimation() {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0F);
        anim.setDuration(500L);
        set.addAnimation(anim);
        return set;
    }

    /**
     * Moves the view from one full height below back to its place over 500 ms.
     */
    final AnimationSet createSlideOutAnimation() {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(500L);
        set.addAnimation(anim);
        return set;
    }

    /**
     * Chooses the WebView default zoom from screen density: 240 dpi gives FAR, 160 and 120 give
     * CLOSE, and any other value, such as 320, keeps MEDIUM.
     */
    public void setZoomByDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM; // default
        switch (density) {
            case 240:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case 160:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case 120:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
        }

        webView.getSettings().setDefaultZoom(zoomDensity);
    }

    public void buildLayout(Context context) {
        RelativeLayout rl = new RelativeLayout(context);
        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The bar is 8 pixels high, spans the width and sits above the toolbar through id 20003,
        // which is assigned further down; RelativeLayout resolves the anchor when it measures.
        progressBar = new ProgressBar(activity, null,
                android.R.attr.progressBarStyleHorizontal);
        @SuppressWarnings("deprecation")
        RelativeLayout.LayoutParams progressBarParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                8);
        progressBarParam.addRule(RelativeLayout.ABOVE, 20003);
        // With the toolbar slid away (gone) the bar keeps to the bottom, under the web view.
        progressBarParam.alignWithParent = true;
        progressBar.setId(20004);
        progressBar.setIndeterminate(true);
        rl.addView(progressBar, progressBarParam);

        webView = new WebView(context);
        webView.setPadding(0, 0, 0, 0);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.WHITE);
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        // JavaScript is turned on; setZoomByDensity runs here because it reads webView, which has
        // just been created.
        settings.setJavaScriptEnabled(true);
        setZoomByDensity();
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new ApkLinkClient(this));
        RelativeLayout.LayoutParams webLayout = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        webLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Placed above the progress bar and also aligned to the parent top, so the web view
        // fills the space between them.
        webLayout.addRule(RelativeLayout.ABOVE, 20004);
        rl.addView(webView, webLayout);
        toolbar = new LinearLayout(context);
        toolbar.setBackgroundColor(0xff5297be);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageButton(context);
        backButton.setId(20001);
        StateListDrawable stateList = new StateListDrawable();
        // Pressed is listed first because a StateListDrawable uses the first matching state:
        // pressed shows grey, and enabled alone shows a clear background.
        stateList.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(0xff777777));
        stateList.addState(new int[] { android.R.attr.state_enabled },
                new ColorDrawable(0x00000000));
        backButton.setBackgroundDrawable(stateList);

        // The disabled back icon is a greyscale copy of icon 14, and the colour icon is loaded as
        // a separate drawable.
        backIconDisabled = AppHelper.toGrayscale(IconLoader.loadDrawable(activity, 14), 0.0f);
        backIcon = IconLoader.loadDrawable(activity, 14);

        backButton.setImageDrawable(backIcon);
        @SuppressWarnings("deprecation")
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Every toolbar button has weight 1, so the four share the width equally.
        param.weight = 1;
        param.gravity = Gravity.CENTER;
        toolbar.addView(backButton, param);
        backButton.setOnClickListener(this);
        forwardButton = new ImageButton(activity);
        forwardButton.setId(20002);
        StateListDrawable stateList2 = new StateListDrawable();
        stateList2.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(0xff777777));
        stateList2.addState(new int[] { android.R.attr.state_enabled },
                new ColorDrawable(0x00000000));
        forwardButton.setBackgroundDrawable(stateList2);
        forwardIconDisabled = AppHelper.toGrayscale(IconLoader.loadDrawable(activity, 15), 0.0f);
        forwardIcon = IconLoader.loadDrawable(activity, 15);
        // Forward starts with its greyscale icon.
        forwardButton.setImageDrawable(forwardIconDisabled);
        forwardButton.setOnClickListener(this);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        param2.weight = 1;
        param2.gravity = Gravity.CENTER;
        toolbar.addView(forwardButton, param2);
        ImageButton reloadButton = new ImageButton(context);
        reloadButton.setId(20006);
        reloadButton.setImageDrawable(IconLoader.loadDrawable(context, 24));
        StateListDrawable stateListReload = new StateListDrawable();
        stateListReload.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(0xff777777));
        stateListReload.addState(new int[] { android.R.attr.state_enabled },
                new ColorDrawable(0x00000000));
        reloadButton.setBackgroundDrawable(stateListReload);
        LinearLayout.LayoutParams firstParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        firstParam.weight = 1;
        firstParam.gravity = Gravity.CENTER;
        toolbar.addView(reloadButton, firstParam);
        reloadButton.setOnClickListener(this);
        ImageButton openButton = new ImageButton(context);
        openButton.setId(20007);
        openButton.setImageDrawable(IconLoader.loadDrawable(context, 18));
        StateListDrawable stateListOpen = new StateListDrawable();
        stateListOpen.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(0xff777777));
        stateListOpen.addState(new int[] { android.R.attr.state_enabled },
                new ColorDrawable(0x00000000));
        openButton.setBackgroundDrawable(stateListOpen);

        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        param3.weight = 1;
        param3.gravity = Gravity.CENTER;
        toolbar.addView(openButton, param3);
        openButton.setOnClickListener(this);


        // This id is the anchor named earlier by the progress bar's ABOVE rule.
        toolbar.setId(20003);
        RelativeLayout.LayoutParams backLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The toolbar spans the width along the bottom of the layout.
        backLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(toolbar, backLayout);

        // Both navigation buttons start disabled.
        setButtonDisabled(forwardButton);
        setButtonDisabled(backButton);
        addView(rl);

        webView.setOnTouchListener(new SwipeTouchListener(this));
    }

    void loadPage(String link) {
        webView.loadUrl(link);
    }

    /**
     * Loads the URL with data sent as the body of a POST request.
     */
    public void postData(String link, byte[] data) {
        webView.postUrl(link, data);
    }

    /**
     * Required by Refreshable; does nothing here.
     */
    @Override
    public void refresh() {
    }

    /**
     * Back and forward move only when the web view's history allows; 20005 finishes the host
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 20001: // back
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case 20002: // forward
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case 20006: // reload
                reload();
                break;
            case 20007: // open in browser
                openCurrentInBrowser();
                break;
            case 20005: // close
                activity.finish();
                break;
        }
    }
}
