package net.quatenex.szxy.android;

import android.os.Environment;

import net.quatenex.szxy.android.activity.chat.ChatPeer;
import net.quatenex.szxy.android.message2.MessageClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import standin.chat.ChatServer;
import standin.region.RegionServer;

/**
 * A test of jobs that talk to the region and chat servers: both stand-ins run on the ports the app's settings name,
 * the SD card is mounted; a peer a test opens is closed after it with the app's chat client.
 */
public abstract class ChatTestCase extends AppTestCase {

	protected RegionServer region;
	protected ChatServer chat;
	protected ChatPeer parent;

	@Before
	public void startServers() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		region = RegionServer.start(RegionServer.DEFAULT_PORT);
		chat = ChatServer.start(ChatServer.DEFAULT_PORT);
	}

	@After
	public void stopServers() {
		MessageClient.getInstance().dispose();
		if (parent != null) {
			parent.close();
		}
		chat.stop();
		region.stop();
	}
}
