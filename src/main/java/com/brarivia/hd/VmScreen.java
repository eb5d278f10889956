/*
 * Base activity that runs one ForegroundTask at a time on an AsyncTask while a modal dialog shows
 * its status. runForegroundTask creates a TaskRunner and a dialog. The runner calls doAction in
 * the background and passes progress to the screen through a weak reference. On completion it
 * calls onForegroundTaskComplete, which dismisses the dialog and clears activeTask. Across
 * configuration changes, onRetainNonConfigurationInstance wraps the running task with a subclass
 * object, onCreate takes the task back, and onResume re-attaches it and reopens the dialog.
 */
package com.brarivia.hd;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarivia.ui.ForegroundTask;

import java.lang.ref.WeakReference;

public class VmScreen extends Activity
{
    /**
     * The dialog is cancelable, and its cancel listener is the TaskRunner, so a back press or
     * Cancel ends up in AsyncTask.cancel(true).
     */
    public static class TaskDialog
	    extends Dialog
    {
	private VmScreen screen;
	private boolean hasProgress;
	private ProgressBar progress;
	private TextView statusMsg;

	protected TaskDialog(VmScreen context, boolean hasProgress, final OnCancelListener l)
	{
	    super(context, true, l);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.hasProgress = hasProgress;
	    setContentView(hasProgress ? R.layout.progress_dlg_determinate : R.layout.progress_dlg_indeterminate);

	    this.statusMsg = (TextView) findViewById(R.id.StatusText);
	    this.progress = (ProgressBar) findViewById(R.id.ProgressBar);

	    Button cancelButton = (Button) findViewById(R.id.CancelButton);
	    cancelButton.setOnClickListener(new View.OnClickListener()
	    {
		public void onClick(View v)
		{
		    // The Cancel button cancels like a back press: the dialog closes and the listener runs.
		    cancel();
		}
	    });
	}

	public void setStatus(final TaskProgress p)
	{
	    this.statusMsg.setText(p.msg);
            if (hasProgress)
            {
                // The maximum is kept at least 1 and at least the current count. For example,
                // count 5 with max 0 gives max 5 and a full bar, and count 0 with max 0 gives max
                // 1 and an empty bar.
                this.progress.setMax(Math.max(1, Math.max(p.max, p.count)));
                this.progress.setProgress(p.count);                
            }
	}
    }

    /**
     * doInBackground returns null instead of a result when the task was cancelled before it
     * started.
     */
    public static class TaskResult
    {
	public ForegroundTask task;

	public TaskResult(final ForegroundTask task)
	{
	    this.task = task;
	}
    }

    public static final class TaskProgress
    {
	public boolean hasProgress;
	public String msg;
	public int count;
	public int max;
    }

    private static final class TaskRunner
	    extends AsyncTask<Void, TaskProgress, TaskResult>
	    implements ForegroundTask.ForegroundTaskListener, DialogInterface.OnCancelListener
    {
	private ForegroundTask task;
	private WeakReference<VmScreen> screen;
	/**
	 * A single progress object is reused for every publishProgress call. The UI therefore reads
	 * whatever values it holds when the update is delivered.
	 */
	private TaskProgress currentProgress;
	/**
	 * isFinished records that the background work ended, while finishHandled records that a screen
	 * was told. A finish with no screen attached leaves the second flag false.
	 */
	private boolean finishHandled;
	private long duration;

	public TaskRunner(final ForegroundTask task, String initialMessage)
	{
	    this.currentProgress = new TaskProgress();
	    this.finishHandled = false;
	    this.isFinished = false;

	    this.task = task;
	    this.task.setListener(this);

	    this.currentProgress.hasProgress = task.hasProgress();
	    this.currentProgress.msg = initialMessage;
	}

	private boolean isFinished;

	public boolean isFinished()
	{
	    return isFinished;
	}

	public TaskProgress getProgress()
	{
	    return this.currentProgress;
	}

	public ForegroundTask getTask()
	{
	    return this.task;
	}

	/**
	 * Synchronized together with handleFinish. A screen attaching after the task ended receives
	 * the completion it missed.
	 */
	public synchronized void setActivity(VmScreen screen)
	{
	    if (screen == null)
	    {
		this.screen = null;
	    }
	    else
	    {
		this.screen = new WeakReference<VmScreen>(screen);
		if (isFinished() && !finishHandled())
		{
		    handleFinish();
		}
	    }
	}

	public void updateProgress(String msg, int count, int max)
	    throws ForegroundTask.OperationInterruptedException
	{
	    this.currentProgress.msg = msg;
	    this.currentProgress.count = count;
	    this.currentProgress.max = max;
	    publishProgress(this.currentProgress);
	}

	@Override
	protected void onCancelled()
	{
	    super.onCancelled();

	    this.task.cancelAction();
	    // A cancelled task never completes, so the screen is freed for the next one here.
	    VmScreen s = this.screen.get();
	    if (s != null)
		s.activeTask = null;
	}

	@Override
	protected void onProgressUpdate(TaskProgress... progress)
	{
	    super.onProgressUpdate(progress);
	    VmScreen s = this.screen.get();
            if (s != null)
            {
	        s.onForegroundTaskStatusUpdate(progress[0]);
            }
	}

	@Override
	protected void onPostExecute(TaskResult result)
	{
	    super.onPostExecute(result);
	    // finishAction runs before the screen is notified, so its effects are in place by the time
	    // the dialog closes.
	    this.task.finishAction();
	    handleFinish();
	}

	/**
	 * If the weak reference has been cleared, finishHandled stays false, and the next setActivity
	 * call delivers the completion.
	 */
	private synchronized void handleFinish()
	{
	    this.isFinished = true;
	    if (!this.finishHandled)
	    {
		VmScreen s = this.screen.get();
                if (s != null)
                {
		    s.onForegroundTaskComplete(this.task);
		    this.finishHandled = true;
                }
	    }
	}

	protected boolean finishHandled()
	{
	    return this.finishHandled;
	}

	@Override
	protected TaskResult doInBackground(Void... noparams)
	{
	    long start = System.currentTimeMillis();
	    final TaskResult result;
	    // Both the runner's and the task's cancel flags are checked, so a cancel before the thread
	    // starts skips doAction entirely.
	    if (!isCancelled() && !task.isCancelled())
	    {
		this.task.doAction();
		this.duration = System.currentTimeMillis() - start;

		result = new TaskResult(this.task);
	    }
	    else
	    {
		result = null;
	    }

	    return result;
	}

	public void onCancel(DialogInterface dialog)
	{
	    // Passing true also interrupts the background thread if doAction is already running.
	    cancel(true);
	}
    }

