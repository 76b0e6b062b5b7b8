/*
 * Stand-in for the region server: chat endpoints (file upload for chat messages, contacts of a conversation).
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 */
package standin.region;

public final class ChatEndpoints {

	private final RegionServer server;

	ChatEndpoints(RegionServer server) {
		this.server = server;
	}
}
