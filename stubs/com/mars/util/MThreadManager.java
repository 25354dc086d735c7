// A small working replacement for the app's utility library (com.mars.util), written from its callers.
package com.mars.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A shared pool of worker threads. run(Runnable) hands the task to a worker.
 */
public class MThreadManager {
	private static MThreadManager instant;
	private final ExecutorService pool;

	private MThreadManager() {
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			private int count = 0;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, "MThreadManager-" + (++count));
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized MThreadManager getInstant() {
		if (instant == null) {
			instant = new MThreadManager();
		}
		return instant;
	}

	public void run(Runnable runnable) {
		if (runnable != null) {
			pool.execute(runnable);
		}
	}
}
