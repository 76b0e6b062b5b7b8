package com.obbelix.common.activity;

/**
 * 带标题栏的页面基类（布局中包含 skin_obbelix_titlebar）
 */
public class BaseTitleBarActivity extends BaseActivity {
}
