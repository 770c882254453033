/*
 * Runs Task objects on a ThreadPoolExecutor with a priority queue. The queue discards the oldest
 * entry when it refuses a task. shutdown stops the pool with shutdownNow, which interrupts running
 * tasks and drops queued ones.
 */
package com.lanvilio.umspay.net;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	/** 核心线程池的数量 **/
	private static final int CORE_POOL_SIZE = 3;

	/** 线程池最大数量 **/
	private static final int MAX_POOL_SIZE = 5;

	/** 线程池活动保持时间 **/
	private static final int KEEP_ALIVE = 3;

	/** 队列 **/
	private BlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(MAX_POOL_SIZE);

	/** 执行器 **/
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, queue,
			new ThreadPoolExecutor.DiscardOldestPolicy());

	protected Context ctx;

	protected ConnectivityManager manager;

	public TaskExecutor(Context _ctx) {
		this.ctx = _ctx;
	}

	/**
	 * 执行任务
	 * 
	 * @param task
	 */
	public void execute(Task<?> task) {
		executor.execute(task);
	}

	public void shutdown() {
		executor.shutdownNow();
	}
}
