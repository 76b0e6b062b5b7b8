/*
 * Stand-in for the region server: one request the app sent, as the stand-in recorded it
 * (path, method, query + form params decoded as UTF-8, time, reply status, signature result).
 */
package standin.region;

import java.util.Collections;
import java.util.Map;

public final class Request {

	private final String method;
	private final String path;
	private final Map<String, String> params;
	private final long time;
	volatile int status;
	volatile Boolean signatureValid;

	Request(String method, String path, Map<String, String> params, long time) {
		this.method = method;
		this.path = path;
		this.params = Collections.unmodifiableMap(params);
		this.time = time;
	}

	public String method() {
		return method;
	}

	/** e.g. "/api/loginApp.htm" */
	public String path() {
		return path;
	}

	/** Query and form params, decoded; the order the app sent them. */
	public Map<String, String> params() {
		return params;
	}

	public String param(String name) {
		return params.get(name);
	}

	public long time() {
		return time;
	}

	/** HTTP status the stand-in answered (404 when no endpoint serves the path). */
	public int status() {
		return status;
	}

	/** Result of the securyKey check, or null when the endpoint does not check one. */
	public Boolean signatureValid() {
		return signatureValid;
	}

	@Override
	public String toString() {
		return method + " " + path + " " + params + " -> " + status;
	}
}
