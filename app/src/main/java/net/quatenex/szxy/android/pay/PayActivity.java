package net.quatenex.szxy.android.pay;

import net.quatenex.szxy.android.activity.BaseActivity;

/**
 * 在线支付
 */
public class PayActivity extends BaseActivity {

}
