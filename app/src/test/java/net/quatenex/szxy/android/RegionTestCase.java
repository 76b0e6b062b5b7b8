package net.quatenex.szxy.android;

import org.junit.After;
import org.junit.Before;

import standin.region.RegionServer;

/**
 * A test of jobs that talk to the region server: its stand-in runs on the port the app's website_config row names.
 */
public abstract class RegionTestCase extends AppTestCase {

	protected RegionServer server;

	@Before
	public void startRegionServer() {
		server = RegionServer.start(RegionServer.DEFAULT_PORT);
	}

	@After
	public void stopRegionServer() {
		server.stop();
	}
}
