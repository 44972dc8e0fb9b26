/*
 * Uploads a local file as one multipart/form-data part named "file" over HttpURLConnection inside
 * an AsyncTask, adding token, timestamp, nonce and signature headers from SafeHeader. The
 * constructor creates the task and execute() starts it. Because an AsyncTask runs only once, each
 * instance can upload only once. Progress percentages and the final result with the response body
 * reach the listener through onProgressUpdate and onPostExecute on the main thread. cancel() flags
 * the task, and the copy loop notices this between chunks.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.networking.SafeHeader;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostFileMultipartRequest extends HttpRequest {

	final String TAG = "HttpPostFileRequest";
    private final String METHOD = "POST";
    private final String token;
    String url, file, contentType;
    int status = 0;
	HttpRequestListener listener;
	/**
	 * Set in the background before streaming and used as the denominator of the progress
	 * percentage.
	 */
	long fileLength;

	HttpPostTask task;


	public HttpPostFileMultipartRequest(final String url,final String contentType,final String sfile, final String token, HttpRequestListener listener2) {


		this.listener = listener2;
		this.contentType = contentType;
		file = sfile;
		this.url = url;
		this.token = token;
		Log.d(TAG, "Content: " + contentType);

		task = new HttpPostTask();

	}

	public void cancel() {
		if (task != null)
			task.cancel(true);
	}


	public void execute() {
		if (task != null) {
			// From SDK 13 the default executor is serial, so the task is sent to the shared thread
			// pool and does not wait behind other tasks.
			if(Build.VERSION.SDK_INT<=12)
				task.execute();
			else
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public class HttpPostTask extends AsyncTask<Void, Integer, Boolean> {

		boolean cancelled = false;
		String resultString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "Url: " + url);
			Log.d(TAG, "File: " + file);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Log.d(TAG, "Post execute " + result);
			Log.d(TAG, "Post execute " + resultString);
			// A null result is passed over without calling the listener.
			if (result == null)
				return;
			if (listener != null)
				listener.onRequestFinished((Boolean) result,resultString);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// values[0] is the percentage worked out in doInBackground, 0 to 100.
			if (listener != null)
				listener.onProgressUpdated(values[0]);

		}

		@Override
		protected void onCancelled(Boolean result) {
			cancelled = true;
			Log.d(TAG, "cancelada");
		}

		/**
		 * Looks the host up on its own thread and waits at most 5000 ms; after a timeout it
		 * returns whatever the resolver holds then, and an interrupt yields null.
		 */
		private InetAddress resolveDNS(URL url1) {

			DNSResolver dnsResolver = new DNSResolver(url1.getHost());
			Thread t = new Thread(dnsResolver);
			t.start();
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				return null;
			}
			return dnsResolver.get();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String httpResponse;
				int lastIndex = file.lastIndexOf("/");
				// "/sdcard/a/photo.jpg" gives "photo.jpg"; with no slash, lastIndexOf returns -1
				// and the whole path is used.
				String fileName = file.substring(lastIndex + 1);
				File fileToSend = new File(file);
				fileLength = fileToSend.length();
				String ENDL = "\r\n";
				// The boundary changes with the current millisecond, e.g. "===42===".
				String boundary = "===" + System.currentTimeMillis() + "===";
				int read;
				OutputStream out;
				BufferedReader in;
				FileInputStream fIn;

				URL u = new URL(url);

				// check if DNS is reachable
				if (resolveDNS(u) == null) {
					Log.d(TAG, "DNS timeout");
					// resultString is still null here, so the listener gets false and null.
					return false;
				}

				HttpURLConnection uc;
				if (url.split("://")[0].equals(Constants.PROTOCOL_HTTPS)) {

					uc = (HttpsURLConnection) u.openConnection();

				} else {
					uc = (HttpURLConnection) u.openConnection();
				}

				uc.setDoOutput(true);
				uc.setDoInput(true);
				// Connect and read each allow 120000 ms, two minutes.
				uc.setConnectTimeout(120000);
				uc.setReadTimeout(120000);
				uc.setUseCaches(false);
				uc.setRequestMethod(METHOD);
                uc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // The signature covers the full URL, including its query string, and the timestamp
                // and nonce headers are taken from this same instance.
                SafeHeader head = new SafeHeader( token, METHOD, url);
                uc.setRequestProperty(SafeHeader.TOKEN_HEADER, token);
                uc.setRequestProperty(SafeHeader.TIME_HEADER, head.getUtcTimeStamp());
                uc.setRequestProperty(SafeHeader.NONCE_HEADER, head.getNonce());
                uc.setRequestProperty(SafeHeader.SIGN_HEADER, head.getB64Sign());

				Log.d(TAG, String.valueOf(fileLength));
				out = uc.getOutputStream();
				// Autoflush does not fire on append, so the part headers are flushed by hand
				// before raw file bytes go straight to out; otherwise they could land after the
				// file data.
				PrintWriter w = new PrintWriter(out, true);

				w.append("--").append(boundary);
				w.append(ENDL).append("Content-Disposition: form-data; name=\"file\"; filename=\"")
						.append(fileName).append("\"");
				w.append(ENDL).append("Content-Type: ").append(contentType);
				w.append(ENDL).append(ENDL);
				w.flush();

				fIn = new FileInputStream(file);

				byte b[] = new byte[16384];
				long currentBuffer = 0;

				while ((read = fIn.read(b)) != -1) {
					// True as soon as cancel is called; the check runs once per 16 KB chunk, and
					// returning null stops the listener from being called.
					if (isCancelled()) {
						fIn.close();
						w.close();
						return null;
					}
					out.write(b, 0, read);
					currentBuffer = currentBuffer + read;
					// Float division avoids integer truncation: 16384 of 65536 bytes gives 25.
					Integer value = (int) (((float) currentBuffer / fileLength) * 100);
					publishProgress(value);
				}
				fIn.close();

				w.append(ENDL);
				w.flush();
				// The closing delimiter is the boundary followed by "--".
				w.append("--").append(boundary).append("--").append(ENDL);
				// Closing the writer also closes the connection's output stream, which ends the
				// request body.
				w.close();

				int resultCode = uc.getResponseCode();
				// Any code other than 200 reads the error body; if there is none, getErrorStream
				// returns null and the resulting exception lands in the catch, still giving false.
				if (resultCode != 200) {

					Log.i(TAG, String.valueOf(resultCode));
					Log.i(TAG, uc.getResponseMessage());
					in = new BufferedReader(new InputStreamReader(uc.getErrorStream()));
					StringBuffer sb = new StringBuffer();
					while ((httpResponse = in.readLine()) != null) {
						sb.append(httpResponse);
					}
					in.close();
					// Lines are joined without their line breaks.
					resultString = sb.toString();
					Log.i(TAG, "Response error: " + resultString);
					return false;
				} else {

					in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
					StringBuffer sb = new StringBuffer();
					while ((httpResponse = in.readLine()) != null) {
						sb.append(httpResponse);

					}
					in.close();
					resultString = sb.toString();

					return true;
				}

			} catch (Exception e) {
				// Any failure, such as DNS, I/O or signing, ends as false, with resultString as it
				// stood, usually null.
				Log.e(TAG, "Error in http connection " + e.toString());

			}
			return false;
		}


	}


}
