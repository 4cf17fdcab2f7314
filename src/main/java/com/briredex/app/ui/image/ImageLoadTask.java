/*
 * Downloads one image from the URL in params[0] off the UI thread and shows it in an ImageView,
 * with a progress bar visible from onPreExecute until onPostExecute. A failed request or a status
 * outside 200–299 gives a null bitmap.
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

public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

	public ImageLoadTask(ImageView imageView, ProgressBar progressBar) {
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

	private final ProgressBar progressBar;
	private final ImageView imageView;

	@Override
	protected final Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}

	private static Bitmap loadBitmap(final String... params) {
		// Read outside the try block, so an empty parameter array throws instead of yielding null.
		final String url = params[0];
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

	/**
	 * Runs on the UI thread after doInBackground; a null result clears the image, and the bar is
	 * hidden either way.
	 */
	@Override
	protected final void onPostExecute(final Bitmap result) {
		this.imageView.setImageBitmap(result);
		this.progressBar.setVisibility(View.GONE);
	}

	@Override
	protected final void onPreExecute() {
		this.progressBar.setIndeterminate(true);
		this.progressBar.setVisibility(View.VISIBLE);
	}
}
