package com.lanvilio.umspay.net;

/**
 * Receives a Task's lifecycle callbacks. taskFailed reports whether the task was cancelled and
 * whether a retry may succeed.
 */
public interface TaskListener {

	/**
	 * 任务开始
	 * 
	 * @param task
	 *            任务
	 */
	public void taskStarted(Task<?> task);

	/**
	 * 任务结束
	 * 
	 * @param task
	 *            任务
	 * @param result
	 *            执行结果
	 */
	public void taskCompleted(Task<?> task, Object result);

	/**
	 * 任务失败
	 * 
	 * @param task
	 *            任务
	 * @param cancelled
	 *            是否取消
	 * @param retryMaybe
	 *            是否继续重试
	 * @param cause
	 *            失败原因
	 */
	public void taskFailed(Task<?> task, boolean cancelled, boolean retryMaybe, Throwable cause);

}
