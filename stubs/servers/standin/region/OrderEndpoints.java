/*
 * Stand-in for the region server: service opening, order activation, plans and usage endpoints.
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 */
package standin.region;

public final class OrderEndpoints {

	private final RegionServer server;

	OrderEndpoints(RegionServer server) {
		this.server = server;
	}
}
