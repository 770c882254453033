/*
 * Runs doTask and passes its result to taskCompleted, or passes its exception to taskFailed, never
 * both. Each instance takes a sequence number when created, so tasks sort in creation order.
 */
package com.lanvilio.umspay.net;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 交给 TaskExecutor 执行的任务。执行器的队列按优先级排序，这里按提交的先后排。
 * 
 * @param <T>
 *            执行结果的类型
 */
public abstract class Task<T> implements Runnable, Comparable<Task<?>> {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	/**
	 * Drawn from a shared AtomicLong, so every instance gets a distinct number even when created
	 * on different threads; the first task gets 0.
	 */
	private final long sequence = SEQUENCE.getAndIncrement();

	/** 执行任务，返回结果 **/
	protected abstract T doTask() throws Exception;

	/** 任务完成 **/
	protected abstract void taskCompleted(T result);

	/** 任务失败 **/
	protected abstract void taskFailed(Throwable cause);

	@Override
	public void run() {
		T result;
		try {
			// Only exceptions thrown by doTask are caught here. An exception thrown inside
			// taskCompleted or taskFailed passes out of run.
			result = doTask();
		} catch (Exception e) {
			taskFailed(e);
			return;
		}
		taskCompleted(result);
	}

	@Override
	public int compareTo(Task<?> another) {
		// Compares the numbers directly instead of subtracting them, so the result cannot
		// overflow; the earlier-created task sorts first.
		return sequence < another.sequence ? -1 : (sequence == another.sequence ? 0 : 1);
	}
}
