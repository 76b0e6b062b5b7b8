/*
 * Edits the new-message check interval, in minutes, with a seek bar inside the preference dialog.
 * Each bind reads the stored "new_msg_speed" value, with 2 as the default, through
 * PreferenceStore. Seek bar progress p stands for p+1 minutes. The value is written back each time
 * the user lets go of the thumb, so closing the dialog neither saves nor reverts anything.
 */
package net.quatenex.szxy.android.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.util.ToastHelper;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;

    private TextView textView;

    private int nowSpeed; // 检测时间.单位:分钟

    private PreferenceStore preferenceStore;

    /**
     * Supplied only through setContext and null until then. It is used for the PreferenceStore
     * lookup and for the toast.
     */
    private Context context;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // 分别获取seekBar和textView
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        textView = (TextView) view.findViewById(R.id.textView);
        // 加载seekBar
        seekBar.setOnSeekBarChangeListener(this);
        // 设置当前seekBar
        preferenceStore = PreferenceStore.getInstance(context);
        nowSpeed = (Integer) preferenceStore.get("new_msg_speed", 2, Types.INTEGER);
        // Offset by one because progress starts at 0: a stored 2 minutes puts the thumb at
        // progress 1.
        seekBar.setProgress(nowSpeed - 1);
        drawTextView();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // do nothing
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        nowSpeed = progress + 1;
        drawTextView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Falls back to the 2-minute default before saving when the interval is 0.
        if (nowSpeed == 0) {
            ToastHelper.showShortToast(context, "检测时间需大于0分钟,设置为默认时间2分钟。");
            nowSpeed = 2;
        }
        preferenceStore.put("new_msg_speed", nowSpeed, Types.INTEGER);
    }

    // 画文本信息
    private void drawTextView() {
        textView.setText("当前检测时间：" + nowSpeed + "分钟");
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
