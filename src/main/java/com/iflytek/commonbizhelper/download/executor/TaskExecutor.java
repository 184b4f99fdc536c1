package com.iflytek.commonbizhelper.download.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs download tasks FIFO on at most threadCount threads; daemon threads when daemon is true.
 */
public class TaskExecutor extends ThreadPoolExecutor {

	public TaskExecutor(int threadCount, final boolean daemon) {
		// Core size equals max size and the queue is unbounded, so extra tasks wait in order
		// instead of adding threads.
		super(threadCount, threadCount, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "download-task");
						t.setDaemon(daemon);
						return t;
					}
				});
		// Idle threads also exit after 30 seconds, so an unused pool holds no threads.
		allowCoreThreadTimeOut(true);
	}
}
