/*
 * Builds a title bar by inflating view_titlebar into this FrameLayout and wiring up a back view, a
 * title and subtitle, two menu text views, and two replaceable slot containers. initView reads
 * icons and texts from the styleable attributes, where -1 marks an absent resource, and applies
 * them through the same setters callers use later. Icon and text setters share state: each records
 * its value in a field so the other can decide whether to add the 6dp gap between text and icon.
 * Clicks go to one TitleBarListener, and touch listeners tint menu text while it is pressed.
 */
package com.obbelix.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.common.utils.DensityUtils;
import com.obbelix.common.utils.StringUtil;
import com.obbelix.sdk.R;

/**
 * Title bar with a back view, a title and optional subtitle, two menu views, and replaceable
 * custom and center slots. Its icons and texts come from the ObbelixTitleBarView styleable
 * attributes.
 */
public class ObbelixTitleBarView extends FrameLayout implements View.OnClickListener {

    private FrameLayout customLayout;
    private CharSequence titleText;
    /**
     * Package-private so that the nested touch listeners can reach them.
     */
    TextView menuView, menu2View;
    /**
     * The last texts given; the icon setters read them to decide the icon padding.
     */
    private CharSequence menuText, menuText2, backText;
    private TextView backView, titleView, subTitleView;
    private TitleBarListener listener;
    private RelativeLayout rootLayout;
    private View customView, bottomLine;
    /**
     * The last icons given; the text setters read them for the same padding decision, and null
     * means no icon.
     */
    private Drawable menuIcon, menuIcon2, backIcon;
    /**
     * -1 means the attribute was absent.
     */
    private int backIconRes = -1;
    /**
     * 6dp converted to pixels in initView; it is the gap between text and icon.
     */
    private int iconPadding = 0;
    private boolean showBack;
    private FrameLayout centerLayout;
    /**
     * This colour pair serves both for disabled menus and for the pressed tint in
     * applyPressedColor.
     */
    private int enabledColor = 0;
    private int disabledColor = 0;
    private Context context;


    /**
     * All three constructors go through initView; without an AttributeSet, every attribute takes
     * its default.
     */
    public ObbelixTitleBarView(Context context) {
        super(context);
        initView(context, null);
    }

