/*
 * Shows a grid of class photos from an array of URLs and opens a full-screen viewer on tap. The
 * loader is chosen once per photo set. An empty local URL on the ClassPhoto sends every cell
 * through ImageLoader2.display2, and any other value through ImageLoaderUtils.display. A tap
 * passes the whole URL array with the tapped index, so the viewer can start at that photo.
 */
package net.quatenex.szxy.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.entity.clazz.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.ImageLoaderUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 照片列表
 */
public class PhotoGridAdapter extends BaseAdapter {

	private final Context context;
	private final String[] photoUrls;
	private final ClassPhoto classPhoto;
	private final LoginedUser loginUser;

	public PhotoGridAdapter(Context context, String[] photoUrls, ClassPhoto classPhoto, LoginedUser loginUser) {
		this.context = context;
		this.photoUrls = photoUrls;
		this.classPhoto = classPhoto;
		this.loginUser = loginUser;
	}

	public int getCount() {
		return photoUrls.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View photoItem = null;
		// A fresh cell is inflated every time; convertView is not reused.
		photoItem = inflater.inflate(R.layout.photo_gridview_item, null);
		ImageView photoImage = (ImageView) photoItem.findViewById(R.id.photoImage);
		if (StringUtils.isEmpty(classPhoto.getLocalUrl())) {
			ImageLoader2.display2(photoImage, photoUrls[position]);
		} else {
			ImageLoaderUtils.display(photoImage, photoUrls[position]);
		}
		photoImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ViewImageActivity.class);
				// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user leaving
				// the current activity, so that activity's onUserLeaveHint is not called.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("image_urls", photoUrls);
				intent.putExtra("param.logined_user", loginUser);
				// position is final so each cell's listener captures its own index.
				intent.putExtra("image_index", position);
				intent.putExtra("param.loadtype", 3);
				context.startActivity(intent);
			}
		});
		return photoItem;
	}
}
