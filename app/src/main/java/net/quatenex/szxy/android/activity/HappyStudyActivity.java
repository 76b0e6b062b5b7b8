/*
 * Shows an activity-introduction screen with one image and one extra button, both chosen by
 * whether the logged-in user is a parent or a teacher. onCreate sets the layout and initializes
 * the shared ImageLoader. initWidget then sets up the title bar, picks a drawable URI and display
 * options by role, and passes both to the loader. Parents also get a button that opens
 * SendBlessActivity.
 */
package net.quatenex.szxy.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.action.SendBlessActivity;

/**
 * 幸福成长展示引导页面
 */
public class HappyStudyActivity extends TitleBaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.gotoBlessBtn)
    private Button gotoBlessBtn;

    @InjectView(R.id.commImg)
    private ImageView commImg;

    private String uri;

    DisplayImageOptions options;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_image);
        // The loader singleton gets default settings here, before initWidget, because initWidget
        // ends by calling displayImage on it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .build();
        ImageLoader.getInstance().init(config);
        initWidget();
    }
    
    private void initWidget() {
    	// 头部标题
        rightBtn.setVisibility(View.GONE);
        title.setText("活动说明");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        // The role decides the image and the button. A parent sees the parent introduction and the
        // bless button, and a teacher sees the teacher introduction with the button removed. For
        // any other user, uri and options are still null when displayImage runs.
        if(getLoginedUser().isParent()) {
        	uri = ImageDownloader.Scheme.DRAWABLE.wrap("R.drawable.introduce_parent");
        	// Placeholder drawables cover the loading and empty-URI cases, and a failed load falls
        	// back to the same introduction drawable. RGB_565 uses two bytes per pixel instead of
        	// ARGB_8888's four, and EXACTLY_STRETCHED scales the bitmap exactly to the view's
        	// target size.
        	options = new DisplayImageOptions.Builder()
	                .showImageOnLoading(R.drawable.app_czbs2)
	                .showImageForEmptyUri(R.drawable.app_czbs1)
	                .showImageOnFail(R.drawable.introduce_parent)
	                .cacheInMemory(true)
	                .cacheOnDisc(true)
	                .considerExifParams(true)
	                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .resetViewBeforeLoading(true)
	                .build();
        	
        	gotoBlessBtn.setVisibility(View.VISIBLE);
        } else if(getLoginedUser().isTeacher()) {
        	uri = ImageDownloader.Scheme.DRAWABLE.wrap("R.drawable.introduce_teacher");
        	options = new DisplayImageOptions.Builder()
	                .showImageOnLoading(R.drawable.app_czbs2)
	                .showImageForEmptyUri(R.drawable.app_czbs1)
	                .showImageOnFail(R.drawable.introduce_teacher)
	                .cacheInMemory(true)
	                .cacheOnDisc(true)
	                .considerExifParams(true)
	                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .resetViewBeforeLoading(true)
	                .build();
        	
        	// GONE rather than INVISIBLE, so for teachers the button takes no layout space.
        	gotoBlessBtn.setVisibility(View.GONE);
        }
        
        gotoBlessBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
                // FLAG_ACTIVITY_NO_USER_ACTION stops this launch from triggering onUserLeaveHint
                // on the current activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(HappyStudyActivity.this, SendBlessActivity.class);
                startActivity(intent);
                // Must follow startActivity so that this transition slides the new screen in from
                // the right.
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
        
        ImageLoader.getInstance().displayImage(uri, commImg, options);
    }
   
}
