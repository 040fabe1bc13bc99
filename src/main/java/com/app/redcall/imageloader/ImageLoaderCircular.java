package com.app.redcall.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.app.redcall.network.NetworkConnection;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread (through NetworkConnection's server setting), keeps them in a
 * memory cache and shows them cropped to a circle of the given radius. The placeholder shows
 * until the image comes and when it can't be had; a result whose view has since been given
 * another URL as its tag is dropped.
 */
public class ImageLoaderCircular {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int radius;

	public ImageLoaderCircular(Context context, int radius) {
		this.radius = Math.max(radius, 1);
	}

	/** Shows the image at url in the view, cropped round. */
	public void DisplayCirculerImage(String url, ImageView imageView, int placeholder) {
		display(url, imageView, placeholder, true);
	}

	/** Shows the image at url in a view that draws itself round. */
	public void DisplayImage(String url, CircularImageViewWithoutBorder imageView, int placeholder) {
		display(url, imageView, placeholder, false);
	}

	/** Shows a bitmap the app already has, cropped round. */
	public void DisplayCirculerImageBitmap(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(getRoundedBitmap(bitmap));
	}

	private void display(final String url, final ImageView imageView, final int placeholder, final boolean round) {
		final String key = url + (round ? "#round" + radius : "");
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(placeholder);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap != null) {
					bitmap = round ? getRoundedBitmap(bitmap) : bitmap;
					cache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Object tag = imageView.getTag();
						if (result != null && (tag == null || url.equals(tag))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(NetworkConnection.resolve(url)).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] bytes = NetworkConnection.readAll(connection.getInputStream());
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Scales the bitmap to fill a circle of the loader's radius. */
	private Bitmap getRoundedBitmap(Bitmap bitmap) {
		int size = radius * 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(output).drawCircle(radius, radius, radius, paint);
		return output;
	}
}
