/*
 * Renders HTML fragments inside a template bundled as an app asset, in a WebView that also exposes
 * a JavaScript bridge back to native code. Construction reads styled attributes, enables
 * JavaScript and DOM storage, registers this object as a script interface, loads the template URL,
 * and also reads the same template as text. loadHtml inserts a fragment into the template's body
 * and loads the result against a base URL the caller supplies. Page script calls the bridge
 * methods, which hand values to the registered listeners. resize stores the content height that
 * onMeasure uses when customOnMeasure is on.
 */
package com.obbelix.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obbelix.common.activity.CommWebActivity;
import com.obbelix.common.listener.GoodSelectListener;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.common.utils.ScreenUtil;
import com.obbelix.common.utils.StringUtil;
import com.obbelix.sdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class CommHtmlView extends WebView implements
        View.OnLongClickListener {

    public static final String TAG = CommHtmlView.class.getSimpleName();
    // Asset page loaded once during init. The same asset's text becomes htmlTemplate.
    private static final String BASE_URL = "file:///android_asset/htmlbase.html";
    // Template text that loadHtml fills in. loadHtml does nothing while this is empty.
    private String htmlTemplate;
    private GestureDetector gestureDetector;
    // When false, ACTION_MOVE events are not passed on, so the page does not scroll under a
    // finger.
    private boolean scrollEnabled = true;
    private boolean disallowTouch = false;// 禁止触摸
    // Last height reported by page script through resize. onMeasure multiplies it by screen
    // density.
    private float contentHeight = 0f;
    // Created on the constructing thread. Bridge methods run on WebView's own script thread and
    // post through this handler to get back.
    Handler handler = new Handler();
    OnCommHtmlViewListener commHtmlViewListener;
    OnCommHtmlViewClickListener clickListener;
    OnSchemaListener schemaListener;
    OnPageFinishedListener pageFinishedListener;
    OnOverrideUrlLoadingListener overrideUrlListener;
    private OnSizeChangedListener sizeChangedListener;
    private boolean customOnMeasure = false;// 使用自定义的onMeasure
    private boolean showScrollbar = true;// 显示滚动条
    private boolean bgTransparent = false;// 背景透明
    // -1 means no limit. Values set in attributes are capped at the screen height during init.
    private int maxHeight = -1;// 最大高度
    private GoodSelectListener goodSelectListener;

    public interface OnCommHtmlViewClickListener {
        void onClick(View view);
    }

    public static interface OnCommHtmlViewListener {
        void onScroll(int l, int t, int oldt);

        void onReady();
    }

    public static interface OnSchemaListener {
        void onSchema(Uri uri);
    }

    public static interface OnPageFinishedListener {
        void onPageFinished(String url);
    }

    public static interface OnOverrideUrlLoadingListener {
        void onOverrideUrl(String url);
    }

    public static interface OnSizeChangedListener {
        void onSizeChanged(CommHtmlView view, float height);
    }

    public CommHtmlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CommHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommHtmlView(Context context) {
        super(context);
        init(context, null);
    }
    
    public void setGoodSelectListener(GoodSelectListener la){
        goodSelectListener = la;
    }
    
    public void setOverrideUrlLoadingListener(OnOverrideUrlLoadingListener l){
    	overrideUrlListener = l;
    }
    public void setDisallowTouch(boolean v){
        disallowTouch = v;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // A zero range keeps scrollbars from being drawn when showScrollbar is off. The same
        // applies to the vertical override.
        if (!showScrollbar) {
            return 0;
        }
        return super.computeHorizontalScrollRange();
    }

    @Override
    protected int computeVerticalScrollRange() {
        if (!showScrollbar) {
            return 0;
        }
        return super.computeVerticalScrollRange();
    }

    // Opens the URL in the in-app CommWebActivity with a fixed title. FLAG_ACTIVITY_NEW_TASK lets
    // startActivity work when the context is not an Activity.
    final void openInBrowser(String url) {
        Intent intent = new Intent(getContext(), CommWebActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", "来自网络");
        intent.putExtra("web_hide_title", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    // Attributes are read before the edit-mode return, so the layout preview still gets them while
    // all WebView setup is skipped.
    private void init(Context context, AttributeSet attrs) {

        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.CommHtmlView);
            if (null != a) {
                showScrollbar = a.getBoolean(
                        R.styleable.CommHtmlView_showScrollbar, true);
                maxHeight = a.getDimensionPixelSize(
                        R.styleable.CommHtmlView_maxHeight, -1);
                bgTransparent = a.getBoolean(
                        R.styleable.CommHtmlView_bgTransparent, false);
                int maxWinHeight = ScreenUtil.getScreenHeight(context);
                if (maxHeight > maxWinHeight) {
                    maxHeight = maxWinHeight;
                }
                a.recycle();
            }
        }
        // The listener returns false, so long presses are not consumed here.
        setOnLongClickListener(this);

        if (isInEditMode()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
        setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Makes the @JavascriptInterface methods of this object callable from page script. It
        // comes before loadUrl because interfaces appear in the page only from the next load
        // onward.
        addJavascriptInterface(this, "obbelix");
        loadUrl(BASE_URL);
        this.gestureDetector = new GestureDetector(gestureListener);
        setWebChromeClient(new CommHtmlChromeClient(this));
        setWebViewClient(new CommHtmlWebViewClient(this));
        htmlTemplate = DensityUtils.readAssetText("htmlbase.html");
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureHandler(this);

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // never take focus
        return false;
    }

    // Empty content is ignored. The text is passed on unchanged as HTML.
    public void loadContent(String markdown, String url) {
        if (!StringUtil.isEmpty(markdown)) {
            loadHtml(markdown, url);
        }
    }

    // The pattern matches the single space in an exact "<body> </body>", and the fragment goes in
    // before it. For example, "<p>x</p>" becomes "<body><p>x</p> </body>". If the template body
    // differs, nothing matches and the bare template is loaded.
    public void loadHtml(String html, String url) {
        if (StringUtil.isEmpty(htmlTemplate) || StringUtil.isEmpty(html)) {
            return;
        }
        String h = htmlTemplate;
        String pattern ="(?<=<body>) (?=</body>)";
        // Adds the class to the body tag, then switches the pattern to the rewritten tag so the
        // insertion point is still found.
        if(bgTransparent){
            h = htmlTemplate.replace("<body> </body>", "<body class=\"native-like\"> </body>");
            pattern ="(?<=<body class=\"native-like\">) (?=</body>)";
        }
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(h);
        if (m.find()) {
            StringBuilder builder = new StringBuilder(h);
            builder.insert(m.start(), html);
            h= builder.toString();
        }
        // url serves as the base for relative links in the fragment. Passing a null history URL
        // means history uses the default.
        loadDataWithBaseURL(url, h, "text/html", "UTF-8", null);
    }

    @JavascriptInterface
    public void scrollWebView(int l, int t, int oldt) {
        if (commHtmlViewListener != null) {
            handler.post(new ScrollWebViewRunnable(this, l, t, oldt));
        }
    }
    @JavascriptInterface
    public void webviewReady(){}

    @JavascriptInterface
    public void resize(final float height) {
        if(height == 0 || height == getHeight()){
            return;
        }
        handler.post(new ResizeRunnable(this));
        contentHeight = height;
        if(sizeChangedListener != null){
            sizeChangedListener.onSizeChanged(this, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(disallowTouch){
            return false;
        }
        this.gestureDetector.onTouchEvent(ev);
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // nudge the scroll position by one pixel and back
            int offScreen = getScrollY();
            // Scrolls one pixel down and back, so the final scroll position is unchanged.
            scrollTo(getScrollX(), offScreen + 1);
            scrollTo(getScrollX(), offScreen);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!scrollEnabled) {
                return false;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public OnCommHtmlViewListener getOnCommHtmlViewListener() {
        return commHtmlViewListener;
    }

    public void setOnCommHtmlViewListener(
            OnCommHtmlViewListener commHtmlViewListener) {
        this.commHtmlViewListener = commHtmlViewListener;
    }

    public OnCommHtmlViewClickListener getOnCommHtmlViewClickListener() {
        return clickListener;
    }

    public void setOnCommHtmlViewClickListener(
            OnCommHtmlViewClickListener commHtmlViewClickListener) {
        this.clickListener = commHtmlViewClickListener;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public void setOnSchemaViewListener(
            OnSchemaListener commHtmlViewSchemaListener) {
        this.schemaListener = commHtmlViewSchemaListener;
    }

    public OnPageFinishedListener getOnPageFinishedListener() {
        return pageFinishedListener;
    }

    public void setOnPageFinishedListener(
            OnPageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    public OnSizeChangedListener getOnCommHtmlViewSizeChangedListener() {
        return sizeChangedListener;
    }

    public void setOnViewSizeChangedListener(
            OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Height is (contentHeight + 40) × density, rounded and capped by maxHeight, and the
        // height spec is ignored. For example, 300 at density 2 gives 680, and a maxHeight of 600
        // cuts it to 600.
        if (customOnMeasure) {
            int specHeight = Math.round((contentHeight + 40) * ScreenUtil.getScreenDensity(getContext()));
            if(maxHeight != -1 && specHeight > maxHeight){
                specHeight = maxHeight;
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), specHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setCustomOnMeasure(boolean customOnMeasure) {
        this.customOnMeasure = customOnMeasure;
    }

    @JavascriptInterface
    public boolean selectGoods(String id, String name,float price){
        if(goodSelectListener!=null){
            goodSelectListener.onGoodSelected(id,name,price);
        }
        return true;
    }
}
