/*
 * Wraps one evaluation session of the SDK. evaluate stops any running session, builds a start
 * config with a score adjustment taken from Configure.evaluation_Model, and starts recording with
 * the stored callback. Results go to that callback. parseJsonResult turns result JSON into an
 * EvaluateResult, and onlineSDKError maps errors to a toast.
 */
package com.king.valuate.spell.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.king.valuate.spell.bean.EvaluateResult;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

/**
 * 类说明 : 录音评测，封装评测 SDK 的启动、停止与结果解析
 */
public class VoiceEvaluate {
	private static final String TAG = "VoiceEvaluate";
	private Context context;
	private IOralEvalSDK.ICallback callback;
	private IOralEvalSDK oralEvalSDK;

	public VoiceEvaluate(Context context) {
		this.context = context;
	}

	/**
	 * Set this before evaluate, because the callback is handed to the SDK when the session starts.
	 */
	public void setCallback(IOralEvalSDK.ICallback callback) {
		this.callback = callback;
	}

	/**
	 * 开始评测（先停掉上一次未结束的评测）
	 * @param content 要朗读的文本
	 */
	public void evaluate(String content) {
		stopIOralEvalSDK();
		OralEvalSDKFactory.StartConfig cfg = new OralEvalSDKFactory.StartConfig(content);
		// 评测模式：1 较难，2 一般，3 较简单
		switch (Configure.evaluation_Model) {
		case Configure.EvaluationModel.Diffcult:
			cfg.setScoreAdjuest(0.6f);
			break;
		case Configure.EvaluationModel.Simple:
			cfg.setScoreAdjuest(1.6f);
			break;
		default:
			cfg.setScoreAdjuest(1.0f);
			break;
		}
		oralEvalSDK = OralEvalSDKFactory.start(context, cfg, callback);
	}

	/**
	 * 停止录音，结果通过回调返回
	 */
	public void stopIOralEvalSDK() {
		// Nulling the handle after stop makes a repeated call, including the one inside evaluate,
		// do nothing.
		if (oralEvalSDK != null) {
			oralEvalSDK.stop();
			oralEvalSDK = null;
		}
	}

	/**
	 * 解析评测结果 json，无法解析时返回没有 lines 的结果
	 */
	public EvaluateResult parseJsonResult(String json) {
		try {
			EvaluateResult result = new Gson().fromJson(json, EvaluateResult.class);
			// Gson returns null for empty input. That case and a syntax error both yield an
			// EvaluateResult whose lines are null.
			if (result != null) {
				return result;
			}
		} catch (JsonSyntaxException e) {
			Log.e(TAG, "parseJsonResult: " + e.getMessage());
		}
		return new EvaluateResult();
	}

	/**
	 * 提示在线评测错误
	 */
	public static void onlineSDKError(Context context, SDKError error) {
		String msg;
		// The audio-record errno is checked first, so it wins even over network-category errors.
		// Any other error shows its errno number.
		if (error.errno == SDKError.ERRNO_AUDIO_RECORD) {
			msg = "无法录音，请检查录音权限";
		} else if (error.category == SDKError.Category.Network || error.errno == SDKError.ERRNO_SERVICE_UNAVAILABLE) {
			msg = "评测服务不可用，请稍后再试";
		} else {
			msg = "录音评测出错(" + error.errno + ")";
		}
		Log.e(TAG, "onlineSDKError: " + error);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
