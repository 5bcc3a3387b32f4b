package jp.co.dradania.gshock.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP access.
 */
public class HttpUtil {

	/**
	 * GETs the url and returns the body's bytes, or null when the answer is not 200.
	 */
	public static byte[] getByteArrayFromURL(URL url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int len; (len = in.read(buf)) > 0;) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			con.disconnect();
		}
	}
}
