/*
 * Fills a grid with one thumbnail per image path of a single share, shown through
 * AnBitmapUtilsFace at a 100dp limit. Tapping any thumbnail opens ClassMsgDetailActivity for the
 * whole share, tagged "from_personal_share". The one-argument constructor leaves imagePaths and
 * the share unset, so an adapter built that way reports zero items.
 */
package net.quatenex.szxy.android.adapter.classShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.classShare.ClassMsgDetailActivity;
import net.quatenex.szxy.android.adapter.MBaseAdapter;
import net.quatenex.szxy.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.view.imageview.AdaptImageView;

public class PersonalMsgGridImageAdapter extends MBaseAdapter {
	private String[] imagePaths;
	private final Activity context;
	private ShareContentDto shareContentDto;

	public PersonalMsgGridImageAdapter(Activity context) {
		this.context = context;
	}

	public PersonalMsgGridImageAdapter(Activity context, String[] imagePaths,
			ShareContentDto shareContentDto) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.shareContentDto = shareContentDto;
	}

	public int getCount() {
		// Reports one cell per path unless Validators.isEmpty deems the array empty, in which case
		// the grid is blank.
		return (!Validators.isEmpty(imagePaths)) ? imagePaths.length : 0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// Inflates a fresh cell on every call, ignoring the recycled view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.personal_share_item, null);
		final AdaptImageView image = (AdaptImageView) view
				.findViewById(R.id.shareImage);
		AnBitmapUtilsFace.displayLimit100dp(image, imagePaths[position]);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				Bundle bundle = new Bundle();
				// Every cell sends the same share, whichever image was tapped.
				bundle.putSerializable("shareContentDto", shareContentDto);
				intent.putExtra("fromWhere",
						"from_personal_share");
				intent.putExtras(bundle);
				intent.setClass(context, ClassMsgDetailActivity.class);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});
		return view;
	}
}
