/*
 * A manual test screen that drives OTSFtpPlug through its whole lifecycle with nine buttons. Two
 * buttons run setup from a bundle of output paths, storage folders, server settings, language and
 * a JSON parameter file, one for an upload case and one for a download case. The other buttons
 * start, stop, poll status, check completion, tear down and read the detail and summary reports.
 * Setup must come before start, and the report buttons show a prompt when the plug returns null.
 * The native library loads once, when the class is initialized.
 */
package com.evrerel.ftp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.evrerel.ftp.util.FileUtils;

import java.io.File;
import java.util.List;

public class MainActivity extends Activity implements OnClickListener {

	/**
	 * btn and ids are parallel arrays: ids[i] gives the view stored in btn[i], so both must keep
	 * the same length of nine.
	 */
	private Button[] btn = new Button[9];

	int[] ids = { R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8,
			R.id.button9 };

	OTSFtpPlug plug;
	private String taskDir;
	List<String> infoList;

	static {
		// Loaded in a static initializer, so the library is present before onCreate or any plug
		// call made from this activity.
		System.loadLibrary("LibcurlTest");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		plug = new OTSFtpPlug();

		for (int i = 0; i < btn.length; i++) {
			btn[i] = (Button) findViewById(ids[i]);
			btn[i].setOnClickListener(this);
		}
		// taskDir is joined directly to the file names below, so any trailing separator has to
		// come from its own value.
		taskDir = FileUtils.getTaskDir();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			Bundle bundleUp = new Bundle();
			// Upload setup: setup4test answers "success" or "fail", and that answer is shown as a
			// toast.
			bundleUp.putString("taskItemOutputPath", taskDir + "summary.csv");
			bundleUp.putString("taskItemDetailOutputPath", taskDir
					+ "detail.csv");
			bundleUp.putString("taskItemTempPath", Environment
					.getExternalStorageDirectory().getAbsoluteFile()
					+ File.separator + "ftp");
			bundleUp.putString("taskItemDataPath", Environment
					.getExternalStorageDirectory().getAbsoluteFile()
					+ File.separator + "ftp");
			bundleUp.putString("OTSCloudServerIP", "192.168.179.179");
			bundleUp.putString("OTSCloudServerPort", "9000");
			bundleUp.putString("OTSVersionName", "2.1.0");
			bundleUp.putString("taskItemParamPath", taskDir + File.separator
					+ "CaseFTPUPLOAD.json");
			bundleUp.putString("OTSLanguageCode", "zh");
			Toast.makeText(this, plug.setup4test(this, bundleUp), Toast.LENGTH_SHORT).show();
			break;
		case R.id.button2:
			// Uses the same keys as the upload setup, and only the parameter file changes to the
			// download case.
			Bundle bundleDown = new Bundle();
			bundleDown.putString("taskItemOutputPath", taskDir + "summary.csv");
			bundleDown.putString("taskItemDetailOutputPath", taskDir
					+ "detail.csv");
			bundleDown.putString("taskItemTempPath", Environment
					.getExternalStorageDirectory().getAbsoluteFile()
					+ File.separator + "ftp");
			bundleDown.putString("taskItemDataPath", Environment
					.getExternalStorageDirectory().getAbsoluteFile()
					+ File.separator + "ftp");
			bundleDown.putString("OTSCloudServerIP", "192.168.179.179");
			bundleDown.putString("OTSCloudServerPort", "9000");
			bundleDown.putString("OTSVersionName", "2.1.0");
			bundleDown.putString("taskItemParamPath", taskDir + File.separator
					+ "CaseFTPDOWNLOAD.json");
			bundleDown.putString("OTSLanguageCode", "zh");
			Toast.makeText(this, plug.setup4test(this, bundleDown), Toast.LENGTH_SHORT).show();
			break;
		case R.id.button3:
			plug.executeTest();
			break;
		case R.id.button4:
			plug.stopTask();
			break;
		case R.id.button5:
			// A null list means no setup has been done. infoList is cleared after showing so a
			// later button never shows a stale list.
			infoList = plug.checkStatus2();
			if(infoList != null) {
				Toast.makeText(this, infoList.toString(), Toast.LENGTH_LONG).show();
				infoList = null;
			} else {
				Toast.makeText(this, "请先初始化", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button6:
			// isTestFinish also returns true when nothing was set up, so "true" here does not
			// prove that a run completed.
			boolean flag = plug.isTestFinish();
			Toast.makeText(this, flag + "", Toast.LENGTH_LONG).show();
			break;
		case R.id.button7:
			// After teardown the start button only logs an error until one of the setup buttons is
			// pressed again.
			plug.teardown4test();
			break;
		case R.id.button8:
			infoList = plug.obtainDetailReportInfo();
			if(infoList != null) {
				Toast.makeText(this, infoList.toString(), Toast.LENGTH_LONG).show();
				infoList = null;
			} else {
				Toast.makeText(this, "请先初始化", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button9:
			// The first summary read after a start gets the first-read flag from the plug, and
			// later reads do not.
			infoList = plug.obtainSummaryReportInfo();
			if(infoList != null) {
				Toast.makeText(this, infoList.toString(), Toast.LENGTH_LONG).show();
				infoList = null;
			} else {
				Toast.makeText(this, "请先初始化", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

}
