/*
 * Resolves image sources in rich HTML content into Drawables. getDrawable prefixes relative paths
 * with the mail API domain, downloads http and https sources through getInputStream on an
 * AsyncTask whose result it waits for, and decodes /data/data paths straight from local storage;
 * each drawable's bounds match the bitmap's pixel size. The domain is a static field set by the
 * constructor, so an instance must exist before relative sources resolve.
 */
package com.nhn.pwe.android.mail.core.common.richeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class ImageGetter {
	/**
	 * Shared by all instances and the static getDrawable; before any constructor runs it is null,
	 * and string concatenation would then prefix relative paths with "null".
	 */
	static private String domain;
	
	public ImageGetter() {
        final Configuration config = ContextProvider.getConfiguration();
		// The API base URL is a format pattern that receives the mail domain.
		domain = String.format(config.getMailApiBaseUrl(), ContextProvider.getApplication().getConfiguration().getMailDomain());
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(String src) {
		if(src != null) {
			Log.i("Html", "Image requested: "+src);
			// Relative paths are resolved against the mail API domain
			final String source;
			// For example "/img/a.png" becomes domain plus "/img/a.png", while absolute http and
			// https sources and /data/data paths are kept as given.
			if(!src.startsWith("http://") && !src.startsWith("https://") && !src.startsWith("/data/data") ) {
				source = domain+src;
			} else {
				source = src;
			}

			if (source.startsWith("http://") || source.startsWith("https://")) {
				// Work runs on an AsyncTask, but get() below blocks the calling thread until it
				// ends, so the method is synchronous for its caller.
				AsyncTask<Void, Void, BitmapDrawable> runner = new AsyncTask<Void, Void, BitmapDrawable>() {
					protected BitmapDrawable doInBackground(Void... params) {
						Log.i("Html", "Fetching "+source);

						InputStream inputStream = null;
						BitmapDrawable d =null;
						try {
							inputStream = getInputStream(source);

							Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
							// decodeStream returns null for data that is not a decodable image;
							// the method then returns null.
							if (bitmap != null) {
								d = new BitmapDrawable(bitmap);
								d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
							}
						} catch(Exception e) {
							// Any failure, network or decode, is logged and leaves d null.
							Log.e("Html", "IOException: "+e.getMessage()+"/ src:"+source,e );
						} finally {
							try {
								if (inputStream != null) {
									inputStream.close();
								}
							} catch(IOException ex) {
							}
						}
						return d;
					}
				};

				runner.execute();
				BitmapDrawable drawable = null;
				try {
					// Interruption or a failure inside the task leaves drawable null.
					drawable = runner.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}
				return drawable;
			} else if (source.startsWith("/data/data")) {
				try {
					File file = new File(source);
					InputStream is = new FileInputStream(file);

					Bitmap smImage;
					try {
						// The stream is closed even if decoding throws.
						smImage = BitmapFactory.decodeStream(is); //이미지 불러오기
					} finally {
						is.close();
					}
					// Built even when decoding returned null; bounds are only set when a bitmap
					// exists.
					BitmapDrawable d = new BitmapDrawable(smImage);
					if (smImage != null) {
						d.setBounds(0, 0, smImage.getWidth(), smImage.getHeight());
					}
					return d;
				} catch (IOException e) {
					Log.e("Html", "IOException: "+e.getMessage());
				}



			} else {
				Log.w("Html", "No filter matched.");
			}
		} else {
			Log.w("Html", "No filter matched.");
		}
		return null;
	}

	/**
	 * Runs a blocking GET with the configured user agent on the shared OkHttp client and returns
	 * the response body as a stream, which the caller must close.
	 */
	public static InputStream getInputStream(String src) throws Exception {
		final OkHttpClient okHttpClient = ServiceToolsProvider.getOkHttpClient();
		Request request = new Request.Builder().url(src)
				.header("User-Agent", ContextProvider.getConfiguration().getDefaultAgent()).build();
		Response response = okHttpClient.newCall(request).execute();
		return response.body().byteStream();
	}
}