    public ObbelixTitleBarView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context, attr);
    }

    public ObbelixTitleBarView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initView(context, attr);
    }

    public void setObbelixTitleBarListener(TitleBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        super.dispatchWindowVisibilityChanged(visibility);
    }

    @SuppressLint("ResourceAsColor")
    private void initView(Context context, AttributeSet attr) {
        this.context = context;
        // Everything is read before recycle(), because the TypedArray must not be used after it.
        TypedArray att = context.obtainStyledAttributes(attr, R.styleable.ObbelixTitleBarView);
        backIconRes = att.getResourceId(R.styleable.ObbelixTitleBarView_backIconRes, -1);
        int menuRes = att.getResourceId(R.styleable.ObbelixTitleBarView_menuIconRes, -1);
        int menuRes2 = att.getResourceId(R.styleable.ObbelixTitleBarView_menuIconRes2, -1);
        titleText = att.getText(R.styleable.ObbelixTitleBarView_titleText);
        menuText = att.getText(R.styleable.ObbelixTitleBarView_menuText);
        menuText2 = att.getText(R.styleable.ObbelixTitleBarView_menuText2);
        att.recycle();

        enabledColor = ContextCompat.getColor(getContext(), R.color.te_text_nav);
        disabledColor = ContextCompat.getColor(getContext(), R.color.button_bg_unanble_1);
        setId(R.id.skin_obbelix_titlebar);
        // Inflating with this view as the parent attaches the layout's views as children, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_titlebar, this);
        rootLayout = (RelativeLayout) findViewById(R.id.skin_titlebar_root);
        bottomLine = findViewById(R.id.skin_titlebar_buttom_line);
        centerLayout = (FrameLayout) findViewById(R.id.custom_center_layout);
        customLayout = (FrameLayout) findViewById(R.id.custom_layout);

        backView = (TextView) findViewById(R.id.skin_titlebar_back);
        // The back view is optional in this step; a layout without it skips the wiring here.
        if (backView != null) {
            backView.setOnClickListener(this);
            if (backIconRes != -1) {
                backView.setCompoundDrawablesWithIntrinsicBounds(0, 0, backIconRes, 0);
            }
        }

        iconPadding = DensityUtils.dip2px(this.context, 6f);
        menuView = (TextView) findViewById(R.id.skin_titlebar_menu);
        menu2View = (TextView) findViewById(R.id.skin_titlebar_menu2);
        menuView.setOnClickListener(this);
        menu2View.setOnClickListener(this);
        // Each menu gets its own touch listener so that only the touched view is tinted.
        menuView.setOnTouchListener(new MenuTouchListener(this));
        menu2View.setOnTouchListener(new Menu2TouchListener(this));
        // Ids of -1 are ignored. The text fields were already filled from the attributes, so
        // setMenuIcon picks the right padding, and setMenuText then shows the text and makes the
        // view visible.
        setMenuIcon(menuRes);
        setMenuIcon2(menuRes2);
        if (menuText != null) {
            setMenuText(menuText);
        }
        if (menuText2 != null) {
            setMenuText2(menuText2);
        }

        titleView = (TextView) findViewById(R.id.skin_titlebar_title);
        if (titleView != null && titleText != null) {
            titleView.setText(titleText);
        }
        subTitleView = (TextView) findViewById(R.id.titlebar_sub_title);
        // showBack has no initializer and nothing can set it before the constructor returns, so
        // a back icon is always applied here: the one from layout XML if set, else the default.
        if (!showBack) {
            setBackIcon(getResources().getDrawable(backIconRes != -1 ? backIconRes : R.mipmap.skin_comm_back));
        }
    }


    public void setIsShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    /**
     * A non-null icon is drawn to the right of the text at 14sp with the view shown, and the 6dp
     * gap is added only when backText is non-empty. A null icon is removed, the text returns to
     * 17sp, and the view is hidden when it has no text.
     */
    public void setBackIcon(Drawable icon) {
        if (icon != null) {
            backView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (backText != null && !"".equals(backText)) {
                backView.setCompoundDrawablePadding(iconPadding);
            } else {
                backView.setCompoundDrawablePadding(0);
            }
            backView.setTextSize(14);
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            backView.setTextSize(17);
            backView.setVisibility(StringUtil.isEmpty(backView.getText().toString()) ? View.GONE : View.VISIBLE);
        }
        this.backIcon = icon;
    }

    /**
     * Always makes the back view visible, even for null text; the gap is added only when there is
     * both text and an icon.
     */
    public void setBackText(CharSequence text) {
        backText = text;
        backView.setText(text);
        if (backText != null && !"".equals(backText) && backIcon != null) {
            backView.setCompoundDrawablePadding(iconPadding);
        } else {
            backView.setCompoundDrawablePadding(0);
        }
        backView.setVisibility(View.VISIBLE);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Ignores -1 so that an absent attribute leaves the menu unchanged.
     */
    public void setMenuIcon(int resId) {
        if (resId != -1) {
            setMenuIcon(getResources().getDrawable(resId));
        }
    }

    public void setMenuIcon2(int resId) {
        if (resId != -1) {
            setMenuIcon2(getResources().getDrawable(resId));
        }
    }

    /**
     * Same rules as setBackIcon, applied to the first menu and menuText.
     */
    public void setMenuIcon(Drawable icon) {
        if (icon != null) {
            menuView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (menuText != null && !"".equals(menuText)) {
                menuView.setCompoundDrawablePadding(iconPadding);
            } else {
                menuView.setCompoundDrawablePadding(0);
            }
            menuView.setTextSize(14);
            menuView.setVisibility(View.VISIBLE);
        } else {
            menuView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            menuView.setTextSize(17);
            menuView.setVisibility(StringUtil.isEmpty(menuView.getText().toString()) ? View.GONE : View.VISIBLE);
        }
        this.menuIcon = icon;
    }

    /**
     * Uses the same icon, padding and size handling as setMenuIcon but leaves visibility alone, so
     * a hidden menu stays hidden.
     */
    public void setMenuIconTheme(Drawable icon) {
        if (icon != null) {
            menuView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (menuText != null && !"".equals(menuText)) {
                menuView.setCompoundDrawablePadding(iconPadding);
            } else {
                menuView.setCompoundDrawablePadding(0);
            }
            menuView.setTextSize(14);
        } else {
            menuView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            menuView.setTextSize(17);
        }
        this.menuIcon = icon;
    }

    /**
     * Mirrors setMenuIcon for the second menu, using menuText2.
     */
    public void setMenuIcon2(Drawable icon) {
        if (icon != null) {
            menu2View.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (menuText2 != null && !"".equals(menuText2)) {
                menu2View.setCompoundDrawablePadding(iconPadding);
            } else {
                menu2View.setCompoundDrawablePadding(0);
            }
            menu2View.setTextSize(14);
            menu2View.setVisibility(View.VISIBLE);
        } else {
            menu2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            menu2View.setTextSize(17);
            menu2View.setVisibility(StringUtil.isEmpty(menu2View.getText().toString()) ? View.GONE : View.VISIBLE);
        }
        this.menuIcon2 = icon;
    }

    /**
     * Mirrors setMenuIconTheme for the second menu; visibility is not changed.
     */
    public void setMenuIcon2Theme(Drawable icon) {
        if (icon != null) {
            menu2View.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (menuText2 != null && !"".equals(menuText2)) {
                menu2View.setCompoundDrawablePadding(iconPadding);
            } else {
                menu2View.setCompoundDrawablePadding(0);
            }
            menu2View.setTextSize(14);
        } else {
            menu2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            menu2View.setTextSize(17);
        }
        this.menuIcon2 = icon;
    }

    /**
     * Always makes the menu visible, even for null or empty text; the gap is added only when there
     * is both text and an icon.
     */
    public void setMenuText(CharSequence text) {
        menuText = text;
        menuView.setText(text);
        if (menuText != null && !"".equals(menuText) && menuIcon != null) {
            menuView.setCompoundDrawablePadding(iconPadding);
        } else {
            menuView.setCompoundDrawablePadding(0);
        }
        menuView.setVisibility(View.VISIBLE);
    }

    public void setMenuTextColor(int color) {
        menuView.setTextColor(color);
    }

    public void setMenuText2(CharSequence text) {
        menuText2 = text;
        menu2View.setText(text);
        if (menuText2 != null && !"".equals(menuText2) && menuIcon2 != null) {
            menu2View.setCompoundDrawablePadding(iconPadding);
        } else {
            menu2View.setCompoundDrawablePadding(0);
        }
        menu2View.setVisibility(View.VISIBLE);
    }

    public void setMenuVisible(int visible) {
        menuView.setVisibility(visible);
    }

    public void setMenu2Visible(int visible) {
        menu2View.setVisibility(visible);
    }

    /**
     * A disabled menu also skips the press tint, because applyPressedColor returns early for it.
     */
    public void setMenuEnabled(boolean enabled) {
        menuView.setEnabled(enabled);
        menuView.setTextColor(enabled ? enabledColor : disabledColor);
    }

    public void setMenu2Enabled(boolean enabled) {
        menu2View.setEnabled(enabled);
        menu2View.setTextColor(enabled ? enabledColor : disabledColor);
    }

    public void setMenuSelected(boolean selected) {
        menuView.setSelected(selected);
    }

    public void setMenu2Selected(boolean selected) {
        menu2View.setSelected(selected);
    }

    /**
     * Null text is ignored, so the previous title stays.
     */
    public void setTitleBarText(String text) {
        if (titleView != null && text != null) {
            titleView.setText(text);
        }
    }

    public void setButtomLineVisibility(int visibility) {
        findViewById(R.id.skin_titlebar_buttom_line).setVisibility(visibility);
    }

    /**
     * Dispatches by view id; with no listener set, clicks are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skin_titlebar_back) {
            if (listener != null) {
                listener.backListener(v);
            }
        } else if (v.getId() == R.id.skin_titlebar_menu) {
            if (listener != null) {
                listener.menuListener(v);
            }
        } else if (v.getId() == R.id.skin_titlebar_menu2) {
            if (listener != null) {
                listener.menu2Listener(v);
            }
        }
    }

    public void setCustomView(View view) {
        addToCustomLayout(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Keeps at most one child by removing any existing one first; if the container is absent,
     * nothing is added and customView is left unchanged.
     */
    public void addToCustomLayout(View view, FrameLayout.LayoutParams params) {
        if (customLayout != null) {
            if (customLayout.getChildCount() > 0) {
                customLayout.removeAllViews();
            }
            customLayout.addView(view, params);
            customView = view;
        }
    }

    /**
     * Same replacement rule for the centre slot, whose view is not tracked; it is seen only after
     * showCenterLayout.
     */
    public void addToCenterLayout(View view, FrameLayout.LayoutParams params) {
        if (centerLayout != null) {
            if (centerLayout.getChildCount() > 0) {
                centerLayout.removeAllViews();
            }
            centerLayout.addView(view, params);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden view keeps its space in the layout.
     */
    public void showCenterLayout() {
        centerLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);
    }

    public void showTitleLayout() {
        centerLayout.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Overrides View.getRootView, so calling it on this bar returns the inner RelativeLayout
     * rather than the top of the view hierarchy.
     */
    @Override
    public View getRootView() {
        return rootLayout;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public View getCustomView() {
        return customView;
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * 点击事件监听接口
     */
    public interface TitleBarListener {
        void backListener(View v);

        void menuListener(View v);

        void menu2Listener(View v);
    }

    /**
     * When the subtitle is empty by StringUtil's test, it is hidden and the title grows to 20sp;
     * otherwise the title shrinks to 16sp to make room.
     */
    public void setSubTitle(String subTitle) {
        if (StringUtil.isEmpty(subTitle)) {
            subTitleView.setVisibility(View.GONE);
            titleView.setTextSize(20);
        } else {
            titleView.setTextSize(16);
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        }
    }


    /**
     * 按下时菜单文字变为不可用色，抬起恢复
     */
    static class MenuTouchListener implements View.OnTouchListener {
        private final ObbelixTitleBarView bar;

        MenuTouchListener(ObbelixTitleBarView bar) {
            this.bar = bar;
        }

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            bar.applyPressedColor(bar.menuView, event);
            // Returning false lets the click listener still receive the tap.
            return false;
        }
    }

    /**
     * Applies the same press tint to the second menu.
     */
    static class Menu2TouchListener implements View.OnTouchListener {
        private final ObbelixTitleBarView bar;

        Menu2TouchListener(ObbelixTitleBarView bar) {
            this.bar = bar;
        }

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            bar.applyPressedColor(bar.menu2View, event);
            return false;
        }
    }

    /**
     * Tints on ACTION_DOWN with disabledColor and restores enabledColor on UP or CANCEL, while
     * other actions such as MOVE leave the colour as it is. The restore always uses enabledColor,
     * so a colour set with setMenuTextColor is replaced after the first press.
     */
    final void applyPressedColor(TextView view, android.view.MotionEvent event) {
        if (!view.isEnabled()) {
            return;
        }
        int action = event.getAction();
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            view.setTextColor(disabledColor);
        } else if (action == android.view.MotionEvent.ACTION_UP
                || action == android.view.MotionEvent.ACTION_CANCEL) {
            view.setTextColor(enabledColor);
        }
    }
}
