package net.quatenex.szxy.android.activity.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.obnetec.bigappleui.album.entity.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.action.BlueDreamUploadActivity;
import net.quatenex.szxy.android.activity.action.EduNewsActivity;
import net.quatenex.szxy.android.activity.action.EpEditActivity;
import net.quatenex.szxy.android.activity.action.EpEditUploadActivity;
import net.quatenex.szxy.android.activity.action.EpUploadActivity;
import net.quatenex.szxy.android.activity.action.RedDreamUploadActivity;
import net.quatenex.szxy.android.activity.score.CheckScoreActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import standin.region.WebEndpoints;

/** The in-app browser opened on a partner of the study tab: the page with the user's token and its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends RegionTestCase {
	@Test
	public void partnerPageLoadsWithTokenAndItsBridgeOpensTheUploadScreen() throws Exception {
		LoginedUser user = signIn("lijiazhang", "Par#2024");
		Intent intent = DianDuWebViewActivityTest.openPartner("同步课堂");
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		final ShadowWebView web = shadowOf((WebView) browser.findViewById(R.id.contentWebView));
		DianDuWebViewActivityTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return web.getLastLoadedUrl() != null && web.getLastLoadedUrl().contains("token=")
						&& !server.study().usages().isEmpty();
			}
		});
		String url = web.getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "/app/cp.htm?id=cp01&token="));
		String token = url.substring(url.indexOf("token=") + 6);
		assertEquals(user.getUserId(), server.signIn().tokenUserId(token));
		assertEquals("cp01", server.study().usages().get(0).cpId);
		// a parent of the subscribed service earns the points of using a partner
		DianDuWebViewActivityTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !server.me().points().isEmpty();
			}
		});
		assertEquals(user.getAccountId(), server.me().points().get(0).accountId);
		assertEquals(1, server.me().points().get(0).type);
		// and they show in the month's points history
		final CheckScoreActivity history = Robolectric.buildActivity(CheckScoreActivity.class).setup().get();
		DianDuWebViewActivityTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) history.findViewById(R.id.scoreList)).getAdapter().getCount() == 1;
			}
		});
		assertEquals(String.valueOf(server.me().points().get(0).score), ((TextView) history.findViewById(R.id.myScore)).getText().toString());

		// the page asks for the campaign upload screen through the bridge object
		WebViewActivity bridge = (WebViewActivity) web.getJavascriptInterface("androidClientWebView");
		bridge.gotoEpUploadActivity(user.getUserId(), "1");
		Intent upload = shadowOf(browser).getNextStartedActivity();
		assertEquals(EpUploadActivity.class.getName(), upload.getComponent().getClassName());

		// an upload with no picture chosen: the app's own message, nothing sent
		EpUploadActivity screen = Robolectric.buildActivity(EpUploadActivity.class, upload).setup().get();
		screen.findViewById(R.id.typeLayout).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) types.findViewById(R.id.checkListView);
		choices.getAdapter().getView(0, null, choices).performClick();
		screen.findViewById(R.id.uploadImageBtn).performClick();
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/act/uploadeEpEntryFile.htm").isEmpty());
	}

	/** The page's bridge opens the upload screen: name, kind, description, one picture uploaded, entry submitted. */
	@Test
	public void campaignEntryWithAPictureIsUploadedAndSubmitted() throws Exception {
		LoginedUser user = signIn("lijiazhang", "Par#2024");
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class,
				DianDuWebViewActivityTest.openPartner("同步课堂")).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.contentWebView);
		((WebViewActivity) shadowOf(web).getJavascriptInterface("androidClientWebView")).gotoEpUploadActivity(user.getUserId(), "1");
		final EpUploadActivity screen = Robolectric.buildActivity(EpUploadActivity.class,
				shadowOf(browser).getNextStartedActivity()).setup().get();

		write(screen, R.id.nameLayout, "我家的小菜园");
		write(screen, R.id.wordLayout, "和爸爸一起种的青菜。");
		screen.findViewById(R.id.typeLayout).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.checkListView);
		choices.getAdapter().getView(0, null, choices).performClick();

		choosePicture(screen);

		uploadPicturesAndSubmit(screen);
		Intent mine = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), mine.getComponent().getClassName());
		assertTrue(mine.getStringExtra("webUrl"), mine.getStringExtra("webUrl").contains("/epdream/myEntryList.htm?docTitle=1&userId=" + user.getUserId()));

		WebEndpoints.EpEntry entry = server.web().entries().get(0);
		assertEquals("我家的小菜园", entry.name);
		assertEquals("和爸爸一起种的青菜。", entry.content);
		assertEquals(1, entry.imgNum);
		assertEquals(3, entry.files.size());
		for (byte[] jpg : entry.files.values()) {
			assertEquals((byte) 0xFF, jpg[0]);
			assertEquals((byte) 0xD8, jpg[1]);
		}

		// the list page's link opens the edit screen with the entry's picture; the new name shows in the list
		WebViewActivity list = Robolectric.buildActivity(WebViewActivity.class, mine).setup().get();
		String[] a = page(mine).replaceAll("(?s).*gotoEditEpUploadActivity\\('(.*?)'\\).*", "$1").split("','");
		bridge(list).gotoEditEpUploadActivity(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9]);
		final EpEditUploadActivity edit = Robolectric.buildActivity(EpEditUploadActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		DianDuWebViewActivityTest.idleUntil(() -> edit.findViewById(R.id.uploadImageCancelBtn).getVisibility() == View.VISIBLE);
		GridView pictures = (GridView) edit.findViewById(R.id.albumDisplayView);
		ImageView shown = (ImageView) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.album_item_photo);
		DianDuWebViewActivityTest.idleUntil(() -> shown.getDrawable() != null);
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth()); // the entry's picture
		write(edit, R.id.nameLayout, "我家的大菜园");
		edit.findViewById(R.id.uploadBtn).performClick();
		toast("提交成功");
		String after = page(shadowOf(edit).getNextStartedActivity());
		assertTrue(after, after.contains("<li>我家的大菜园 (1)") && !after.contains("小菜园"));
	}

	/** An entry of a chosen kind with no pictures yet: its edit screen takes pictures from the album. */
	@Test
	public void entryWithoutPicturesGetsOneWhenEdited() throws Exception {
		LoginedUser user = signIn("lijiazhang", "Par#2024");
		WebViewActivity list = Robolectric.buildActivity(WebViewActivity.class,
				DianDuWebViewActivityTest.openPartner("同步课堂")).setup().get();
		bridge(list).gotoEditEpUploadActivity("e1", "", "1", "和爸爸一起种的青菜。", "", "0", "0", "1", user.getUserId(), "我家的小菜园");
		EpEditUploadActivity edit = Robolectric.buildActivity(EpEditUploadActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		choosePicture(edit);
		assertEquals(2, ((GridView) edit.findViewById(R.id.albumDisplayView)).getAdapter().getCount());
	}

	/** The page's bridge opens the color dream upload screen: name, description, one picture uploaded, entry submitted. */
	@Test
	public void colorDreamEntryWithAPictureIsUploadedAndSubmitted() throws Exception {
		LoginedUser user = signIn("lijiazhang", "Par#2024");
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class,
				DianDuWebViewActivityTest.openPartner("同步课堂")).setup().get();
		bridge(browser).gotoColorDreamActivity("绿色家园", user.getUserId());
		RedDreamUploadActivity screen = Robolectric.buildActivity(RedDreamUploadActivity.class,
				shadowOf(browser).getNextStartedActivity()).setup().get();

		write(screen, R.id.nameLayout, "阳台上的花");
		write(screen, R.id.wordLayout, "妈妈和我一起浇的花。");
		screen.findViewById(R.id.picLayout).performClick();
		choosePicture(screen);
		uploadPicturesAndSubmit(screen);
		assertTrue(screen.isFinishing());
		WebEndpoints.EpEntry entry = server.web().entries().get(0);
		assertEquals("绿色家园", entry.actName);
		assertEquals("阳台上的花", entry.name);
		assertEquals(3, entry.files.size());
	}

	/** The page's bridge opens the video upload screen: an mp4 of the phone is compressed, uploaded and the entry submitted. */
	@Test
	public void blueDreamVideoIsCompressedUploadedAndSubmitted() throws Exception {
		LoginedUser user = signIn("lijiazhang", "Par#2024");
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class,
				DianDuWebViewActivityTest.openPartner("同步课堂")).setup().get();
		bridge(browser).gotoBlueDreamActivity(user.getUserId());
		BlueDreamUploadActivity screen = Robolectric.buildActivity(BlueDreamUploadActivity.class,
				shadowOf(browser).getNextStartedActivity()).setup().get();

		// a 3 s clip of the phone, and what the device's media framework reads from it: its length, one video track
		byte[] sample = new byte[2048];
		new Random(5).nextBytes(sample);
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kite.mp4");
		FileUtils.writeByteArrayToFile(clip, sample);
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		MediaFormat track = MediaFormat.createVideoFormat("video/avc", 32, 24);
		track.setLong(MediaFormat.KEY_DURATION, 3000000L);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), track, sample);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
		screen.findViewById(R.id.addBtn).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		ShadowToast.reset();
		screen.findViewById(R.id.uploadVideoBtn).performClick();
		toast("视频上传成功");
		((EditText) screen.findViewById(R.id.nameEdit)).setText("放风筝的下午");
		((EditText) screen.findViewById(R.id.contentEdit)).setText("春天在公园放风筝。");
		screen.findViewById(R.id.applyBtn).performClick();
		toast("提交成功");
		WebEndpoints.EpEntry entry = server.web().entries().get(0);
		assertEquals("放风筝的下午", entry.name);
		assertArrayEquals(sample, entry.files.values().iterator().next());
	}

	/** The object the browser's page calls as androidClientWebView. */
	private static WebViewActivity bridge(WebViewActivity browser) {
		return (WebViewActivity) shadowOf((WebView) browser.findViewById(R.id.contentWebView)).getJavascriptInterface("androidClientWebView");
	}

	/** The page a browser screen was started on, as the stand-in serves it. */
	private static String page(Intent browser) throws Exception {
		return IOUtils.toString(new URL(browser.getStringExtra("webUrl")), "UTF-8");
	}

	/** Picks a picture of the phone through the screen's first grid cell and the album. */
	private static void choosePicture(Activity screen) throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "garden.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		GridView album = (GridView) screen.findViewById(R.id.albumDisplayView);
		album.getAdapter().getView(0, null, album).findViewById(R.id.album_item_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chooseAlbumBtn).performClick();
		List<ImageItem> chosen = new ArrayList<ImageItem>();
		ImageItem item = new ImageItem();
		item.imagePath = picture.getPath();
		chosen.add(item);
		AlbumConfig.setSelList(chosen); // what the user ticks in the picker
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
	}

	/** The page shares itself through the bridge, at once or from the title bar's menu: the share is titled with the page's title. */
	@Test
	public void thePageIsSharedUnderItsTitle() throws Exception {
		signIn("lijiazhang", "Par#2024");
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class,
				DianDuWebViewActivityTest.openPartner("同步课堂")).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.contentWebView);
		WebViewActivity bridge = bridge(browser);
		String image = "http%3A%2F%2Fimg.example%2Fcp01.jpg";
		bridge.doOnlyShowShare("同步课堂", web.getUrl(), image, "一起来上同步课堂", "快来看看");
		assertEquals("同步课堂", sharedTitle(browser));
		bridge.showShareWeixin("同步课堂", web.getUrl(), image, "一起来上同步课堂", "快来看看");
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView);
		menu.performItemClick(null, 1, 1); // 分享
		assertEquals("同步课堂", sharedTitle(browser));
	}

	/** Picks WeChat in the share kit's list and reads the title of what is handed to the system. */
	private static String sharedTitle(Activity browser) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(browser).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
	}

	/** The older news list (as the older home starts it): a row opens its article, which the server gives the web view. */
	@Test
	public void newsRowOpensItsArticle() throws Exception {
		signIn("lijiazhang", "Par#2024");
		EduNewsActivity news = Robolectric.buildActivity(EduNewsActivity.class).setup().get();
		final ListView list = (ListView) news.findViewById(R.id.contentList);
		DianDuWebViewActivityTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("全省中小学秋季开学工作部署", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
		row.findViewById(R.id.news_content).performClick();
		NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
		String html = page((WebView) article.findViewById(R.id.contentwebView));
		assertTrue(html, html.contains("<h1>全省中小学秋季开学工作部署</h1>"));
	}

	/** The page the web view loaded, as the server gives it to a browser. */
	public static String page(WebView web) throws Exception {
		return IOUtils.toString(new URL(shadowOf(web).getLastLoadedUrl()), "UTF-8");
	}

	private static void toast(final String text) throws Exception {
		DianDuWebViewActivityTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	/** Uploads the chosen pictures, then submits the entry, each as its toast says. */
	private static void uploadPicturesAndSubmit(Activity screen) throws Exception {
		ShadowToast.reset();
		screen.findViewById(R.id.uploadImageBtn).performClick();
		toast("图片上传成功");
		screen.findViewById(R.id.uploadBtn).performClick();
		toast("提交成功");
	}

	/** Presses a row of the upload screen and writes the words on the edit screen it opens. */
	private static void write(Activity screen, int row, String words) {
		screen.findViewById(row).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(EpEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		EpEditActivity editor = Robolectric.buildActivity(EpEditActivity.class, edit.intent).setup().get();
		((EditText) editor.findViewById(R.id.workWord)).setText(words);
		editor.findViewById(R.id.confirmBtn).performClick();
		shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}
}
