/*
 * Runs submitted Runnables on up to threadCount worker threads, taking them from a FastMaxHeap by
 * priority. runRunnable inserts an item and starts a worker only while fewer than threadCount are
 * live. Each worker extracts and runs items until extract returns null, then exits. The heap and
 * the running counter are shared and only touched inside synchronized(queue).
 */
package com.brarivia.util;

public class RunnableHeap {

	private FastMaxHeap queue;
	private boolean allowDuplicates;
	private int threadCount;
	private int running;

	public interface InterruptableRunnable extends Runnable {
		public void isComplete();

		public void interrupt();
	}

	public RunnableHeap(int threadCount) {
		this(threadCount, true);
	}

	public RunnableHeap() {
		this(1, true);
	}

	public boolean isRunning() {
		synchronized (queue) {
			return (running > 0 || queue.size() > 0);
		}
	}

	public RunnableHeap(int threadCount, boolean allowDups) {
		queue = new FastMaxHeap(200);
		if (threadCount < 1) throw new IllegalArgumentException("Must have at least one thread");
		allowDuplicates = allowDups;
		this.threadCount = threadCount;
		running = 0;
	}

	public final int getQueueCount() {
		return queue.size();
	}

	public final void runRunnable(Runnable r, int priority) {
		if (r == null) return;
		synchronized (queue) {
			if (allowDuplicates || !queue.hasItem(r)) {
				queue.insert(r, priority);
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
				synchronized (queue) {
					r = (Runnable) queue.extract();
					if (r == null) {
						// Lowered under the same lock runRunnable uses, so an insert that races
						// with this exit sees the reduced count and starts a fresh worker.
						--running;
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
