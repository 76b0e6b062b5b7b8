/*
 * Shows a QR code for one class and lets the user save it to the gallery. The class id, class name
 * and school id come from the launching intent, and the code encodes the stored website URL plus a
 * page path whose query carries schoolId and classId. The bitmap is generated once in initViews
 * and kept in a field that the save dialog's choose listener reads later, and the right button
 * only opens that dialog.
 */
package net.quatenex.szxy.android.activity.clazz;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.dialog.ChoiceDialog;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.QrCodeDecoder;
import net.quatenex.szxy.android.util.ToastHelper;

public class ClazzQRCodeActivity extends BaseActivity {
	
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.returnBtn)
	private Button returnButton;
	@InjectView(R.id.rightBtn)
	private Button rightButton;
	
	// 班级名称
	@InjectView(R.id.clazzNameTextView)
	private TextView clazzNameView;
	// 二维码图片
	@InjectView(R.id.qrcodeImgView)
	private ImageView qrCodeView;
	
	// 二维码Bitmap
  	private Bitmap qrCodeBitmap;
  	
  	/**
  	 * Created in initViews before the right button gets its listener, so the button never shows a
  	 * null dialog.
  	 */
  	private ChoiceDialog saveDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clazz_qrcode);
		initViews();
	}

	private void initViews() {
		final String classId = getIntent().getStringExtra("class_id");
		final String className = getIntent().getStringExtra("class_name");
		final String schoolId = getIntent().getStringExtra("school_id");
		
		titleView.setText("班级二维码");
		
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() { // 返回
					@Override
					public void onClick(View v) {
						finishWithAnim();
					}
				});
		
		clazzNameView.setText(className);
		// The extras are joined in without encoding, so a missing extra appears as the text null
		// in the URL, for example schoolId=null.
		qrCodeBitmap = QrCodeDecoder.createQrBitmap(LoginUserStore.getWebsiteUrl()+"/openNewUserByQRCode.htm?schoolId="+schoolId+"&classId="+classId);
		qrCodeView.setImageBitmap(qrCodeBitmap);
		
		// 保存二维码对话
        saveDialog = new ChoiceDialog(this, "保存二维码到本地", "取消");
        saveDialog.setChooseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a failed save the dialog stays open and no toast appears, so the user can try
                // again or cancel.
                if (ImageUtils.saveToGallery(ClazzQRCodeActivity.this, qrCodeBitmap)) {
                    saveDialog.dismiss();
                    ToastHelper.showShortToast(ClazzQRCodeActivity.this, "二维码已保存至相册");
                }
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.btn_top_share);
        rightButton.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
               // Shows the dialog that saves the bitmap generated once in initViews.
               saveDialog.show();
            }
        });
	}	
}
