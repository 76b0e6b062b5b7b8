/*
 * Stand-in for the region server: message endpoints (class notices, homework, daily performance, colleague messages, scores, inbox and outbox).
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 */
package standin.region;

public final class MessageEndpoints {

	private final RegionServer server;

	MessageEndpoints(RegionServer server) {
		this.server = server;
	}
}
