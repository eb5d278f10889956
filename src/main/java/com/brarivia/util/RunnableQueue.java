/*
 * Runs submitted Runnables on up to threadCount worker threads, taking them from a
 * SynchronizedQueue via shift. Workers start on demand in runRunnable and exit when the queue is
 * empty; both sides update running while holding the queue's monitor. After stop(), new
 * submissions return at once and each worker quits at its next take.
 */
package com.brarivia.util;

public class RunnableQueue {

	private SynchronizedQueue queue;
	private boolean allowDuplicates;
	private boolean stopped;
	private int threadCount;
	private int running;

	public RunnableQueue(int threadCount) {
		this(threadCount, true);
	}

	public RunnableQueue() {
		this(1, true);
	}

	public RunnableQueue(int threadCount, boolean allowDups) {
		queue = new SynchronizedQueue();
		if (threadCount < 1) throw new IllegalArgumentException("Must have at least one thread");
		allowDuplicates = allowDups;
		this.threadCount = threadCount;
		running = 0;
	}

	public final int getQueueCount() {
		return queue.size();
	}

	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	public final void runRunnable(Runnable r) {
		if ((stopped) || (r == null)) return;
		synchronized (queue.getMonitor()) {
			if (allowDuplicates || !queue.hasItem(r)) {
				queue.push(r);
				if (running < threadCount) {
					new RunnerThread().start();
					running++;
				}
			}
		}
	}

	private final class RunnerThread extends Thread {
		public void run() {
			Runnable r;
			while (true) {
				synchronized (queue.getMonitor()) {
					r = (Runnable) queue.shift();
					// Once stopped, an item already shifted out is dropped instead of run.
					if (stopped || (r == null)) {
						--running;
						r = null;
					}
				}
				if (r == null) {
					return;
				}
				else {
					try {
						r.run();
					}
					catch (Throwable e) {
						System.err.println("Error running runnable: " + e.toString());
					}
				}
			}
		}
	}
}
