/*
 * Stand-in for the region server: me-tab and school-life endpoints (profile, feedback, timetable, attendance, points, quiz, leave, visitor QR).
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 */
package standin.region;

public final class MeEndpoints {

	private final RegionServer server;

	MeEndpoints(RegionServer server) {
		this.server = server;
	}
}
