/*
 * Compresses a local photo and shares it in one of two ways: as a class-album upload over HTTP, or
 * as an image chat message sent through the message client. uploadClassPhoto makes a large and a
 * small compressed copy, saves a local ClassPhoto record, and then posts both files with signed
 * parameters. sharePhoto compresses the image under a new id and builds a MsgDetail whose content
 * is that id. sendDetail stores the MsgDetail as sending, transmits it on a worker thread, and
 * reports the result on the handler's thread. Each outcome is reported to the user with a toast.
 */
package net.quatenex.szxy.android.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.config.ClassPhotoDao;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.entity.clazz.ClassPhoto;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.message.MsgList4SystemGroup;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.FileTypeEnum;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSharer {

    private final Activity activity;

    /**
     * The Handler binds to the thread that constructs PhotoSharer. Construct it on the main thread
     * so the posted toasts and stored-record updates run there.
     */
    private final Handler handler = new Handler();

    /**
     * Looked up once for each PhotoSharer, and shared by sendDetail and the callbacks it posts.
     */
    private final MsgDetailDao msgDetailDao = DaoRegistry.getMsgDetailDao();

    public PhotoSharer(Activity activity) {
        super();
        this.activity = activity;
    }

    public void uploadClassPhoto(LoginedUser loginedUser, String dateString, String classId) {

        // Both paths come from dateString, so the caller must already have written the original to
        // imagesPath + dateString + ".jpg".
        String sourceFile = StoragePaths.imagesPath + dateString + ".jpg";
        String smallFile = StoragePaths.imagesPath + dateString + "_small.jpg";

        // Compresses the source in place first, so that the 400-bound small copy made on the next
        // line is derived from the 1500-bound version rather than the raw capture.
        ImageUtils2.compressImage(activity, sourceFile, sourceFile, 1500, 1500);
        ImageUtils2.compressImage(activity, sourceFile, smallFile, 400, 400);

        // This id names the uploaded file and is sent as the "uuid" parameter; the ClassPhoto
        // record gets a separate id of its own.
        String uuid = UUIDUtils.createId();

        Bitmap smallBitmap = BitmapFactory.decodeFile(smallFile);
        // picTip stays empty when the small file can't be decoded; otherwise it is "width,height"
        // of the small copy, e.g. a 400x300 bitmap gives "400,300".
        String picTip = "";
        if (smallBitmap != null) {
            int height = smallBitmap.getHeight();
            int width = smallBitmap.getWidth();

            picTip = width + "," + height;
        }

        String shareUserName = loginedUser.getName();
        String fileName = uuid + ".jpg";
        // 保存缓存
        ClassPhoto photo = new ClassPhoto(UUIDUtils.createId(), loginedUser.getUserId(), classId, shareUserName, new Date(), FileTypeEnum.IAMGE.getValue(), fileName.toString(),
                loginedUser.getUserType().getValue(), picTip);

        photo.setLocalUrl(sourceFile);
        // The local record is saved before the upload starts, so it exists whether or not the
        // request later succeeds.
        ClassPhotoDao.getInstance(activity).save(photo);

        File[] fileItems = {new File(sourceFile), new File(smallFile)};

        // 参数处理，调用系统接口
        String accountId = loginedUser.getAccountId();
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        params.put("type", photo.getType() + "");
        params.put("uuid", uuid);
        params.put("classId", classId);
        params.put("picTip", picTip);
        // The signature covers only accountId, and securyKey is added only when accountId is
        // non-empty; the other fields are sent unsigned.
        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put("accountId", accountId);
        if (!Validators.isEmpty(accountId)) {
            params.put("securyKey", SignUtils2.signParams(stringParams, accountId));
        }

        try {
            // Adding the files can throw FileNotFoundException, which skips the request entirely
            // and shows the file-missing toast instead.
            params.put("fileItems", fileItems);
            AsyncHttpClient client = new AsyncHttpClient();
            String url = loginedUser.getWebsiteConfig().getBaseUrl() + "/api/uploadClassAlbum.htm";

            client.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseString);
                        // The server must return a "success" field; if it is missing, getString
                        // throws and the catch below reports failure. Any value other than "1"
                        // also counts as failure.
                        String success = jsonObj.getString("success");
                        if ("1".equals(success)) {
                            ToastHelper.show(activity, "分享成功");
                        } else {
                            ToastHelper.show(activity, "分享失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.show(activity, "分享失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastHelper.show(activity, "分享失败");
                }
            });

        } catch (FileNotFoundException e) {
            LogUtils.error("sxzy", e.getMessage());
            ToastHelper.show(activity, "文件不存在");
        }
    }

    public void sharePhoto(final LoginedUser loginedUser, String sourceFilePath, MsgList4SystemGroup contactsClassGroup) {
        String uuid = UUIDUtils.createId();
        String fileTo = StoragePaths.imagesPath + uuid + ".jpg";
        ImageUtils2.compressImage(activity, sourceFilePath, fileTo);

        final MsgDetail msgDetail;
        // A cached server time offset in milliseconds is added to the local clock, or 0 when none
        // is cached; e.g. an offset of 2000 stamps the message two seconds ahead of the device
        // time.
        long timeDifference = MemoryCacheUtils.get2("time.difference") != null ? (Long) MemoryCacheUtils.get2("time.difference") : 0;
        msgDetail = new MsgDetail(UUIDUtils.createId(),
                loginedUser.getAccountId(), "", contactsClassGroup.getToType(), contactsClassGroup.getToId(),
                true, MsgType.IMAGE.getValue(), uuid, new Date(new Date().getTime() + timeDifference), true, false, "",
                loginedUser.getAccountId());

        // The file name is derived from the same uuid that the compressed copy and the message
        // content use.
        msgDetail.setFileName(MediaFileUtils.imagePath(uuid));
        msgDetail.setSending(true);

        sendDetail(msgDetail, loginedUser);
    }

    private void sendDetail(final MsgDetail msgDetail, final LoginedUser loginedUser) {
        // Marks the record as sending, then saves the detail; both steps run on the caller's
        // thread before any network work starts.
        msgDetailDao.updateSending(msgDetail.getId(), true, loginedUser.getAccountId());
        msgDetailDao.saveDetails(msgDetail);

        new Thread() {
            @Override
            public void run() {
                // Reads the image bytes by the message content, which sharePhoto set to the uuid
                // of the compressed file.
                byte[] bytes = MediaFileUtils.readImageBytes(msgDetail.getContent());
                final FromClientMsgMessage message = new FromClientMsgMessage(loginedUser.getAccountId(), ToType.valueOf(msgDetail.getToType()), msgDetail.getToId(), MsgType.valueOf(msgDetail.getMsgType()), bytes, "jpg");
                // Splits the message into parts before sending; flag is the only result passed
                // back, so the reason for a failure is not reported.
                final boolean flag = MessageClient.getInstance().sendSplited(null, null, AbstractMessage.splitBigMessage(message));

                // Posts back to the handler's thread so that the toasts and record updates don't
                // run on the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (flag) {
                            msgDetail.setSent(true);
                            msgDetail.setSending(false);

                            if (msgDetailDao != null) {
                                msgDetailDao.updateSending(msgDetail.getId(), false, loginedUser.getAccountId());
                                msgDetailDao.markSent(msgDetail.getId(), loginedUser.getAccountId());
                            }

                            ToastHelper.show(activity, "分享成功");
                        } else {
                            // On failure only a toast is shown; the stored record keeps the
                            // sending state that was set before the send.
                            ToastHelper.show(activity, "分享失败");
                        }
                    }
                });
            }
        }.start();
    }

}
