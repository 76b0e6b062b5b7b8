/*
 * Stand-in for the region server: web page, learning content, news, campaign and media endpoints.
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 */
package standin.region;

public final class WebEndpoints {

	private final RegionServer server;

	WebEndpoints(RegionServer server) {
		this.server = server;
	}
}
