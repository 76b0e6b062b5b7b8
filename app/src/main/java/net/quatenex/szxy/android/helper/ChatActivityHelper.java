/*
 * Sets a chat voice bubble's width from the clip length by mapping the length to one of ten
 * dimension resources.
 */
package net.quatenex.szxy.android.helper;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import net.quatenex.szxy.android.R;

public abstract class ChatActivityHelper {

	/**
	 * 修正语音气泡的宽度
	 * @param context 上下文
	 * @param view 当前的视图
	 * @param voicelength 语音时间
	 */
	@SuppressWarnings("ResourceType")
	public static void fixVoiceLayoutWidth(Context context, View view, int voicelength){
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.r1);
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) rl.getLayoutParams();
		
	    // Lengths 0 and 1 share the shortest width and 2 to 9 map one-to-one. Any other value,
	    // negative or 10 and above, gets the widest; for example, 25 selects voice_length_10.
	    int dieresId = R.dimen.voice_length_10;
	    switch (voicelength) {
			case 0:
			case 1:
				dieresId = R.dimen.voice_length_1;
				break;
			case 2:
				dieresId = R.dimen.voice_length_2;
				break;
			case 3:
				dieresId = R.dimen.voice_length_3;
				break;
			case 4:
				dieresId = R.dimen.voice_length_4;
				break;
			case 5:
				dieresId = R.dimen.voice_length_5;
				break;
			case 6:
				dieresId = R.dimen.voice_length_6;
				break;
			case 7:
				dieresId = R.dimen.voice_length_7;
				break;
			case 8:
				dieresId = R.dimen.voice_length_8;
				break;
			case 9:
				dieresId = R.dimen.voice_length_9;
				break;
			default:
				dieresId = R.dimen.voice_length_10;
				break;
		}
	    // getDimension yields pixels for the screen density, and the cast drops the fraction.
	    // Calling setLayoutParams makes the view lay out again with the new width.
	    l.width = (int)context.getResources().getDimension(dieresId);
		rl.setLayoutParams(l);
	}
}
