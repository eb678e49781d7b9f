/*
 * Runs actualizeChanges on the first task argument off the UI thread, then calls the listener's
 * onChangeDone on the UI thread. setListener must be called before the work completes.
 */
package com.garnerex.ganttman_lib.gui.task;

import android.os.AsyncTask;

import com.garnerex.ganttman_lib.project.task.Task;

public class ApplyChangeAsyncTask extends AsyncTask<Task, Void, Void> {
	public interface ChangeListener {
		public void onChangeDone();
	}

	private ChangeListener listener;

	@Override
	protected Void doInBackground(Task... params) {
		params[0].actualizeChanges();

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.onChangeDone();
		super.onPostExecute(result);
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}
}
