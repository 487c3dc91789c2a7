/*
 * Process-wide access point for shared helpers: two executors, a JSON mapper, image caches, an
 * HTTP request queue and client, a main-thread handler and a timer. The executors are built when
 * this class loads. Every other helper has its own holder class and is created on its first getter
 * call. The request queue and Picasso cache read ContextProvider.getContext, so they must not be
 * requested before ContextProvider is initialized.
 */
package com.nhn.pwe.android.mail.core.provider;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nhn.pwe.android.mail.core.common.front.ImageLruCache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.LruCache;

import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ServiceToolsProvider {

	private static Executor networkTaskExecutor = MailThreadExecutorFactory.getNetworkTaskExecutor();

	private static Executor localTaskExecutor = MailThreadExecutorFactory.getLocalTaskExecutor();

	public static Executor getDefaultExecutor() {

		return networkTaskExecutor;
	}

	/**
	 * Also changes what getNetworkTaskExecutor returns, since both getters read this one field.
	 */
	public static void setDefaultExecutor(Executor executor) {

		networkTaskExecutor = executor;
	}

	public static Executor getNetworkTaskExecutor() {
		return networkTaskExecutor;
	}

	public static Executor getLocalTaskExecutor() {

		return localTaskExecutor;
	}

	private static class GsonHolder {
		private static Gson INSTANCE = new GsonBuilder().create();
	}

	public static Gson getGson() {

		return GsonHolder.INSTANCE;
	}

	private static class ImageLruCacheHolder {
		/**
		 * 12 * 1024 * 1024 = 12,582,912.
		 */
		static int cacheSize = 12 * 1024 * 1024; // 12MiB
		private static ImageLruCache INSTANCE = new ImageLruCache(cacheSize);
	}

	public static ImageLruCache getImageLruCache() {

		return ImageLruCacheHolder.INSTANCE;
	}

	private static class RequestQueueHolder {
		/**
		 * If ContextProvider is not initialized yet, this initializer throws. The holder class
		 * then fails, and later calls get NoClassDefFoundError instead of a retry.
		 */
		private static final RequestQueue INSTANCE = Volley.newRequestQueue(ContextProvider.getContext());
	}

	public static RequestQueue getRequestQueue() {
		return RequestQueueHolder.INSTANCE;
	}

	private static class MailLooperHanlderHolder {
		/**
		 * Runnables posted to this handler run on the main thread.
		 */
		public static final Handler INSTANCE = new Handler(Looper.getMainLooper());
	}

	public static Handler getMainLooperHandler() {

		return MailLooperHanlderHolder.INSTANCE;
	}

	private static class TimerHolder {
		/**
		 * Passing false makes the timer thread non-daemon; it starts when this holder is first
		 * touched.
		 */
		public static final Timer INSTATNCE = new Timer("mailTimer", false);
	}

	public static Timer getTimer() {

		return TimerHolder.INSTATNCE;
	}

	private static class OkHttpClientHolder {
		public static final OkHttpClient INSTANCE = new OkHttpClient();

		public static final int CONNECT_TIMEOUT_MILLIS = 15 * 1000; // 15s

		public static final int READ_TIMEOUT_MILLIS = 20 * 1000; // 20s

		static {
			// Runs after INSTANCE is assigned, because static initializers run in textual order.
			INSTANCE.setConnectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
			INSTANCE.setReadTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		}
	}

	public static OkHttpClient getOkHttpClient() {

		return OkHttpClientHolder.INSTANCE;
	}

	private static class LruCacheHolder {
		private static final LruCache INSTANCE = new LruCache(ContextProvider.getContext());
	}

	public static LruCache getLruCache() {

		return LruCacheHolder.INSTANCE;
	}
}
