/*
 * Checks how AbstractTask dispatches a Result. A successful result goes to the success callback,
 * an unsuccessful one to the fail callback, and null to the result-null callback. The test calls
 * onPostExecute directly, and also runs execute so the callback is delivered on the main looper.
 * Without a fail callback, the failure message appears as a toast only when the task was built
 * with showDialog true.
 */
package com.selmelia.andframe.bigapple.asynctask;

import net.quatenex.szxy.android.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * AbstractTask routes its result to the success, fail or result-null callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractTaskTest extends AppTestCase {

    /** Task whose request returns a fixed result. */
    private static class FixedTask extends AbstractTask<String> {
        /**
         * The value doHttpRequest hands back, null in the tests that never run the request.
         */
        private final Result<String> result;

        FixedTask(Context context, boolean showDialog, Result<String> result) {
            // showDialog is passed to AbstractTask, which decides whether a failure is toasted.
            super(context, showDialog);
            this.result = result;
        }

        @Override
        protected Result<String> doHttpRequest(Object... params) {
            return result;
        }
    }

    /** Records which callback ran and with what. */
    private static FixedTask recordingTask(Result<String> result, final List<String> calls) {
        // showDialog is false, so no toast mixes into the callback checks.
        FixedTask task = new FixedTask(RuntimeEnvironment.getApplication(), false, result);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
            @Override
            public void successCallback(Result<String> r) {
                // Each callback adds one entry to the shared list, so the list shows both which
                // callback ran and in what order.
                calls.add("success:" + r.getValue());
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
            @Override
            public void failCallback(Result<String> r) {
                calls.add("fail:" + r.getMessage());
            }
        });
        task.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
            @Override
            public void resultNullCallback() {
                calls.add("null");
            }
        });
        return task;
    }

    @Test
    public void onPostExecuteCallsTheCallbackMatchingTheResult() {
        List<String> calls = new ArrayList<String>();

        // The three-argument Result is a success carrying "value"; the two-argument one is a
        // failure with only a message.
        recordingTask(null, calls).onPostExecute(new Result<String>(true, "ok", "value"));
        recordingTask(null, calls).onPostExecute(new Result<String>(false, "wrong password"));
        recordingTask(null, calls).onPostExecute(null);

        // One entry per call, each from the matching callback only.
        assertEquals("[success:value, fail:wrong password, null]", calls.toString());
    }

    @Test
    public void executeRunsTheRequestInBackgroundAndCallsBackOnTheMainThread() throws Exception {
        List<String> calls = new ArrayList<String>();
        FixedTask task = recordingTask(new Result<String>(true, "", "loaded"), calls);

        // doHttpRequest runs off the main thread.
        task.execute("param");
        // Blocks until the background work is done; the callback is still queued on the main
        // looper.
        task.get();
        // Without idling the main looper, onPostExecute would not run yet and the list would be
        // empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[success:loaded]", calls.toString());
    }

    @Test
    public void failWithoutCallbackShowsTheMessageWhenTheDialogIsShown() {
        FixedTask quiet = new FixedTask(RuntimeEnvironment.getApplication(), false, null);
        // With no callbacks and showDialog false, a failure produces no toast.
        quiet.onPostExecute(new Result<String>(false, "quiet failure"));
        assertNull(ShadowToast.getLatestToast());

        FixedTask shown = new FixedTask(RuntimeEnvironment.getApplication(), true, null);
        // With showDialog true and no fail callback, the failure message itself is toasted.
        shown.onPostExecute(new Result<String>(false, "连接服务器失败"));
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
    }
}
