/*
 * Static bitmap helpers for the app. They mask a bitmap to rounded corners, download images over
 * HTTP, and convert between bitmaps, drawables and PNG bytes. They also save bitmaps to files with
 * optional downscaling and insert images into the device gallery. Image display and cache clearing
 * are passed on to AnBitmapUtilsFace, and the universal image loader is set up with a placeholder
 * chosen by column type. Most save and download paths catch their exceptions and only log them, so
 * callers get null or no file rather than an error.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.entity.user.Account;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;

public abstract class BitmapUtils {
    /**
     * 获得圆角图片
     * 
     * @param bitmap
     * @param pixels
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        // The output always uses ARGB_8888, whatever the source config, so it has an alpha channel
        // for the transparent corners.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent, so anything outside the rounded rectangle
        // stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The rounded rectangle acts as a mask: its grey colour is never seen, and only its opaque
        // alpha matters for the next step; pixels is the corner radius on both axes.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // With SRC_IN the source bitmap is drawn only where the mask is already opaque, so the
        // corners cut off by the rounded rectangle remain transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
    
    /** 
     * 加载网络图片
     * @param url
     * @return  
     */  
    public static Bitmap getHttpBitmap(String url) {
        URL myFileURL;  
        Bitmap bitmap=null;  
        try{  
            myFileURL = new URL(url);  
            //获得连接  
            HttpURLConnection conn = (HttpURLConnection)myFileURL.openConnection();  
            // Only the connect phase is limited to 6000 ms. Any exception, or a stream that cannot
            // be decoded, makes this method return null.
            conn.setConnectTimeout(6000);//设置超时时间为6000毫秒
            conn.setDoInput(true); 
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream(); 
            bitmap = BitmapFactory.decodeStream(is);  
            is.close(); 
        }catch(Exception e){  
            LogUtils.error("加载图片出错");
        }  
        return bitmap;  
       }  
    
    /** 
     * Bitmap转换成byte[] 
     * @param bitmap 
     * @return 
     */  
    public static byte[] Bitmap2Bytes(Bitmap bitmap){  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        // PNG is lossless, so the quality argument of 100 has no effect here, and the returned
        // bytes are a full PNG file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        return baos.toByteArray();  
    }  
      
    /** 
     * byte[]转换成Bitamp 
     * @param b 
     * @return 
     */  
    public Bitmap Bytes2Bimap(byte[] b) {  
         // An empty array gives null without decoding; undecodable bytes also give null from
         // decodeByteArray.
         if (b.length != 0) {  
               return BitmapFactory.decodeByteArray(b, 0, b.length);  
          }  
        else {  
                return null;  
          }  
     }  
    
    public static void saveBitmap2FileName(Bitmap bitmap,String fileName){
        try {
            // A null bitmap, such as a failed download passed on by saveHttpBitmap2LocalFile,
            // throws inside this try, so it is only logged and no file is written.
            byte[] data  = Bitmap2Bytes(bitmap);
            org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(fileName), data);
        } catch (Exception e) {
            LogUtils.error("存储Bitmap到["+fileName+"]路径下异常");
        }
    }
    
    public static void saveBitmap2FileName(Bitmap fromBitmap,String dest,int newWidth,int newHeight){
        Bitmap bitmapSrc = fromBitmap; 
        int w = bitmapSrc.getWidth();  
        int h = bitmapSrc.getHeight();  
        Bitmap bitmap;
        // The image is scaled down only, keeping its aspect ratio, by the tighter of the two
        // ratios. For example, 1000x500 into 400x400 gives min(0.4, 0.8) = 0.4, so the result is
        // 400x200. An image already within both limits is saved as it is.
        if(w > newWidth || h > newHeight){
            double scale = Math.min((float) newWidth / w, (float) newHeight / h);  
            Matrix matrix = new Matrix();  
            matrix.postScale((float)scale, (float)scale);  
            bitmap = Bitmap.createBitmap(bitmapSrc, 0, 0, w, h, matrix, true);  
        } else{
            bitmap = bitmapSrc;
        }
          
        OutputStream out = null;
        try {  
            File file = new File(dest);
            // The parent directories are created first so that opening the FileOutputStream does
            // not fail on a missing folder.
            createParentDirs(file);
            out = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.COMPRESS_BITMAP_OPTION, out);
        } catch (IOException e) {  
            LogUtils.error("", e);
        } finally{
            // Flush and close run even after a compress failure; errors raised while closing are
            // swallowed.
            try {
                if(null != out){  
                    out.flush();
                    out.close();  
                }  
            } catch (IOException e2) { }
        }  
    } 
    
    /** 
     * 通过Bitmap来获取drawable 
     * @param bitmap 
     * @return 
     */  
    public static Drawable convertBitmap2Drawable(Bitmap bitmap){  
        return new BitmapDrawable(bitmap);  
    }  
  
    /** 
     * 通过drawable取得bitmap 简单方法
     * @param drawable 
     * @return 
     */  
    public static Bitmap convertDrawable2BitmapSimple (Drawable drawable){  
        // This only works for a BitmapDrawable; any other drawable throws ClassCastException on
        // the cast.
        BitmapDrawable bd = (BitmapDrawable) drawable;  
        return bd.getBitmap();
    }
    
    /** 
     * 通过drawable取得bitmap,通过canvas重绘 
     * @param drawable 
     * @return 
     */  
    public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable,int resid) {  
        // The drawable must report a positive intrinsic size for createBitmap to succeed. Opaque
        // drawables use RGB_565, with 2 bytes per pixel, and all others use ARGB_8888 to keep
        // alpha.
        Bitmap bitmap = Bitmap  
                .createBitmap(  
                        drawable.getIntrinsicWidth(),  
                        drawable.getIntrinsicHeight(),   
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
                                : Bitmap.Config.RGB_565);  
        Canvas canvas = new Canvas(bitmap);  
        // The bounds match the bitmap size, so draw fills the whole bitmap exactly.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
                drawable.getIntrinsicHeight());  
        drawable.draw(canvas);  
        return bitmap;  
    }
    
    private static void createParentDirs(File file){
        // getParentFile returns null for a bare file name, which would throw here, so dest needs a
        // parent path; the result of mkdirs is not checked.
        File parentPath = file.getParentFile();
        if(!parentPath.exists() || !parentPath.isDirectory()){
            parentPath.mkdirs();
        }
    }
    /**
     * 加载网络图片
     * @param context
     * @param imageView
     * @param uri
     */
    public static void loadImg4Url(Context context, ImageView imageView, String uri){
        // An empty URI or a missing view returns quietly without touching the view.
        if(Validators.isEmpty(uri) || imageView == null){
            return;
        }       
        AnBitmapUtilsFace.display(imageView, uri);
    }
    
    /**
     * 加载账号头像
     * @param context
     * @param imageView
     * @param account
     */
    public static void loadImg4Url(Context context, ImageView imageView, Account account){
        if(account == null || Validators.isEmpty(account.getPhotoUrl()) || imageView == null){
            return;
        }
        AnBitmapUtilsFace.display(imageView, account.getPhotoUrl());
    }
    /**
     * 带默认图片的加载
     * @param context
     * @param imageView
     * @param account
     */
    public static void loadImg4Url(Context context, ImageView imageView, Account account,int resid){
        if(account == null || Validators.isEmpty(account.getPhotoUrl()) || imageView == null){
            return;
        }       
        // The same decoded resource bitmap is passed as both default images to the display call.
        Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), resid);
        AnBitmapUtilsFace.display(imageView, account.getPhotoUrl(),bitmap,bitmap,false);
    }    
    /**
     * 带默认图片的加载
     * @param context
     * @param imageView
     * @param uri
     * @param resid
     */
    public static void loadImg4Url(Context context, ImageView imageView, String uri,int resid){
        if(Validators.isEmpty(uri) || imageView == null){
             return;
        }       
        Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), resid);
        AnBitmapUtilsFace.display(imageView, uri,bitmap,bitmap,false);
    }
    /**
     * 清除所有图片
     * @param context
     */
    public static void clearAll(Context context){
        AnBitmapUtilsFace.clearCache();
    }
    /**
     * 清除指定图片
     * @param context
     * @param key
     */
    public static void clearByKey(Context context,String key,AfterClearCacheListener afterClearCacheListener){
        // A null key is ignored, and no listener callback happens in that case.
        if(null != key)
            AnBitmapUtilsFace.clearCache(key,afterClearCacheListener);
    }
    public static Bitmap readBitMap(Context context, int resId){  
        BitmapFactory.Options opt = new BitmapFactory.Options();  
        // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha; the purgeable and
        // input-shareable flags are older decode hints that let the pixel memory be reclaimed.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;   
        opt.inPurgeable = true;  
        opt.inInputShareable = true;  
        //获取资源图片  
        InputStream is = context.getResources().openRawResource(resId);  
        return BitmapFactory.decodeStream(is,null,opt); 
    }
    
    public static void saveHttpBitmap2LocalFile(String url,String fileName){
        // A download failure yields null, which saveBitmap2FileName only logs, so no file is
        // written and no error reaches the caller.
        Bitmap httpBitmap = getHttpBitmap(url);
        saveBitmap2FileName(httpBitmap,fileName);
    }
    
    /**
     * 保存方法
     * @param bmp
     */
    public static boolean saveImageToGallery(Context context,Bitmap bmp) {
        // 首先保存图片  
        String picPath = MediaStore.Images.Media.insertImage(context.getContentResolver(),bmp, "", "");
        // insertImage returns null when the insert fails, and then the method returns false
        // without scanning; the scan is started with no callback and does not wait.
        if(!Validators.isEmpty(picPath)){
            String[] paths = {Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + picPath};
            MediaScannerConnection.scanFile(context,paths,null,null);
            return true;
        }
        return false;
    }
    
    /**
     * 获取栏目类型对应的资源图片
     */
    public static int getColumnTypeToResource(int columnType){
        // A result of 0 means the column type has no loading image; the graded-reading type reuses
        // the same drawable as the audio-visual type.
        int resourceId = 0;
        if(columnType == ColumnTypeEnum.APP_TBYX.getValue()){//同步优
            resourceId = R.drawable.loading_tbyx;
        }else if(columnType == ColumnTypeEnum.APP_STCS.getValue()){//视听传送
            resourceId = R.drawable.loading_stcs;
        }else if(columnType == ColumnTypeEnum.APP_FJYD.getValue()){//分级阅读
            resourceId = R.drawable.loading_stcs;
        }
        return resourceId;
    }
    
    /**
     * 
     * 初始化ImageLoader 
     * 
     */
    public static void initImageLoader(Context context, int columnType) {  
    	// Column types without a drawable return before setup, so the image loader stays
    	// uninitialized by this call.
    	if(getColumnTypeToResource(columnType)==0){
    		return;
    	}
        // One drawable serves as the placeholder while loading, for an empty URI and after a
        // failure, and images are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(BitmapUtils.getColumnTypeToResource(columnType)) // resource or drawable
        .showImageForEmptyUri(BitmapUtils.getColumnTypeToResource(columnType)) // resource or drawable
        .showImageOnFail(BitmapUtils.getColumnTypeToResource(columnType)) // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();     
    	
    	// The loader uses LIFO order so that the newest requests are processed first, runs at two
    	// below normal thread priority, keeps only one size per image in memory and names disk
    	// files by MD5. Calling init on an image loader that is already set up leaves the earlier
    	// configuration in place.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)    
        .defaultDisplayImageOptions(options)
        .threadPriority(Thread.NORM_PRIORITY - 2)    
        .denyCacheImageMultipleSizesInMemory()    
        .discCacheFileNameGenerator(new Md5FileNameGenerator())    
        .tasksProcessingOrder(QueueProcessingType.LIFO)    
        .build();    
        //Initialize ImageLoader with configuration.     
        ImageLoader.getInstance().init(config);
    }
}
