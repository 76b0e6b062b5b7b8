/*
 * Downloads an avatar image and, on success, saves it to a local file named from the account id,
 * then notifies an optional listener. It extends the framework's generic AbstractTask rather than
 * the app's own. doHttpRequest expects params[0] to be the photo URL and params[1] the account id,
 * both as Strings. onPostExecute reads the id back from the Result message, and isSmall chooses
 * which image path is written.
 */
package net.quatenex.szxy.android.asynctask.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.ImageUtils2;

/**
 * @description 获取头像后更新界面任务
 */
public class LoadHeadTask extends AbstractTask<Bitmap>{
	
	private UpdateUIListener updateUIListener;
	/**
	 * true writes to getSmallImagePath, false to getImagePath. The constructor always sets it, so
	 * the initializer never takes effect.
	 */
	private boolean isSmall = true;
	
	public LoadHeadTask(Context context, boolean isShow, boolean isSmall){
		super(context, isShow);
		this.isSmall = isSmall;
	}

	@Override
	protected Result<Bitmap> doHttpRequest(Object... params) {
		String photoUrl = (String) params[0];
		String accountId = (String) params[1];
		if(Validators.isEmpty(photoUrl)){
			return new Result<Bitmap>(false, "加载图片地址为空");
		}else{
			Bitmap bitmap = BitmapUtils.getHttpBitmap(photoUrl);
			if(bitmap == null){
				return new Result<Bitmap>(false, "图片加载失败");
			}else{
				// 成功时以 message 携带 accountId，供保存头像文件使用
				return new Result<Bitmap>(true, accountId, bitmap);
			}
		}
	}
	@Override
	protected void onPostExecute(Result<Bitmap> result) {
		if (result.isSuccess()) {
			if (isSmall) {
				BitmapUtils.saveBitmap2FileName(result.getValue(), ImageUtils2.getSmallImagePath(result.getMessage()));
			} else {
				BitmapUtils.saveBitmap2FileName(result.getValue(), ImageUtils2.getImagePath(result.getMessage()));
			}
		}
		// The listener runs on both success and failure, after any file has been saved.
		if (updateUIListener != null) {
			updateUIListener.doUpdate(result.isSuccess(), result.getValue());
		}
	}
	public interface UpdateUIListener{
		void doUpdate(boolean isSuccess, Bitmap bitmap);
	}

	/**
	 * Must be set before the task completes, or no callback is made.
	 */
	public void setUpdateUIListener(UpdateUIListener updateUIListener) {
		this.updateUIListener = updateUIListener;
	}
}
