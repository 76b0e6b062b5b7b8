/*
 * Shows a visitor-application QR code loaded from the URL in the launching intent's "photoUrl"
 * extra. A long press opens a dialog with two actions, and both download that same image to a
 * local file. One action only reports where the image was saved. The other decodes the downloaded
 * file as a QR code, opens the decoded text in a web view, and deletes the file. Both actions go
 * through processQrCode, which sets the DownloadTask callbacks according to the isSaveImg flag.
 */
package net.quatenex.szxy.android.activity.mainPage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.util.Date;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.dialog.PhotoSelectDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.task.DownloadTask;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.QrCodeDecoder;
import net.quatenex.szxy.android.util.ToastHelper;

/**
 * 校园二维码
 */
public class SchoolQRCodeActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView titleTV;


    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.qrCodeImg)
    private ImageView qrCodeImg;

    @InjectView(R.id.qrcodeBgImg)
    private RelativeLayout qrcodeBgImg;

    String photoUrl;
    /**
     * Built once when the activity instance is created, from the current time in milliseconds, so
     * every download started from this screen targets the same file name under the download
     * directory.
     */
    final String photoPath = StoragePaths.downloadPath + new Date().getTime() + ".jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_qrcode);
        // May be null or empty when the extra is absent; initViews then leaves the image view
        // unloaded, though the long-press actions still pass this value on.
        photoUrl = getIntent().getStringExtra("photoUrl");
        initViews();
    }

    private void initViews() {
        titleTV.setText("访客申请");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        if (!Validators.isEmpty(photoUrl)) {
            ImageLoader.getInstance().displayImage(photoUrl, qrCodeImg);
        }

        // The long press is attached to the background layout, not to the image view.
        qrcodeBgImg.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                final PhotoSelectDialog photoDialog = new PhotoSelectDialog(
                        SchoolQRCodeActivity.this, 3);
                photoDialog.setChooseAlbumListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The album action passes isSaveImg true, so a successful download is only
                        // reported as saved; the dialog is dismissed after the task starts.
                        processQrCode(photoUrl,SchoolQRCodeActivity.this,true,photoPath);
                        photoDialog.dismiss();
                    }
                });

                photoDialog.setTakePhotoListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoDialog.dismiss();
                        // The photo action passes isSaveImg false, which makes the success
                        // callback decode the downloaded file instead of keeping it.
                        processQrCode(photoUrl,SchoolQRCodeActivity.this,false,photoPath);
                    }
                });

                photoDialog.show();
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * The download writes the image at originalUrl to path, and the callbacks then branch on
     * isSaveImg, so one task serves both saving and scanning.
     */
    private void processQrCode(String originalUrl, final Context context, final boolean isSaveImg, final String path) {
        DownloadTask downloadTask = new DownloadTask(context, true);
        downloadTask.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                if (isSaveImg) {
                    ToastHelper.showShortToast(context, "图片已保存到" + StoragePaths.downloadPath);
                } else {
                    try {
                        // 得到本地地址
                        final String imagePath = result.getMessage();
                        // A null or empty decode result gives a failure toast, and any exception
                        // while reading or decoding the file gives the same toast.
                        String qrstring = QrCodeDecoder.scanImageFile(imagePath);
                        if (!Validators.isEmpty(qrstring)) {
                            WebViewActivity.start(SchoolQRCodeActivity.this, "访客签到", qrstring, false, "", "");
                        } else {
                            ToastHelper.showShortToast(SchoolQRCodeActivity.this, "二维码识别失败");
                        }
                        // The downloaded copy is removed after scanning whether or not a code was
                        // found; this step is skipped when decoding throws.
                        File file = new File(imagePath);
                        if (file.exists()) {
                            MediaFileUtils.deleteFile(imagePath);
                        }
                    } catch (Exception e) {
                        ToastHelper.showShortToast(SchoolQRCodeActivity.this, "二维码识别失败");
                    }
                }
                // Runs after every successful download in either mode, asking the system media
                // scanner to index the target path.
                MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            }
        });
        downloadTask.setFailureCallback(new ErrorCallback() {
            @Override
            public void onError(Result result) {
                if (isSaveImg) {
                    ToastHelper.showShortToast(context, "图片保存失败，请重新下载");
                } else {
                    ToastHelper.showShortToast(context, "识别失败，请重试");
                }
            }
        });
        downloadTask.execute(new KeyValuePair(originalUrl), new KeyValuePair(path));
    }
}
