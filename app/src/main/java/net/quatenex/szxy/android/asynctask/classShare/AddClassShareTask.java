/*
 * Publishes a new class share through the socket channel; a share can hold text, an optional voice
 * recording and optional pictures. onHttpRequest reads seven positional arguments and loads the
 * voice file and each picture path into byte arrays. It packs them, with the picture count and
 * each picture's size, into a NewClassShareMessage and sends it while waiting for a reply. The
 * reply's type code maps to success or to a specific failure message, and unknown codes are
 * returned as the Result's data.
 */
package net.quatenex.szxy.android.asynctask.classShare;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.asynctask.MAbstractTask;
import net.quatenex.szxy.android.socket.MsgSendUtils;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;

public class AddClassShareTask extends MAbstractTask<Object> {

    public AddClassShareTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        // Arguments are positional: 0 words, 1 share type, 2 voice path, 3 comma-separated picture
        // paths, 4 voice time length, 5 top id, 6 user id. The casts run outside the try, so a
        // wrong type throws instead of yielding a failed Result.
        String words = (String) params[0];
        Integer shareType = (Integer) params[1];
        String sounds = null;
        Integer timeLength = (Integer) params[4];
        String pics = null;
        String topId = (String) params[5];
        String userId = (String) params[6];

        List<Integer> sizeList = null;
        List<byte[]> picList = null;
        int picNum = 0;
        byte[] voiceByte = null;

        // The voice file is read only when a path is given. If reading fails, the error is logged
        // and the share goes out with voiceByte still null.
        if (!Validators.isEmpty((String) params[2])) {
            sounds = (String) params[2];
            try {
                voiceByte = FileUtils.getVoiceBytes(sounds);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }

        if (!Validators.isEmpty((String) params[3])) {
            pics = (String) params[3];

            // The lists are created only when a picture string is present. With no pictures, the
            // message gets null lists and picNum stays 0.
            sizeList = new ArrayList<Integer>();
            picList = new ArrayList<byte[]>();

            // For example, "a.jpg,b.jpg" yields two paths. A path that cannot be read is logged
            // and skipped, so sizeList, picList and picNum stay in step and count only the
            // pictures actually read.
            String[] picArr = pics.split(",");
            for (String pic : picArr) {
                try {
                    File file = new File(pic);
                    byte[] bytes = com.selmelia.andframe.bigapple.io.FileUtils.readFileToByteArray(file);
                    // Each picture's byte length sits at the same index in sizeList as its bytes
                    // in picList.
                    sizeList.add(bytes.length);
                    picList.add(bytes);
                    picNum += 1;
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }

        }

        Result<Object> result = null;
        try {
            AbstractMessage sendMsg = new NewClassShareMessage(words, picNum, sizeList, picList, voiceByte, timeLength, shareType,
                    topId, userId);
            String id = UUIDUtils.createId();
            AbstractMessage retMsg = MsgSendUtils.sendBigMessage2WaitResponse(id, sendMsg);

            if (retMsg != null) {
                if (retMsg instanceof NewClassShareRespMessage) {
                    NewClassShareRespMessage message = (NewClassShareRespMessage) retMsg;
                    switch (message.getType()) {
                    case 1:
                        // 分享成功
                        result = new Result<Object>(true, "分享成功");
                        break;
                    case 3:
                        result = new Result<Object>(false, "保存分享语音异常");
                        break;
                    case 4:
                        result = new Result<Object>(false, "保存分享图片异常");
                        break;
                    case 5:
                        result = new Result<Object>(false, "拼接返回json异常");
                        break;
                    case 6:
                        result = new Result<Object>(false, "已分享过同一条");
                        break;
                    case 7:
                        result = new Result<Object>(false, "没有班级信息,无法发送分享");
                        break;
                    default:
                        // 未知错误,直接输出错误代码
                        result = new Result<Object>(false, null, message.getType());
                        break;
                    }
                }
                else {
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
            }
            else {
                // A null reply is reported here as a connection failure, while AddClassPraiseTask
                // reports it as a data error.
                result = new Result<Object>(false, "连接服务器失败");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }

        return result;

    }
}
