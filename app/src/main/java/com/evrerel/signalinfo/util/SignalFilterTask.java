/*
 * Cleans a raw signal string off the main thread. It strips WORD_PATTERN matches, splits on
 * SPACE_PATTERN and marks empty or INVALID_VALUE_PATTERN tokens as "N/A". On the main thread the
 * result is stored in the wrapper and, if a listener was passed, handed to its setData.
 */
package com.evrerel.signalinfo.util;

import android.os.AsyncTask;

import com.chinamobile.ots.util.signalInfo.listeners.SignalListener;

/**
 * 原始信号串的过滤任务：去掉文字，按空格拆分，无效值记为"N/A"，
 * 结果存入包装对象后回调setData
 */
public class SignalFilterTask extends AsyncTask<Object, Void, String[]> {

    private final SignalArrayWrapper wrapper;

    private SignalListener.UpdateSignal listener;

    public SignalFilterTask(SignalArrayWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    protected String[] doInBackground(Object... params) {
        // params[0] must be the raw String, and an optional params[1] supplies the listener that
        // onPostExecute uses.
        String rawString = (String) params[0];
        if (params.length > 1) {
            listener = (SignalListener.UpdateSignal) params[1];
        }
        // Input rejected here, or empty once stripped, yields the shared EMPTY_SIGNAL_ARRAY.
        if (StringUtils.isNullOrEmpty(rawString)) {
            return SignalArrayWrapper.EMPTY_SIGNAL_ARRAY;
        }
        String cleaned = SignalArrayWrapper.WORD_PATTERN.matcher(rawString).replaceAll("").trim();
        if (cleaned.length() == 0) {
            return SignalArrayWrapper.EMPTY_SIGNAL_ARRAY;
        }
        String[] values = SignalArrayWrapper.SPACE_PATTERN.split(cleaned);
        for (int i = 0; i < values.length; i++) {
            if (values[i].length() == 0 || SignalArrayWrapper.INVALID_VALUE_PATTERN.matcher(values[i]).matches()) {
                values[i] = "N/A";
            }
        }
        return values;
    }

    @Override
    protected void onPostExecute(String[] result) {
        wrapper.filteredArray = result;
        if (listener != null) {
            listener.setData(wrapper);
        }
    }
}
