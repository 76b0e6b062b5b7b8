/*
 * Stand-in for the region server: class album, class circle, contacts and invitation endpoints.
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 */
package standin.region;

public final class AlbumEndpoints {

	private final RegionServer server;

	AlbumEndpoints(RegionServer server) {
		this.server = server;
	}
}
