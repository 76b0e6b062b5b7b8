/*
 * Shows a single full-screen image picked by the "param.show.type" extra: 1 is a drawable
 * resource, 2 is a URL, 3 is the image of a stored chat message. A tap anywhere on the image
 * closes the screen. In mode 3 a long press offers to save the picture. If the message's image
 * file is missing and the message is incoming, a background thread downloads it through
 * MessageClient. Progress and results are posted back to the UI thread through the shared Handler,
 * and onDestroy interrupts that thread.
 */
package net.quatenex.szxy.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.dialog.ListDialog;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.message2.MessageCallback;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;

/**
 * 独立显示图片activity
 * 
 * <li>调用方只要startActivity,不需要显示调用finish
 * 
 */
public class ImageActivity extends BaseActivity {

    @InjectView(R.id.image)
    private ImageView                               imageView          = null;

    @InjectView(R.id.progressBar)
    private ProgressBar                             progressBar;

    @InjectView(R.id.progressTextView)
    private TextView                                progressTextView;

    /**
     * Looks up a message by id and account; used only in mode 3.
     */
    private final MsgDetailDao                      messageStore       = DaoRegistry.getMsgDetailDao();

    /**
     * Created on the UI thread, so each Runnable posted from the download thread runs on the UI
     * thread and can touch the views.
     */
    private final Handler                           handler            = new Handler();

    /**
     * Stays null unless a download was started; onDestroy checks it before interrupting.
     */
    private Thread                                  loadThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API levels 5 and up get image_h4, and levels 4 and below get image_l4; both must define
        // the injected ids.
        if (Build.VERSION.SDK_INT > 4) {
            setContentView(R.layout.image_h4);
        } else {
            setContentView(R.layout.image_l4);
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int showType = getIntent().getIntExtra("param.show.type", -1);
        // An unknown or missing type (the default is -1) falls through every case, leaving an
        // empty image that can still be tapped to close.
        switch (showType) {
        case 1:
            loadResourceImage();
            break;
        case 2:
            loadUrlImage();
            break;
        case 3: {
            imageView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    List<String> items = new ArrayList<String>();
                    items.add("保存图片");

                    ListDialog.Builder builder = new ListDialog.Builder(ImageActivity.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                    	
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The file name is the current time in milliseconds, so repeated saves
                            // do not overwrite each other.
                            String savePath = StoragePaths.downloadPath + new Date().getTime() + ".jpg";
                            // Reloads the picture from the message id extra and casts it to
                            // BitmapDrawable, so MediaFileUtils must return a BitmapDrawable for
                            // this id.
                            ImageUtils.saveBitmapAsPng(((BitmapDrawable) MediaFileUtils.getImageDrawable(getIntent().getStringExtra("param.msg.id"))).getBitmap(),
                                    savePath);

                            // Has the media scanner index the new file, so gallery apps can list
                            // it.
                            MediaScannerConnection.scanFile(ImageActivity.this, new String[] { savePath }, null, null);
                            ToastUtils.displayTextShort(ImageActivity.this, "图片已保存至" + StoragePaths.downloadPath);
                        }

                    });
                    Dialog d = builder.create();
                    d.show();
                    WindowManager.LayoutParams params = d.getWindow().getAttributes();
                    // Sets the dialog width after show(), because the window's attributes are read
                    // and written here only once the dialog is displayed; 600 is scaled to the
                    // screen width by DisplayUtils.
                    params.width = DisplayUtils.scaleByWidth(ImageActivity.this, 600);
                    d.getWindow().setAttributes(params);

                    // Returning true consumes the long press, so the click listener that closes
                    // the screen does not fire as well.
                    return true;
                }

            });
            loadMessageImage();
        }
            break;
        }
    }

    /**
     * 按资源id显示图片
     */
    private void loadResourceImage() {
        // -1 is the default when no resource id was passed; that case leaves the image empty.
        int resId = getIntent().getIntExtra("param.pic.resid", -1);

        if (-1 == resId) {
            return;
        }
        imageView.setImageResource(resId);
    }

    /**
     * 按地址显示图片，小图地址换成大图地址
     */
    private void loadUrlImage() {
        String url = getIntent().getStringExtra("param.pic.url");
        if (Validators.isEmpty(url)) {
            return;
        }

        // A cached copy of the small image, if present, is used as the placeholder and the error
        // image while the larger one loads; otherwise the default avatar is used.
        Bitmap defaultBitmap = ImageLoader2.getBitmapFromCache2(url, null);
        if (null == defaultBitmap) {
            defaultBitmap = ImageUtils.decodeRawResource(this, R.drawable.icon_touxiang_default);
        }

        // Swaps the small thumbnail for the larger variant by its suffix; for example "x_60.jpg"
        // becomes "x_160.jpg". Other URLs load unchanged.
        if (url.endsWith("_60.jpg")) {
            url = url.replace("_60.jpg", "_160.jpg");
        }
        ImageLoader2.displayWithLoading(imageView, url, defaultBitmap, defaultBitmap, false);
    }

    private void loadMessageImage() {
        final String msgId = getIntent().getStringExtra("param.msg.id");
        // The toType id defaults to 0 when the extra is missing and is carried into the
        // ImageMessage request.
        final ToType toType = ToType.valueOf(getIntent().getIntExtra("param.toType", 0));
        
        final MsgDetail msg = messageStore.findDetail(msgId, currentUser.getAccountId());

        // Checked before the drawable is set, so the decision to download reflects the file on
        // disk at this moment.
        final boolean existImage = MediaFileUtils.imageExists(msg.getContent());
        imageView.setImageDrawable(MediaFileUtils.getImageDrawable(msg.getContent()));

        // Downloads only incoming messages whose image is missing; outgoing messages and images
        // already on disk skip the thread.
        if (!existImage && !msg.isOut()) {
            progressBar.setVisibility(View.VISIBLE);
            progressTextView.setText("0%");
            loadThread = new Thread() {

                public void run() {
                    // sendWithProgress blocks this thread until the request ends; onChanged may
                    // run many times, and each value is posted to update the percentage text.
                    boolean success = MessageClient.getInstance().sendWithProgress(null, new ImageMessage(toType, msgId), new MessageCallback() {
                    	
                        @Override
                        public void onChanged(final int progress) {
                            handler.post(new Runnable() {
                            	
                                public void run() {
                                    progressTextView.setText(progress + "%");
                                }
                            });
                        }

                    });

                    // An interrupt from onDestroy is checked only after the send returns; the UI
                    // is then reset, and neither a toast nor a new image is shown.
                    if (this.isInterrupted()) {
                        handler.post(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                        return;
                    }

                    if (!success) {
                        handler.post(new Runnable() {
                            
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                                ToastUtils.displayTextShort(ImageActivity.this, "下载图片失败，请稍后重试");
                            }
                        });
                    } else {
                        // The image is decoded on this background thread, so only the assignment
                        // runs on the UI thread.
                        final Drawable drawable = MediaFileUtils.getImageDrawable(msgId);
                        handler.post(new Runnable() {
                    
                            public void run() {
                                imageView.setImageDrawable(drawable);
                                progressBar.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                        
                        
                    }
                }
            };
            loadThread.start();
        }

    }

    @Override
    protected void onDestroy() {
        // Marks the download thread as interrupted; the thread sees this after its send call
        // returns.
        if (loadThread != null)
            loadThread.interrupt();
        super.onDestroy();
    }

}
