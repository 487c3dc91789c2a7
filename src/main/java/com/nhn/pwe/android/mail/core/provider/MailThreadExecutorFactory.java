/*
 * Creates thread pools for background work whose threads are named after the pool and run at
 * minimum priority; every call builds a fresh pool.
 */
package com.nhn.pwe.android.mail.core.provider;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MailThreadExecutorFactory {

	private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	private static final int NETWORK_TASK_EXECUTOR_CORE_POOL_SIZE = CPU_COUNT + 1;

	private static final int NETWORK_TASK_EXECUTOR_MAX_POOL_SIZE = (2 * CPU_COUNT) + 1;

	private static final long TIMED_WORKER_KEEP_ALIVE_TIME = 60L;

	public static Executor getNetworkTaskExecutor() {

		// Example with 4 processors: 5 core threads. Because the queue is unbounded, further tasks
		// wait in it rather than starting extra threads.
		return new ThreadPoolExecutor(NETWORK_TASK_EXECUTOR_CORE_POOL_SIZE, NETWORK_TASK_EXECUTOR_MAX_POOL_SIZE, 0,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new MailThreadFactory("NetworkTaskExecutor"));
	}

	public static Executor getLocalTaskExecutor() {

		// With no core threads and a hand-off queue, each task takes an idle thread or starts a
		// new one; idle threads end after 60 seconds.
		return new ThreadPoolExecutor(0, Integer.MAX_VALUE, TIMED_WORKER_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>(), new MailThreadFactory("LocalTaskExecutor"));
	}

	static class MailThreadFactory implements ThreadFactory {

		private String name;

		public MailThreadFactory(String name) {

			this.name = name;
		}

		@Override
		public Thread newThread(Runnable runnable) {

			Thread tread = new Thread(runnable);

			// The thread id suffix keeps names distinct, for example "LocalTaskExecutor:42".
			tread.setName(name + ":" + tread.getId());

			tread.setPriority(Thread.MIN_PRIORITY);

			return tread;
		}
	}
}
