/*
 * Base for threads that run a subclass's doWork, keeping a class-wide count of running instances
 * and recording whole seconds elapsed once work ends.
 */
package com.eltevia.bluelink_c.util;

public abstract class CustomThread extends Thread {
	private static int mNumberOfAliveThread;
	private final String mThreadName;
	private long mStartMillis = 0;
	private int mElapsedSecond = 0;

	public CustomThread(String _threadName) {
		if (_threadName == null) mThreadName = Thread.currentThread().getName();
		else mThreadName = _threadName;
	}
	abstract protected void doWork();

	@Override
	public void run() {
		synchronized (CustomThread.class) { mNumberOfAliveThread ++; }
		mStartMillis = System.currentTimeMillis();
		try {
			doWork();
		} finally {
			// Runs in finally, so the shared count drops even when doWork throws.
			synchronized (CustomThread.class) { mNumberOfAliveThread --; }
			// Integer division truncates, so 2500 ms gives 2 seconds.
			mElapsedSecond = (int)(System.currentTimeMillis() - mStartMillis) / 1000;
		}
	}
}
