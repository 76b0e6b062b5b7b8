package com.evrerel.ftp;

import net.quatenex.szxy.android.AppTestCase;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;

import com.evrerel.ftp.manager.FtpReportManager;
import com.evrerel.ftp.util.FileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The FTP speed test screen: its buttons drive OTSFtpPlug, whose transfers go through the native
 * library LibcurlTest (java.library.path) to an FTP server on 127.0.0.1 started here.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpSpeedTestTest extends AppTestCase {

	/**
	 * Used both to write the case files and to read summary.csv back.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** a valid password with the characters an ftp:// address reserves */
	private static final String PASSWORD = "se#c@r:e/t 1";

	/**
	 * JUnit gives each test a fresh folder and deletes it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FtpServer server;
	private File root;
	/**
	 * Known only after the server starts, because the listener asks for port 0.
	 */
	private int port;
	/**
	 * Payload whose exact length the status and summary checks compare against.
	 */
	private byte[] data;

	@Before
	public void startServer() throws Exception {
		root = tmp.newFolder("ftproot");
		// This is 1,048,593 bytes, which is not a multiple of 1024.
		data = new byte[1024 * 1024 + 17];
		// The fixed seed 7 gives the same bytes on every run.
		new Random(7).nextBytes(data);
		new File(root, "pub").mkdirs();
		Files.write(new File(root, "pub/file.bin").toPath(), data);

		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
		// Passive data connections are also offered on loopback, so both control and data stay on
		// 127.0.0.1.
		dataConnection.setPassiveAddress("127.0.0.1");
		listenerFactory.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
		serverFactory.addListener("default", listenerFactory.createListener());
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.getAbsolutePath());
		// Without WritePermission the server refuses stores, and the upload test could not create
		// in/1_up.bin.
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		userManager.save(user);
		serverFactory.setUserManager(userManager);
		server = serverFactory.createServer();
		server.start();
		// Read after start(); before that the listener has not bound a port.
		port = serverFactory.getListener("default").getPort();
	}

	@After
	public void stopServer() {
		// Frees the port and threads so the next test's server starts on its own.
		server.stop();
	}

	/**
	 * Builds the case JSON by plain concatenation; PASSWORD's characters need no JSON escaping, so
	 * the text stays valid. A null uploadFile leaves the uploadfile key out, and threadnum is
	 * always "1". For example, caseJson("download", "/pub/file.bin", null) yields serverport set
	 * to the live port and no uploadfile entry.
	 */
	private String caseJson(String type, String filePath, String uploadFile) {
		return "{\"taskitempara\":{\"ftptype\":\"" + type + "\",\"serverip\":\"127.0.0.1\",\"serverport\":\"" + port
				+ "\",\"username\":\"tester\",\"password\":\"" + PASSWORD + "\",\"filepath\":\"" + filePath + "\","
				+ (uploadFile == null ? "" : "\"uploadfile\":\"" + uploadFile + "\",") + "\"threadnum\":\"1\"}}";
	}

	private static void write(File file, String text) throws Exception {
		// Overwrites any earlier content, which the second-setup test relies on.
		Files.write(file.toPath(), text.getBytes(UTF8));
	}

	private static void waitFinished(OTSFtpPlug plug) throws InterruptedException {
		// Polls every 20 ms for up to 30 s; the assertion after the loop turns a timeout into a
		// failure.
		long end = System.currentTimeMillis() + 30000;
		while (!plug.isTestFinish() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("transfer did not finish", plug.isTestFinish());
	}

	/** Checks the summary lines after a transfer of data and returns the values line's fields. */
	private String[] checkSummary(List<String> summary, String method, String addr) {
		// Exactly two lines: the title and one values line.
		assertEquals(2, summary.size());
		assertEquals(FtpReportManager.SUMMARY_TITLE, summary.get(0));
		// Eight comma-separated fields: method, address, thread count, two byte counts, a
		// non-negative number, one field left unchecked, and the result.
		String[] f = summary.get(1).split(",");
		assertEquals(summary.get(1), 8, f.length);
		assertEquals(method, f[0]);
		assertEquals(addr, f[1]);
		assertEquals("1", f[2]);
		assertEquals(String.valueOf(data.length), f[3]);
		assertEquals(String.valueOf(data.length), f[4]);
		assertTrue(summary.get(1), Long.parseLong(f[5]) >= 0);
		assertEquals("success", f[7]);
		return f;
	}

	@Test
	public void downloadFromTheScreenGivesTheFileAndItsSummary() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String taskDir = FileUtils.getTaskDir();
		// The download case file is named CaseFTPDOWNLOAD.json in the task directory.
		write(new File(taskDir, "CaseFTPDOWNLOAD.json"), caseJson("download", "/pub/file.bin", null));

		activity.findViewById(R.id.button2).performClick();
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.button3).performClick();
		// The transfer runs off the main thread, so the test must wait before reading any results.
		waitFinished(activity.plug);

		List<String> status = activity.plug.checkStatus2();
		// One status line per thread: index, method, done/total bytes, and the result.
		assertEquals(Arrays.asList("1,下载," + data.length + "/" + data.length + ",success"), status);
		List<String> summary = activity.plug.obtainSummaryReportInfo();
		checkSummary(summary, "下载", "127.0.0.1:" + port + "/pub/file.bin");

		// The download lands under external storage in ftp/, with its name prefixed "1_".
		File saved = new File(Environment.getExternalStorageDirectory(), "ftp/1_file.bin");
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		String csv = new String(Files.readAllBytes(new File(taskDir, "summary.csv").toPath()), UTF8);
		// summary.csv holds the same two lines, each ending in "\n".
		assertEquals(summary.get(0) + "\n" + summary.get(1) + "\n", csv);

		activity.findViewById(R.id.button7).performClick();
		// After button7 the plug has no status at all, as opposed to an empty list.
		assertNull(activity.plug.checkStatus2());
	}

	@Test
	public void uploadFromTheScreenPutsTheFileOnTheServer() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String taskDir = FileUtils.getTaskDir();
		Files.write(new File(taskDir, "up.bin").toPath(), data);
		// uploadfile names the local file relative to the task directory; the server path is
		// /in/up.bin.
		write(new File(taskDir, "CaseFTPUPLOAD.json"), caseJson("upload", "/in/up.bin", "up.bin"));

		activity.findViewById(R.id.button1).performClick();
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.button3).performClick();
		waitFinished(activity.plug);

		checkSummary(activity.plug.obtainSummaryReportInfo(), "上传", "127.0.0.1:" + port + "/in/1_up.bin");
		// The server stores the upload with the same "1_" prefix, under in/ beneath the user's
		// root.
		assertArrayEquals(data, Files.readAllBytes(new File(root, "in/1_up.bin").toPath()));
		activity.findViewById(R.id.button7).performClick();
	}

	@Test
	public void executeAfterAFailedSecondSetupStartsNoTransfer() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		File caseFile = new File(FileUtils.getTaskDir(), "CaseFTPDOWNLOAD.json");
		write(caseFile, caseJson("download", "/pub/file.bin", null));
		activity.findViewById(R.id.button2).performClick();
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		// the second case file names no server
		write(caseFile, "{\"taskitempara\":{\"ftptype\":\"download\",\"filepath\":\"/pub/file.bin\"}}");
		// The same file, overwritten with no serverip, username or password, makes this second
		// setup fail.
		activity.findViewById(R.id.button2).performClick();
		assertEquals("fail", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.button3).performClick();
		waitFinished(activity.plug);
		// An empty list, not null: execute finishes without a transfer, so nothing from the first
		// setup runs.
		assertEquals(Arrays.<String>asList(), activity.plug.checkStatus2());
		activity.findViewById(R.id.button7).performClick();
	}

	@Test
	public void setupWithAMissingParameterAnswersFail() throws Exception {
		// the case file names no server
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		write(new File(FileUtils.getTaskDir(), "CaseFTPDOWNLOAD.json"),
				"{\"taskitempara\":{\"ftptype\":\"download\",\"filepath\":\"/pub/file.bin\"}}");
		activity.findViewById(R.id.button2).performClick();
		assertEquals("fail", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.button5).performClick();
		// Pressing button5 after a failed setup only gives the not-initialized toast.
		assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());

		// no taskItemParamPath in the Bundle
		OTSFtpPlug plug = new OTSFtpPlug();
		Bundle bundle = new Bundle();
		// Three of the keys setup4test reads are given; taskItemParamPath is left out.
		bundle.putString("taskItemOutputPath", FileUtils.getTaskDir() + "summary.csv");
		bundle.putString("taskItemDataPath", tmp.newFolder("data").getAbsolutePath());
		bundle.putString("OTSLanguageCode", "zh");
		assertEquals("fail", plug.setup4test(RuntimeEnvironment.getApplication(), bundle));
		assertNull(plug.checkStatus2());
		// A plug that never set up still counts as finished, so waitFinished would not block on
		// it.
		assertTrue(plug.isTestFinish());
	}
}
