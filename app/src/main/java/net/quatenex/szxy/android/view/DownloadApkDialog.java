/*
 * Shows an app-update prompt built from the apk_update_dialog layout, filling the name, version,
 * update time and release notes from strings given to the constructor and wiring the two buttons
 * to click listeners supplied by the caller. Views are looked up and filled only in onCreate,
 * which Android runs when the dialog is first shown, so the texts and both listeners must be in
 * place before show().
 */
package net.quatenex.szxy.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.android.R;

public class DownloadApkDialog extends Dialog {
	private Button update,cancel;
	
	private ImageView appImage;
	private TextView appName, appVersion, appUpdateTime,versionIntroduce;
	
	private Context context;
	View.OnClickListener onCancelClickListener,onPositiveClickListener;
	
	String appNameText,appVersionText,appUpdateTimeText,versionIntroduceText;
	
	/**
	 * Leaves all four texts null, so the text views get no content; only the listeners can still
	 * be supplied.
	 */
	public DownloadApkDialog(Context ctx) {
        super(ctx);
        context=ctx;
    }
	
	public DownloadApkDialog(Context context, int theme,String appNameText,String appVersionText,String appUpdateTime,String versionIntroduceText) {
        super(context, theme);
        this.context=context;
        this.appNameText=appNameText;
        this.appVersionText=appVersionText;
        this.appUpdateTimeText=appUpdateTime;
        this.versionIntroduceText=versionIntroduceText;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apk_update_dialog);        
        initWidegt();
    }
	
	/**
	 * Runs once, from onCreate. Each button receives the listener held at this moment, so calling
	 * a setter afterwards changes the field but not the button. A null listener leaves that button
	 * without a click handler.
	 */
	private void initWidegt(){
		update=(Button)findViewById(R.id.update);
		cancel=(Button)findViewById(R.id.cancel);
		
		appImage=(ImageView)findViewById(R.id.appImage);
		appName=(TextView)findViewById(R.id.appName);
		appVersion=(TextView)findViewById(R.id.appVersion);
		appUpdateTime=(TextView)findViewById(R.id.appUpdateTime);
		versionIntroduce=(TextView)findViewById(R.id.versionIntroduce);
		
		update.setOnClickListener(onPositiveClickListener);
		cancel.setOnClickListener(onCancelClickListener);
		
		appName.setText(appNameText);
		appVersion.setText(appVersionText);
		appUpdateTime.setText(appUpdateTimeText);
		versionIntroduce.setText(versionIntroduceText);
		
	}
	
	public View.OnClickListener getOnCancelClickListener() {
		return onCancelClickListener;
	}

	/**
	 * Takes effect on the cancel button only if called before the dialog is first shown.
	 */
	public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}

	public View.OnClickListener getOnPositiveClickListener() {
		return onPositiveClickListener;
	}
	
	/**
	 * Takes effect on the update button only if called before the dialog is first shown.
	 */
	public void setOnPositiveClickListener(View.OnClickListener onPositiveClickListener) {
		this.onPositiveClickListener = onPositiveClickListener;
	}
	
}
