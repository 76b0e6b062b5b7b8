/*
 * Adds a configurable title bar to activities. Every setContentView call inflates the layout,
 * looks up the return button, title, right button and header by fixed ids, and applies the
 * TitleConfig that a subclass returns from initTitle. By default no config is returned, so the
 * views are found but left as the layout defines them.
 */
package net.quatenex.szxy.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.android.R;

public class TitleBaseActivity extends BaseActivity
{

    protected Button returnButton;

    protected TextView titleView;

    protected Button rightButton;

    protected RelativeLayout frameHead;

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // The lookups must follow super.setContentView, because the views exist only once the
        // layout is inflated; a layout without these ids leaves the fields null.
        setupTitleBar();
    }
    
    protected void setupTitleBar()
    {
        returnButton = (Button) findViewById(R.id.returnBtn);
        titleView = (TextView) findViewById(R.id.title);
        rightButton = (Button) findViewById(R.id.rightBtn);
        frameHead = (RelativeLayout)findViewById(R.id.frameHead);
        
        TitleConfig config = initTitle();
        // A null or disabled config stops here, after the lookups but before any view is changed.
        if (config == null || !config.enabled)
        {
            return;
        }

        if (config.title != null)
        {
            titleView.setText(config.title);
        }
        
        // The return button is made visible only when a click handler is supplied.
        if (config.leftListener != null)
        {
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(config.leftListener);
        }
        // The right button is shown only when it has text; its listener is optional, so a labelled
        // button with no listener is shown but does nothing.
        if (config.rightTitle != null)
        {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(config.rightTitle);
            if (config.rightListener != null)
            {
                rightButton.setOnClickListener(config.rightListener);
            }
        }

    }
    
    /**
     * Subclasses override this to describe their title bar; it is called on every setContentView,
     * so it can run more than once.
     */
    protected TitleConfig initTitle()
    {
        return null;
    }
    /**
     * This is an inner, non-static class, so it can only be created with an enclosing activity,
     * such as inside initTitle.
     */
    public class TitleConfig{
        public boolean enabled = true;
        public String title = null;
        public View.OnClickListener leftListener = null;
        public String rightTitle = null;
        public View.OnClickListener rightListener = null;
        public TitleConfig(String title, View.OnClickListener leftListener, String rightTitle, View.OnClickListener rightListener)
        {
            super();
            this.title = title;
            this.leftListener = leftListener;
            this.rightTitle = rightTitle;
            this.rightListener = rightListener;
        }
        /**
         * Leaves the right-hand title null, so the right button keeps the layout's visibility.
         */
        public TitleConfig(String title, View.OnClickListener leftListener)
        {
            this(title, leftListener, null, null);
        }
    }
}
