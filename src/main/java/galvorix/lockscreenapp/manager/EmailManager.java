/*
 * Sends one multipart/form-data POST to Common.POST_EMAIL_URL with two parts, the recipients text
 * and the photo file, and reports success as a boolean. The photo is streamed in 4096-byte chunks,
 * and the connection is disconnected on every path.
 */
package galvorix.lockscreenapp.manager;

import android.util.Log;

import galvorix.lockscreenapp.Common;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the intruder photo and its recipients to the e-mail server at Common.POST_EMAIL_URL,
 * which mails it on.
 */
public class EmailManager {

	private static final String TAG = EmailManager.class.getSimpleName();
	private static final String BOUNDARY = "----LockScreenAppBoundary";

	private String mAddress;
	private String mPassword;

	/**
	 * Keeps the sender account.
	 */
	public EmailManager(String address, String password) {
		mAddress = address;
		mPassword = password;
	}

	/**
	 * Posts the recipients and the photo as multipart/form-data; true when the server answers
	 * HTTP 200.
	 */
	public static boolean sendPhotoToServer(String recipients, File photo) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL("http://" + Common.POST_EMAIL_URL).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// Each part opens with --BOUNDARY on its own line, then its headers, a blank line and
			// the body; the closing marker adds a trailing --.
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"recipients\"\r\n\r\n");
			// Recipients go out as UTF-8, while writeBytes keeps only the low byte of each char,
			// so the header lines and the file name are sent one byte per char.
			out.write(recipients.getBytes("UTF-8"));
			out.writeBytes("\r\n--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"photo\"; filename=\"" + photo.getName() + "\"\r\n");
			out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
			InputStream in = new FileInputStream(photo);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.close();

			// getResponseCode completes the request; any code other than 200, 201 included, yields
			// false.
			int code = connection.getResponseCode();
			Log.d(TAG, "sendPhotoToServer: " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.e(TAG, "sendPhotoToServer failed", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
