/*
 * Stand-in for the region server: reads a multipart/form-data body (the app's file uploads through
 * android-async-http RequestParams). Text parts become params; each file part adds its file name to
 * the param of its name (comma-joined) and keeps its bytes for the endpoint that stores them.
 */
package standin.region;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Multipart {

	/** file name -> bytes of the last multipart bodies read, by file name */
	static final Map<String, byte[]> FILES = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	private Multipart() {
	}

	static boolean isMultipart(String contentType) {
		return contentType != null && contentType.toLowerCase().startsWith("multipart/form-data");
	}

	static void parse(String contentType, byte[] body, Map<String, String> into) throws UnsupportedEncodingException {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		List<Integer> starts = new ArrayList<Integer>();
		for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
			starts.add(i);
		}
		for (int k = 0; k + 1 < starts.size(); k++) {
			int from = starts.get(k) + delimiter.length + 2; // CRLF after the delimiter
			int to = starts.get(k + 1) - 2; // CRLF before the next delimiter
			if (from >= to) {
				continue;
			}
			byte[] crlf2 = "\r\n\r\n".getBytes("ISO-8859-1");
			int headerEnd = indexOf(body, crlf2, from);
			if (headerEnd < 0 || headerEnd > to) {
				continue;
			}
			String headers = new String(body, from, headerEnd - from, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, to);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (name == null) {
				continue;
			}
			if (fileName == null) {
				into.put(name, new String(content, "UTF-8"));
			} else {
				FILES.put(fileName, content);
				String before = into.get(name);
				into.put(name, before == null ? fileName : before + "," + fileName);
			}
		}
	}

	private static String attribute(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String piece : line.split(";")) {
				piece = piece.trim();
				if (piece.startsWith(key + "=")) {
					return piece.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

}
