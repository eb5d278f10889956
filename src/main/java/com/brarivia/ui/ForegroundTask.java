/*
 * Defines a cancellable unit of work that reports progress to a listener, plus a base class
 * holding the cancel and finish flags. A subclass implements doAction and calls update or
 * updateSimple while working. The listener may throw OperationInterruptedException to stop the
 * task. Callers poll isFinished and call finishAction to run the subclass hook.
 */
package com.brarivia.ui;

public interface ForegroundTask
{
    public void doAction();
    public void cancelAction();
    public boolean isCancelled();
    public boolean isFinished();
    public void finishAction();
    public boolean hasProgress();
    public void setListener(ForegroundTaskListener listener);

    public class OperationInterruptedException extends Exception {
        public OperationInterruptedException( String message ) {
            super( message );
        }
    }

    public interface ForegroundTaskListener {
        public void updateProgress( String  description, int value, int max )
                throws OperationInterruptedException;
    }

    abstract class ForegroundTaskImpl implements ForegroundTask
    {
        private ForegroundTaskListener listener;
        private boolean canceled;
        private boolean finished;

        public final void cancelAction() {
            canceled = true;
        }

        public final boolean isCancelled() {
            return canceled;
        }

        public final boolean isFinished() {
            // Cancellation counts as finished, so a poller stops after cancelAction even if
            // finishAction never runs.
            return finished || canceled;
        }

        public final void finishAction() {
            // The hook runs before the flag is set, so a task that was not cancelled reports
            // unfinished until the hook returns.
            subFinishAction();
            finished = true;
        }

        public void subFinishAction() {
            // default implementation does nothing
        }

        public abstract void doAction();

        public boolean hasProgress() {
            return true;
        }

        public void setListener( ForegroundTaskListener listener ) {
            this.listener = listener;
        }

        protected void updateSimple( String  description, int value, int max ) {
            try {
                update(description, value, max);
            }
            catch (OperationInterruptedException e) {
                // The listener's interrupt only sets the flag; the task must check isCancelled
                // itself to stop working.
                canceled = true;
            }
        }

        protected void update( String description, int value, int max ) throws OperationInterruptedException {
            // Reads the field once, so a concurrent setListener(null) cannot clear it between the
            // check and the call.
            ForegroundTaskListener l = listener;
            if( l != null ) {
                l.updateProgress( description, value, max );
            }
        }
    }
}