    /**
     * Carries the running task and the subclass's own retained object across a configuration
     * change.
     */
    private static final class ConfigInstance
    {
	public TaskRunner activeTask;
	public Object subObject;

	public ConfigInstance(TaskRunner task, Object subObject)
	{
	    this.activeTask = task;
	    this.subObject = subObject;
	}
    }

    private TaskRunner activeTask;
    private TaskDialog taskDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	ConfigInstance ci = getConfigInstance();
	if (ci != null)
	{
	    this.activeTask = ci.activeTask;
	}
    }

    @Override
    protected void onPause()
    {
	super.onPause();
	// onResume shows a new dialog for a task still running, so this one goes now.
	if (this.taskDialog != null)
	{
	    this.taskDialog.dismiss();
	    this.taskDialog = null;
	}
    }

    @Override
    protected void onResume()
    {
	super.onResume();

	TaskRunner task = this.activeTask;
	if (task != null)
	{
	    task.setActivity(this);

	    // This block locks on the same monitor as handleFinish. That way, a task finishing right
	    // now cannot leave a dialog open that nothing will dismiss.
	    synchronized (task)
	    {
		if (!task.isFinished())
		{
		    this.taskDialog = new TaskDialog(this, task.getTask().hasProgress(), task);
		    this.taskDialog.show();
		}
	    }
	}
    }

    public final synchronized void runForegroundTask(String initialMessage, ForegroundTask t)
    {
	// activeTask is cleared in onForegroundTaskComplete, or when the task is cancelled.
	if (this.activeTask != null)
	{
	    throw new IllegalStateException("Foreground task already running");
	}

	this.activeTask = new TaskRunner(t, initialMessage);
	this.activeTask.setActivity(this);
	// setStatus shows the initial message at once, before the first progress update arrives.
	this.taskDialog = new TaskDialog(this, this.activeTask.getTask().hasProgress(), this.activeTask);
	this.taskDialog.setStatus(this.activeTask.getProgress());
	this.taskDialog.show();

	this.activeTask.execute((Void) null);
    }

    private final ConfigInstance getConfigInstance()
    {
	// Calls the superclass directly, because the override below returns only the subclass's part.
	Object obj = super.getLastNonConfigurationInstance();
	return obj instanceof ConfigInstance ? (ConfigInstance) obj : null;
    }

    @Override
    public final Object getLastNonConfigurationInstance()
    {
	ConfigInstance ci = getConfigInstance();
	// Subclasses see only the object they retained, never the wrapper.
	return ci != null ? ci.subObject : super.getLastNonConfigurationInstance();
    }

    @Override
    public final Object onRetainNonConfigurationInstance()
    {
	Object obj = subOnRetainNonConfigurationInstance();
	TaskRunner task = this.activeTask;

	// A wrapper is built only when there is something to carry.
	return obj == null && task == null ? super.onRetainNonConfigurationInstance() : new ConfigInstance(task, obj);
    }

    /**
     * Subclasses override this to retain their own object; the default is none.
     */
    public Object subOnRetainNonConfigurationInstance()
    {
	return null;
    }

    public void onForegroundTaskComplete(ForegroundTask task)
    {
	TaskDialog dlg = this.taskDialog;
	if (dlg != null && dlg.isShowing())
	{
            // Clearing the listener stops this dialog from sending a cancel to a task that has
            // already finished.
            dlg.setOnCancelListener(null);
	    try
            {
                // Dismissing can throw if the dialog's window is already gone, so the exception is
                // swallowed.
                dlg.dismiss();
            }
            catch (Exception e)
            {
                // Dialog lost.
            }
        }
	this.activeTask = null;
    }

    public void onForegroundTaskStatusUpdate(TaskProgress taskProgress)
    {
	// Updates that arrive while no dialog is showing, such as between pause and resume, are
	// dropped. The next update after resume is shown.
	TaskDialog dlg = this.taskDialog;
	if (dlg != null && dlg.isShowing())
	{
	    dlg.setStatus(taskProgress);
	}
    }
}
