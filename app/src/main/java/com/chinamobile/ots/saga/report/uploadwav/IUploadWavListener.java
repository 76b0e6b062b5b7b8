package com.chinamobile.ots.saga.report.uploadwav;

/**
 * 音频上传结果回调
 */
public interface IUploadWavListener {
	/**
	 * @param isUploadSuccess 是否上传成功
	 * @param fileName 上传的文件信息
	 */
	public void onUploadFinish(boolean isUploadSuccess, String[] fileName);
}
