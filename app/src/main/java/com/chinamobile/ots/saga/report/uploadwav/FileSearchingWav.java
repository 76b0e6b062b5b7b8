/*
 * Background thread that keeps walking the upload directory on external storage and passes each
 * pending file to UploadWavFilewrapper. After a 6 second start delay, run calls findFile every 30
 * seconds until stopThread clears the loop flag. A SharedPreferences store named "uploadwav",
 * keyed by file name, records whether a file still needs uploading. A missing key counts as
 * pending, and the flag is set to false before an upload starts. The upload callback then removes
 * the key on success or sets it back to true on failure, so a later scan retries the file.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;

/**
 * 文件搜索器后台运行
 */
public class FileSearchingWav extends Thread {
	/**
	 * 文件搜索的根目录
	 */
	String root = Environment.getExternalStorageDirectory()+OTSDirManager.OTS_UPLOADWAV_DIR + System.getProperty("file.separator");
	/**
	 * 上传文件
	 */
	UploadWavFilewrapper uploadWrapper = null;
	/**
	 * 时间间隔(定时向服务器上传数据)
	 */
	long time = 30000;
	/**
	 * 是否执行
	 */
	boolean isInterval = true;
	/**
	 * 上传成功与否的接口
	 */
	private IUploadWavListener uploadListener = null;
	
    /**
     * sharedUtil
     */
    private OTSSharedPreferencesUtil sharedUtil;

	/**
	 * @see Thread
	 * @param uploadFileUtil 上传文件
	 */
	public FileSearchingWav(Context context, UploadWavFilewrapper uploadFileUtil) {
		// Without a context no preference store is created, and findFile then skips every file,
		// because its upload check needs sharedUtil.
		this.uploadWrapper = uploadFileUtil;
		if (context != null) {//用以记录文件的上传状态
            sharedUtil = new OTSSharedPreferencesUtil(context, "uploadwav");
        }	
		root = Environment.getExternalStorageDirectory()+OTSDirManager.OTS_UPLOADWAV_DIR + System.getProperty("file.separator");
	}

	/**
	 * 结束线程
	 */
	public void stopThread() {
		// The loop reads this flag once per pass, so the thread ends only after its current scan
		// and sleep finish.
		this.isInterval = false;
	}

	/**
	 * 运行线程 遍历文件并调用上传接口 Thread.run()
	 */
	@Override
	public void run() {
		super.run();
		try {
			Thread.sleep(6000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		while (isInterval) {
			findFile();
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void findFile() {
		findFile(root);
	}

	/**
	 * Recurses depth first into subdirectories; an exception in one subtree is printed and the
	 * scan goes on with the remaining entries.
	 */
	public void findFile(String rootDirectory) {
		// 获得文件列表
		File[] list = new File(rootDirectory).listFiles();

		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				File temp = list[i];
				if (temp != null) {
					if (list[i].isDirectory()) {
						try {
							findFile(list[i].getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (list[i].isFile()) {
						//判断状态，是否进行文件上传
						if (sharedUtil != null && sharedUtil.getBoolean(list[i].getName(), true)) {
							//上传文件列表
			            	String[] myFiles = new String[1];	//存放指定文件夹的列表信息
							String[] myZipFiles = new String[1];//存放指定文件路径
							myZipFiles[0] = list[i].getAbsolutePath();
							//接口回调
							uploadListener = new IUploadWavListener() {
								@Override
								public void onUploadFinish(boolean isUploadSuccess, String[] fileName) {
									if (isUploadSuccess) {
										sharedUtil.setBoolean(fileName[0], false);
										sharedUtil.removeKey(fileName[0]);
									} else {
										sharedUtil.setBoolean(fileName[0], true);
									}
								}
							};
			            	// Marking the file as not pending before the upload call keeps it out
			            	// of later scans while the upload runs; the callback then sets its
			            	// final state.
			            	sharedUtil.setBoolean(new File(myZipFiles[0]).getName(), false);
						    uploadWrapper.uploadFile(myFiles, myZipFiles, uploadListener);
						}
					}
				}
			}
		}
	}

}
