/*
 * A countdown label. setTimes loads day, hour, minute and second from a four-element array, and
 * posting the view (it is its own Runnable) starts it. Each run subtracts one second, shows the
 * time and schedules itself again after 1000 ms until every field is zero.
 */
package net.quatenex.szxy.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时TextView，times为{天, 时, 分, 秒}，run后每秒减一并刷新显示
 */
public class TimeTextView extends TextView implements Runnable {

	private long day, hour, minute, second;
	private boolean running = false;

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTimes(long[] times) {
		// The array needs at least four entries, or an ArrayIndexOutOfBoundsException is thrown.
		day = times[0];
		hour = times[1];
		minute = times[2];
		second = times[3];
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		running = true;
		// The decrement comes before setText, so the first tick already shows one second less than
		// was set.
		countDown();
		setText(day + "天" + hour + "时" + minute + "分" + second + "秒");
		if (day == 0 && hour == 0 && minute == 0 && second == 0) {
			running = false;
			return;
		}
		postDelayed(this, 1000);
	}

	private void countDown() {
		// Borrows from the next larger unit. For example, 0 days 1 hour 0 min 0 s becomes
		// 0天0时59分59秒.
		second--;
		if (second < 0) {
			minute--;
			second = 59;
			if (minute < 0) {
				hour--;
				minute = 59;
				if (hour < 0) {
					day--;
					hour = 23;
					if (day < 0) {
						// Going below zero days clamps every field to zero, so the run that
						// follows stops.
						day = hour = minute = second = 0;
					}
				}
			}
		}
	}
}
