package com.garnerex.ganttman_lib.gui.task;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.project.task.Task;

/**
 * Tab with the notes of the task held by TaskFragmentActivity. The whole tab is one multi-line
 * field, and every edit is written straight into that Task object.
 */
public class NotesFragment extends SherlockFragment {

	private EditText notes;

	private Task task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		notes = new EditText(getSherlockActivity());
		// With an ID the field keeps a saved state, which the tab needs when the screen is
		// recreated while another tab is shown.
		notes.setId(R.id.notes);
		notes.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		notes.setGravity(Gravity.TOP | Gravity.LEFT);
		notes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		task = ((TaskFragmentActivity)getSherlockActivity()).task;
		// Without a task the activity is closed and the empty field is returned, with no watcher
		// set.
		if(task==null){
			this.getSherlockActivity().finish();
		}else{
			// The text is set before the watcher is added, so filling the field does not write
			// back into the task.
			notes.setText(task.getNotes());
			notes.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					task.setNotes(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
		return notes;
	}
}
