/*
 * Shows a bonus message from another user in a dialog: the sender's name as colored HTML, the
 * message text, and one of two actions, chosen by whether the bonus was already taken. The
 * constructor stores the message and user, and onCreate inflates the layout and calls initViews,
 * which binds the views and picks the branch. Both actions open WebViewActivity on a URL built
 * from the base URL read from LoginUserStore. The context must be an Activity, because it is cast
 * and later used to start activities and set transitions.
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
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.message.MpGroupMessageDto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.util.ToastHelper;

public class BlessBonusDialog extends Dialog {
	
	private ImageView closeImage;

	private ImageView headIconImage;

	private TextView nameView;

	private TextView msgView;

	private Button gotoButton;

	private TextView hasGetView;

	/**
	 * Comes from casting the constructor's context, so a non-Activity context throws
	 * ClassCastException when the dialog is constructed.
	 */
	private final Activity activity;

	private MpGroupMessageDto bonusMessage;

	private LoginedUser loginUser;

	private String baseUrl = "";
	
	public BlessBonusDialog(final Context context, final int theme, final MpGroupMessageDto bonusMessage
			, LoginedUser loginUser){
		super(context, theme);
		this.activity = (Activity) context;
		this.bonusMessage = bonusMessage;
		this.loginUser = loginUser;
	}
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bless_bonus_dialog);
        
        initViews();
    }

    private void initViews() {
    	closeImage = (ImageView) findViewById(R.id.closeBtn);
    	headIconImage = (ImageView) findViewById(R.id.headIconImg);
    	nameView = (TextView) findViewById(R.id.nameText);
    	msgView = (TextView) findViewById(R.id.msgContent);
    	gotoButton = (Button) findViewById(R.id.gotoBtn);
    	hasGetView = (TextView) findViewById(R.id.hasGetText);
    	
    	closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BlessBonusDialog.this.dismiss();
			}
		});
    	
    	// The avatar is always the default drawable here; nothing from the message sets the image.
    	headIconImage.setImageResource(R.drawable.icon_touxiang_default);
    	
    	TextViewHtmlUtils.setTextByHtml(nameView, "<font color='#fffacb'>来自</font><font color='#ffe54b'>" + bonusMessage.getFromUserName()
    			+ "</font><font color='#fffacb'>的祝福</font>");
    	msgView.setText(bonusMessage.getContent());
    	// Read once while the views are built, so click handlers use this value even if
    	// LoginUserStore changes later.
    	baseUrl = LoginUserStore.getWebsiteUrl();
    	// Already taken: the claim button is hidden and the "has got" text becomes the clickable
    	// entry to the activity area. Otherwise the claim button is shown and the text is hidden.
    	if(bonusMessage.isHasGetBonus()){
    		gotoButton.setVisibility(View.GONE);
    		hasGetView.setVisibility(View.VISIBLE);
    		
    		hasGetView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent();
    		        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    		        intent.setClass(activity, WebViewActivity.class);
    		        intent.putExtra("titileName", "教师节活动专区");
    		        
    		        // With base "B" and account id 7 this gives
    		        // "B/activityAreaMsg.htm?accountId=7&state=2&token=", where the token
    		        // parameter is left empty.
    		        String url = baseUrl + "/activityAreaMsg.htm?accountId="+loginUser.getAccountId()+"&state=2&token=";
    		        intent.putExtra("webUrl", url);
    		        intent.putExtra("moduleType", ModuleType.TEACHER_ACTION.toString());
    		        
    		        activity.startActivity(intent);
    				// overridePendingTransition has to come right after startActivity for the
    				// animation to apply to that transition.
    				BlessBonusDialog.this.activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

    				BlessBonusDialog.this.dismiss();
    			}
    		});
    	}else{
    		gotoButton.setVisibility(View.VISIBLE);
    		hasGetView.setVisibility(View.GONE);
    		gotoButton.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Only a user with a non-empty phone reaches the lottery page; otherwise a
    				// toast is shown. The dialog is dismissed in both cases.
    				if(!Validators.isEmpty(loginUser.getPhone())){
    					Intent intent = new Intent();
    					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    					intent.setClass(activity, WebViewActivity.class);
    					intent.putExtra("titileName", "教师节活动专区");
    					
    					// With message id 5 and account id 7 this gives
    					// "B/lotteryWinTelFee.htm?msg_id=5&user_id=7&token=".
    					String url = baseUrl + "/lotteryWinTelFee.htm?msg_id=" + 
    							bonusMessage.getId() + "&user_id=" + loginUser.getAccountId() + "&token=";
    					intent.putExtra("webUrl", url);
    					intent.putExtra("moduleType", ModuleType.TEACHER_ACTION.toString());
    					
    					activity.startActivity(intent);
    					BlessBonusDialog.this.activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    				}else{
    					ToastHelper.show(activity, "维护好号码后才能抽奖喔");
    				}
    				BlessBonusDialog.this.dismiss();
    			}
    		});
    	}
    }
}
