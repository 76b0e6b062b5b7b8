/*
 * Shows a promotional image for a Column and turns a tap on that image into navigation that
 * depends on login state and on the column's third-party URL. A guest goes either to the login
 * screen or to a web page opened without a token. A logged-in user goes either to the client
 * activity list or to a web page opened with a token. Every path ends by dismissing the dialog,
 * and the close icon only dismisses it. The click handling is fixed once in initViews, so changing
 * login state while the dialog is open does not change where a tap leads.
 */
package net.quatenex.szxy.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.action.ClientAcListActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.helper.LoginUserStore;

public class FestivalDialog extends Dialog {
	private final Activity activity;
	private ImageView closeButton;
	private ImageView bgImage;
	private Button gotoButton;
	
	private Column column;

	public FestivalDialog(Context context, int theme, Column column) {
		super(context, theme);
		// The context must be an Activity, or this cast throws ClassCastException. The activity is
		// needed to start the target screens and to set their transition animations.
		activity = (Activity) context;
		this.column = column;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.festival_dialog);
		initViews();
	}

	private void initViews() {
		closeButton = (ImageView) findViewById(R.id.closeBtn);
		gotoButton = (Button) findViewById(R.id.gotoBtn);
		bgImage = (ImageView)findViewById(R.id.bgImg);
		// The goto button stays hidden, so the background image is the only tap target besides the
		// close icon.
		gotoButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ImageLoader.getInstance().displayImage(column.getImageUrl(), bgImage);
		// Guest branch. The return at its end keeps the logged-in listeners below from replacing
		// the one set here.
		if(!LoginUserStore.isLoggedIn(activity)){
			// For a guest, a URL that Validators reports empty, or one whose trimmed text contains
			// the clickPath marker, leads to login rather than to a page.
			if(Validators.isEmpty(column.getThirdPartUrl()) || column.getThirdPartUrl().trim().contains("clickPath=gotoClientAcListActivity")){
				
				bgImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(activity, LoginActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
						dismiss();
					}
				});
			}else{

				bgImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(activity, WebViewActivity.class);
						intent.putExtra("titileName", column.getName());
						// The web page is opened without a token because no user is logged in.
						intent.putExtra("isNeedToken", false);
						intent.putExtra("webUrl", column.getThirdPartUrl());
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
						dismiss();
					}
				});
			}
			
			return;
		}

		// Only null is checked here, so a logged-in user with an empty URL gets the web-view
		// branch with an empty webUrl. For example, "...?clickPath=gotoClientAcListActivity" opens
		// the activity list, and any other non-null URL opens the web view.
		if(column.getThirdPartUrl() != null && column.getThirdPartUrl().trim().contains("clickPath=gotoClientAcListActivity")){

			bgImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(activity, ClientAcListActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					dismiss();
				}
			});
			
		}else{
			bgImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(activity, WebViewActivity.class);
					intent.putExtra("titileName", column.getName());
					// Logged-in users get the page with isNeedToken true, unlike the guest path
					// above.
					intent.putExtra("isNeedToken", true);
					intent.putExtra("webUrl", column.getThirdPartUrl());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					dismiss();
				}
			});
			
		}
	}
}
