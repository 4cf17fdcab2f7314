/*
 * Loads a Gravatar avatar for one input string off the UI thread and shows it in an ImageView.
 * onPreExecute shows an indeterminate progress bar, doInBackground hashes the string with MD5 into
 * a 32-character hex path and downloads that URL, and onPostExecute sets the result and hides the
 * bar. Any failure ends with a null bitmap rather than an exception.
 */
package com.briredex.app.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AvatarLoadTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = AvatarLoadTask.class.getSimpleName();

	public AvatarLoadTask(final ImageView imageView,
			final ProgressBar progressBar) {
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

	/**
	 * Together with size and defaultImage this builds the request URL as baseUrl + hash +
	 * "?s=80&d=404".
	 */
	private String baseUrl = "http://www.gravatar.com/avatar/";
	private String defaultImage = "404";
	private int size = 80;

	private final ProgressBar progressBar;
	private final ImageView imageView;

	/**
	 * Returns null on any exception, such as a malformed URL, a 15 s connect or 10 s read timeout
	 * or an I/O error, and also on a status outside 200–299.
	 */
	private static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			final URL uri = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection) uri
					.openConnection();
			conn.setUseCaches(true);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			int response = conn.getResponseCode();
			if (response >= 200 && response < 300) {
				bitmap = BitmapFactory.decodeStream(conn.getInputStream());
			}
		} catch (final Exception e) {
		}
		return bitmap;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return loadAvatar(params);
	}

	/**
	 * Expects at least one parameter; only params[0] is hashed, using the platform's default
	 * charset.
	 */
	private Bitmap loadAvatar(final String... params) {
		Bitmap bitmap = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(params[0].getBytes());
			byte[] bytes = digest.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xFF turns a negative byte into 0–255, so -1 becomes "ff"; a byte
				// of 10 gives "a", which the loop pads to "0a" so every byte adds exactly two hex
				// digits.
				String hex = Integer.toHexString(b & 0xFF);
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				sb.append(hex);
			}

			final String hash = sb.toString();
			final String url = baseUrl + hash + "?s=" + size + "&d="
					+ defaultImage;

			bitmap = downloadBitmap(url);

		} catch (NoSuchAlgorithmException nae) {
		}

		return bitmap;
	}

	/**
	 * Runs on the UI thread; a null result clears the image, and the bar is hidden either way.
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		imageView.setImageBitmap(result);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onPreExecute() {
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);
	}
}
