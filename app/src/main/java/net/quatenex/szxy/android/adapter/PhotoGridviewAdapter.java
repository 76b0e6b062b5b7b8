/*
 * Shows one thumbnail per URL in picUrls and inflates a new cell on each call. The loader used
 * depends on classPhoto. Tapping a thumbnail opens ViewImageActivity with the whole URL array and
 * the tapped index.
 */
package net.quatenex.szxy.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.android.entity.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.ImageLoaderUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 照片gridview适配器
 */
public class PhotoGridviewAdapter extends BaseAdapter {

	private Context context;
	private String[] picUrls;
	private ClassPhoto classPhoto;
	private LoginedUser loginedUser;

	public PhotoGridviewAdapter(Context context, String[] picUrls, ClassPhoto classPhoto, LoginedUser loginedUser) {
		this.context = context;
		this.picUrls = picUrls;
		this.classPhoto = classPhoto;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		// picUrls must be non-null, since its length is read directly.
		return picUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(context).inflate(R.layout.photo_gridview_item, null);

		ImageView photoImage = (ImageView) view.findViewById(R.id.photoImage);

		// The test reads classPhoto, not the position, so every cell uses the same loader: a
		// non-empty local URL selects ImageLoaderUtils.display, while a null or empty one selects
		// displayLimit100dp.
		if (!StringUtils.isEmpty(classPhoto.getLocalUrl())) {

			ImageLoaderUtils.display(photoImage, picUrls[position]);
			Log.d("picUrls", picUrls[position]);

		} else {
			AnBitmapUtilsFace.displayLimit100dp(photoImage, picUrls[position]);
			Log.d("picUrlsWeb", picUrls[position]);
		}
		photoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ViewImageActivity.class);
				intent.setFlags(262144);
				// These extra keys must match the ones ViewImageActivity reads. The full array is
				// sent together with image_index, so the viewer can start at the tapped photo.
				intent.putExtra("image_urls", picUrls);
				intent.putExtra("param.logined_user", loginedUser);
				intent.putExtra("image_index", position);
				intent.putExtra("param.loadtype", 3);
				context.startActivity(intent);
			}
		});

		return view;
	}

}
