/*
 * Keeps a raw signal string together with its filtered form. Construction stores the string and
 * the listener, then hands both straight to a SignalFilterTask. filteredArray starts as the shared
 * empty array and is package-visible, so other code in the package can replace it.
 */
package com.evrerel.signalinfo.util;

import com.chinamobile.ots.util.signalInfo.listeners.SignalListener;

import java.util.regex.Pattern;

/**
 * 信号过滤,原始信号的包装
 */
public class SignalArrayWrapper{
    /**
     * filteredArray为空数组
     */
    public static final String[] EMPTY_SIGNAL_ARRAY = new String[0];

    /**
     * 信号过滤表达式
     */
    static final Pattern INVALID_VALUE_PATTERN = Pattern.compile("-1\\b|-?99\\b|0x[\\d]+|-?[4-9][0-9]{3,}|-?[0-9]{4,}");
    /**
     * 信号飞表达式
     */
    static final Pattern WORD_PATTERN = Pattern.compile("\\s?[^- \\d]+", Pattern.CASE_INSENSITIVE);
    /**
     * 条件表达式
     */
    static final Pattern SPACE_PATTERN = Pattern.compile(" ");

    private static final String TAG = SignalArrayWrapper.class.getSimpleName();

    /**
     * RIL接口add Listener的方法回调
     */
    private SignalListener.UpdateSignal listener;
    String[] filteredArray = EMPTY_SIGNAL_ARRAY;
    private String rawData;

    /**
     * 新建信号管理实例,制定信号回调参数
     * @param rawString
     * @param listener
     */
    public SignalArrayWrapper(String rawString, SignalListener.UpdateSignal listener) {
        rawData = rawString;
        this.listener = listener;

        // listener must be assigned before this call, because filterSignals passes this.listener
        // to the task.
        filterSignals(rawString);
    }

    /**
     * 原始信号过滤
     * @param rawString
     */
    public final void filterSignals(String rawString) {
        new SignalFilterTask(this).execute(rawString, this.listener);
    }

    /**
     * 除去接收到的信号以及过滤的信号
     * @return 返回信息数组
     */
    public String[] getFilteredArray() {
        // Returns a copy so callers cannot change filteredArray; until it is replaced, this yields
        // a new empty array.
        return java.util.Arrays.copyOf(filteredArray, filteredArray.length);
    }

    public String getRawData() {
        return rawData;
    }

}
