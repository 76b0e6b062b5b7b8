/*
 * Bridges the H5 page to a voice-evaluation SDK. JavaScript calls startRecord, stopRecord and
 * playBack through the WVJBWebViewClient, and the SDK reports back through the ICallback methods
 * here. A recording runs in this order: startRecord stores the web-side id in mId, onStart copies
 * it to recordName, onAudioData writes PCM chunks to a file of that name under
 * Configure.FOLDER_RECORD, and onStop or onError closes the file. Scores and errors reach
 * JavaScript only through the Handler, so getRecordScore and recordErrorCallback always run on the
 * thread that built this object.
 */
package com.king.valuate.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.king.valuate.spell.bean.EvaluateResult;
import com.king.valuate.spell.util.Configure;
import com.king.valuate.spell.util.MediaPlayerUtil;
import com.king.valuate.spell.util.VoiceEvaluate;
import com.king.valuate.spell.util.WVJBWebViewClient;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 : 注册供 H5 调用的录音评测方法(开始、停止、回放),
 * 并把评测结果与错误回调给 H5 端.
 */

public class EvaluateHandlerRegister implements
		IOralEvalSDK.ICallback {
	private final String TAG = "EvaluateHandlerRegister";
	private Context context;
	private WVJBWebViewClient webViewClient;
	private VoiceEvaluate evaluate;

	/**
	 * 存储录音 的输出流
	 */
	private FileOutputStream audioFileOut;
	/**
	 * 录音的名字
	 */
	private String recordName = "";
	private String recordUrl;
	/**
	 * Handler() with no Looper argument binds to the Looper of the constructing thread, so this
	 * object must be built on a thread that has one, such as the main thread.
	 */
	private Handler handler;
	private boolean evaluateCancel;
	/**
	 * Holds the id the web side sends in startRecord. onStart copies it into recordName, so it
	 * names the file that the next recording is saved to.
	 */
	private String mId;

	public EvaluateHandlerRegister(Context context,
			WVJBWebViewClient webViewClient) {
		this.context = context;
		this.webViewClient = webViewClient;
		evaluate = new VoiceEvaluate(context);
		evaluate.setCallback(this);

		//创建handler
		createHandler();

		//注册JS需要调取的方法
		registerFunctions();
	}

	private void createHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The what values here must match the ones set in onError and onStop; any other
				// value is ignored.
				switch (msg.what) {
				// 录音错误
				case 1048592:
					// msg.obj is the SDKError posted by onError. onlineSDKError handles it first,
					// and then only its errno is passed to JavaScript.
					SDKError error = (SDKError) msg.obj;
					VoiceEvaluate.onlineSDKError(context, error);
					//把录音错误回调到web端
					webViewClient.callHandler("recordErrorCallback",error.errno, new WVJBWebViewClient.WVJBResponseCallback() {

								@Override
								public void callback(Object data) {
									Log.i(TAG, "reponse data from js " + data);
								}
							});
					break;
				// 录音得分
				case 1048593:
					// 返回录音得分的结果回调
					try {
						// msg.obj is the JSON string built in onStop, holding data (the raw SDK
						// result) and url (the recording path). If it fails to parse, the error is
						// only printed and nothing reaches JavaScript.
						JSONObject object = new JSONObject(msg.obj.toString());
						webViewClient.callHandler("getRecordScore",object, new WVJBWebViewClient.WVJBResponseCallback() {

									@Override
									public void callback(Object data) {
										Log.i(TAG, "reponse data from js " + data);
									}
								});

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}

		};
	}

	private void registerFunctions() {
		// 注册 --js调取Android的方法

		webViewClient.registerHandler("startRecord", new WVJBWebViewClient.WVJBHandler() {
					@Override
					public void request(Object data, 
							WVJBWebViewClient.WVJBResponseCallback jsCallback) {
						Log.i(TAG, "handler = startRecord, data from web = "+ data);
						
						try {
							  // data must be a JSON object with string fields content and id. If
							  // either field is missing, a JSONException is thrown before evaluate
							  // starts, and it is only printed.
							  JSONObject jsonObj = new JSONObject(data.toString());  
							  Log.e(TAG, "startRecord: "+jsonObj);
							  String content = jsonObj.getString("content");
							  // mId is set before evaluate so that it is already in place whenever
							  // onStart reads it.
							  mId = jsonObj.getString("id");
							  evaluate.evaluate(content);//开始评测 
							Log.i(TAG, "handler = startRecord, data from web = "+ jsonObj.getString("content"));

						} catch (JSONException e) {
							e.printStackTrace();
						}  
						// This reply is sent after the try block, so JavaScript receives it even
						// when parsing failed and no evaluation started.
						jsCallback.callback("开始录音评测...");
					}
				});
		
		webViewClient.registerHandler("stopRecord", new WVJBWebViewClient.WVJBHandler() {

			@Override
			public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
				// This only stops the SDK; the file is closed and the score is posted from onStop.
				evaluate.stopIOralEvalSDK();
				jsCallback.callback("停止录音评测");
			}

		});

		webViewClient.registerHandler("playBack", new WVJBWebViewClient.WVJBHandler() {

			@Override
			public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {

				try {
					Log.i(TAG, "handler = playBack, data from web = "+ data);
					  JSONObject jsonObj = new JSONObject(data.toString());
					 // The id names a file under Configure.FOLDER_RECORD. recordFile throws
					 // IOException for ids that resolve outside that folder, and after any
					 // exception no reply is sent to JavaScript.
					 String id = jsonObj.getString("id");

					//id为web端传过来的id,
					//根据id 查询文件夹中相应录音，得到对应绝对路径recordUrl
					File file = recordFile(id);
					recordUrl = file.getAbsolutePath();

				MediaPlayerUtil.playFromSdCard(context, recordUrl);

				jsCallback.callback("录音回放");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		});
		
		webViewClient.registerHandler("logInf", new WVJBWebViewClient.WVJBHandler() {

			@Override
			public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
				// This handler only logs; jsCallback is never called, so JavaScript gets no reply.
				Log.e(TAG, "handler = logInf, data from web = "+ data);
			}
		});
		
		
	}

	@Override
	public void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len) {
		Log.i(TAG, "got " + len + " bytes of pcm " + "录音中......offset:"
				+ offset + "------len：" + len);

		try {
			// The stream is opened lazily on the first audio chunk, under the recordName set in
			// onStart. It stays open until onStop or onError closes it. Each call writes len
			// bytes of data starting at offset.
			if (audioFileOut == null) {
			
				// 存储本次的 录音评测的 录音文件
				audioFileOut = new FileOutputStream(recordFile(recordName));
			}
			audioFileOut.write(data, offset, len);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onError(IOralEvalSDK sdk, SDKError error,
			IOralEvalSDK.OfflineSDKError offlineError) {
		// Closing first makes the next recording open a new file. Only SDK errors reach the web
		// side; offlineError is not forwarded.
		closeAudioFileOut();

		if (error != null) {
			Log.e(TAG, "onError--->err: " + error.toString());
			// 把 录音的error 交给handler回调到web端
			Message msg = new Message();
			msg.what = 1048592;
			msg.obj=error;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onStart(IOralEvalSDK sdk, int audioId) {
		// Creates the recording folder before onAudioData opens a file in it, and fixes recordName
		// from mId for this recording.
		Log.i(TAG, "onStart:" + audioId);
		//创建存储录音的文件夹
		Configure.createSdCardPath(Configure.FOLDER_RECORD);

		//设置本次录音评测的名字
		recordName = mId;
	}

	@Override
	public void onStop(IOralEvalSDK sdk, String result, boolean isOfflineResult,
			String url, IOralEvalSDK.EndReason reason) {
		// 关闭录音文件输出流
		closeAudioFileOut();
		// A result goes to the web side only when result is non-null and parses to at least one
		// line. Otherwise the web side gets nothing.
		if (result != null) {
			// 录音评测结果
			EvaluateResult evaluateResult = evaluate.parseJsonResult(result);
			if (evaluateResult.getLines() != null && evaluateResult.getLines().size() > 0) {
				
				Log.i(TAG, "result: "+ evaluateResult.getLines().get(0).toString());

				// FOLDER_RECORD ends with a separator, so recordUrl matches the url field below.
				// For example, ".../Res/record/" with recordName "a1" gives ".../Res/record/a1".
				recordUrl = new File(new File(Configure.FOLDER_RECORD), recordName).getAbsolutePath();
			
			//把 录音结果交给handler回调到web端
			try {
				JSONObject object = new JSONObject();
				object.put("data", result);
				object.put("url", Configure.FOLDER_RECORD+recordName);
				Message msg = new Message();
				msg.what = 1048593;
				msg.obj = object.toString();
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			}
		}

	}

	@Override
	public void onVolume(IOralEvalSDK sdk, int volume) {
	}

	/**
	 * Resolves name against the canonical recording folder and accepts only paths strictly inside
	 * it. "a1" gives <folder>/a1. "../x" resolves to x in the Res folder and fails the prefix
	 * check, as does a name that resolves to the folder itself; both throw IOException, which
	 * onAudioData and playBack catch.
	 */
	private static File recordFile(String name) throws IOException {
		File base = new File(Configure.FOLDER_RECORD).getCanonicalFile();
		File file = new File(base, name).getCanonicalFile();
		if (!file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("录音文件不在录音目录内: " + name);
		}
		return file;
	}

	/**
	 * Nulling the field makes onAudioData open a new file for the next recording. When no stream
	 * is open, the call does nothing.
	 */
	private void closeAudioFileOut() {
		if (audioFileOut != null) {
			try {
				audioFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioFileOut = null;
		}

	}

}
