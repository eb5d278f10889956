/*
 * Runs the subclass's run method on a new background thread, either at once or after a delay. Each
 * runNow or runLater first cancels the previous thread and then starts a new one. cancelPending
 * flags that thread and wakes its wait. The thread checks the flag just before calling run, so a
 * cancel arriving after that check does not stop run.
 */
package com.brarivia.util;

public abstract class DelayedRunner
{
    private Object communicationMutex = new Object();

    private RunnerThread thread;

    public void runNow() {
        synchronized (communicationMutex) {
            cancelPending();
            thread = new RunnerThread(0);
            thread.start();
        }
    }

    public void runLater( int seconds ) {
        synchronized (communicationMutex) {
            cancelPending();
            // The long multiply keeps large delays from overflowing int, e.g. 3 seconds becomes
            // 3000 ms.
            thread = new RunnerThread(seconds * 1000L);
            thread.start();
        }
    }

    public void cancelPending() {
        synchronized (communicationMutex) {
            if (thread != null) {
                synchronized (thread) {
                    thread.cancelled = true;
                    // Waking the sleeping thread lets it reach the cancelled check now instead of
                    // after the full delay.
                    thread.notifyAll();
                }
            }
        }
    }

    protected abstract void run();

    public class RunnerThread extends Thread {
        private long wait = 0;
        private boolean cancelled = false;

        public RunnerThread(  long wait ) {
            this.wait = wait;
        }

        public void run() {
            if( wait > 0 ) {
                synchronized (this) {
                    try {
                        this.wait( wait );
                    }
                    catch (Exception e) {
                        // ignore - anything within the wait means we wake up and run anyway
                    }
                }
            }

            synchronized (communicationMutex) {
                if (cancelled) {
                    return;
                }
            }

            DelayedRunner.this.run();

            synchronized (communicationMutex) {
            }
        }
    }
}
