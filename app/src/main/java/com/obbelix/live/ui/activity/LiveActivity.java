/*
 * Forwards the activity lifecycle to the shared LiveViewSession singleton: creation with the
 * launch intent, key presses, activity results and destruction. The session decides whether a key
 * press is consumed; if it is not, the default handling runs.
 */
package com.obbelix.live.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obbelix.common.activity.BaseActivity;
import com.obbelix.live.ui.LiveViewSession;

/**
 * 答疑页：界面与流程都在 LiveViewSession 中
 */
public class LiveActivity extends BaseActivity {

    private LiveViewSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = LiveViewSession.getInstance();
        session.onActivityCreate(this, getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (session != null && session.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (session != null) {
            session.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (session != null) {
            // Detaching the session and then clearing the field makes the null checks above skip
            // any event that arrives after destruction.
            session.onActivityDetached();
            session = null;
        }
        super.onDestroy();
    }
}
