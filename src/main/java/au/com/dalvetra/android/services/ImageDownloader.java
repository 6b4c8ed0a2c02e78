/*
 * Fetches images through Http into a cache subfolder and decodes them to bitmaps. download runs
 * downloadFileWithUrl off the main thread and updates the view only if its tag still holds the
 * same URL; downloadFileWithUrl itself blocks and can be called directly from a background thread.
 */
package au.com.dalvetra.android.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import au.com.dalvetra.android.R;
import au.com.dalvetra.services.Http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Downloads images once into its cache folder and serves them from there afterwards. A path
 * starting with "/" is a local file and is read in place.
 */
public class ImageDownloader {

	private File cacheDir;

	public ImageDownloader(Context context, String cacheSubDir) {
		cacheDir = new File(context.getCacheDir(), cacheSubDir);
	}

	/**
	 * Shows the image in the view when it has loaded, unless the view has been given another
	 * image since.
	 */
	public void download(final String url, final ImageView imageView) {
		// The tag records the latest URL asked for this view, so a reused view drops results of
		// earlier requests.
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.picture);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return downloadFileWithUrl(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (url.equals(imageView.getTag())) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.image_not_found);
					}
				}
			}
		}.execute();
	}

	/**
	 * Blocks while downloading. Returns null when the image can't be had.
	 */
	public Bitmap downloadFileWithUrl(String url) {
		// nameUUIDFromBytes is deterministic, so one URL always maps to one cache file name.
		File file = url.startsWith("/") ? new File(url)
				: new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
		if (!file.exists()) {
			try {
				// 0 makes an unconditional GET.
				byte[] data = new Http().fetch(url, 0);
				cacheDir.mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// A fetch or write failure gives null, which download shows as image_not_found.
				return null;
			}
		}
		// decodeFile gives null for a file that is not a decodable image.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
