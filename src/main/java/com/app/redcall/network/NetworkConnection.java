package com.app.redcall.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

/**
 * The app's HTTP calls. Each answers the body of the reply, or "UnKnownHostException" /
 * "IOException" when the server can't be reached (JsonParser.getErorCode turns both into 102).
 *
 * With the system property gallevio.server set (e.g. http://127.0.0.1:8080), the scheme and host
 * of every URL are replaced by that value, so the app talks to that server.
 */
public class NetworkConnection {

	private static final int TIMEOUT = 30000;

	/**
	 * Points a URL at the server that gallevio.server names; unchanged when it is unset.
	 */
	public static String resolve(String url) {
		String server = System.getProperty("gallevio.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int path = url.indexOf('/', start + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	/** POSTs the JSON object to the URL. */
	public static String networkHit(JSONObject json, String url) {
		return send(url, "application/json; charset=utf-8", json.toString().getBytes(), null);
	}

	/** GETs the URL as it is. */
	public static String networkHitForGet(String url) {
		return send(url, null, null, null);
	}

	/** GETs the URL with every query value URL-encoded. */
	public static String networkHitForGetEncoded(String url) {
		int query = url.indexOf('?');
		if (query < 0) {
			return networkHitForGet(url);
		}
		StringBuilder encoded = new StringBuilder(url.substring(0, query + 1));
		String[] pairs = url.substring(query + 1).split("&");
		try {
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (i > 0) {
					encoded.append('&');
				}
				if (eq < 0) {
					encoded.append(pairs[i]);
				} else {
					encoded.append(pairs[i].substring(0, eq + 1)).append(URLEncoder.encode(pairs[i].substring(eq + 1), "UTF-8"));
				}
			}
		} catch (IOException e) {
			return "IOException";
		}
		return networkHitForGet(encoded.toString());
	}

	/** POSTs the multipart entity to the URL. */
	public static String networkHitByMultiPart(String url, MultipartEntity entity) {
		return send(url, entity.getContentType().getValue(), null, entity);
	}

	private static String send(String url, String contentType, byte[] body, MultipartEntity entity) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (contentType != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				if (entity != null) {
					entity.writeTo(out);
				} else {
					out.write(body);
				}
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				return null;
			}
			return new String(readAll(in), "UTF-8");
		} catch (UnknownHostException e) {
			return "UnKnownHostException";
		} catch (IOException e) {
			return "IOException";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int read;
		while ((read = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		in.close();
		return buffer.toByteArray();
	}
}
