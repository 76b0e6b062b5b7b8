/*
 * Sets a voice bubble's width from the clip length in whole seconds by picking one of ten
 * dimension resources.
 */
package net.quatenex.szxy.android.helper;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import net.quatenex.szxy.android.R;

public abstract class VoiceBubbleHelper {

	/**
	 * 用来设置语音气泡的宽度
	 */
	public static void setVoiceBubbleWidth(Context context, View coverView, int voiceTimeLength) {

		// coverView must contain a view with id r1 whose layout params are
		// RelativeLayout.LayoutParams, because both casts depend on it.
		RelativeLayout r1 = (RelativeLayout) coverView.findViewById(R.id.r1);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) r1.getLayoutParams();
		int width;
		// Holds a resource id, not pixels. Lengths 0 and 1 share the smallest width, 2 to 9 map
		// one to one, and 10 or more, like negative lengths, use voice_length_10.
		switch (voiceTimeLength) {
		case 0:
		case 1:
			width = R.dimen.voice_length_1;
			break;
		case 2:
			width = R.dimen.voice_length_2;
			break;
		case 3:
			width = R.dimen.voice_length_3;
			break;
		case 4:
			width = R.dimen.voice_length_4;
			break;
		case 5:
			width = R.dimen.voice_length_5;
			break;
		case 6:
			width = R.dimen.voice_length_6;
			break;
		case 7:
			width = R.dimen.voice_length_7;
			break;
		case 8:
			width = R.dimen.voice_length_8;
			break;
		case 9:
			width = R.dimen.voice_length_9;
			break;
		default:
			width = R.dimen.voice_length_10;
			break;
		}

		// getDimension gives pixels for this screen, and the cast drops the fraction, e.g. 52.5
		// becomes 52.
		lp.width = (int) context.getResources().getDimension(width);
		r1.setLayoutParams(lp);
	}
}
