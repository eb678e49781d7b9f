/*
 * Dialog that creates a dependence of the host activity's current task on a chosen task, or edits
 * one passed in through setDependence. Callers set the listener, the flattened task list and,
 * optionally, the dependence before the dialog is built. onCreateDialog fills the spinners and the
 * delay from these. OK then either creates the dependence through the project's dependence manager
 * or updates the given one, and in both cases notifies the listener.
 */
package com.garnerex.ganttman_lib.gui.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.RetainedDialogFragment;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.task.TaskManager;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceException;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceLoopException;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceRelativeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DependenceAddFragmentDialog extends RetainedDialogFragment {
	public interface DependenceAddListener {
		public void onClickOk();
	}

	/**
	 * Added once per nesting level, so a task at level 2 is shown as four spaces followed by its
	 * name.
	 */
	protected final static String LEVEL_INDENT = "  ";

	private DependenceAddListener listener;
	private Dependence dependence = null;

	/**
	 * Task spinner items are built in this array's order, so a selected spinner position indexes
	 * straight into it.
	 */
	private TaskManager.TaskLevel[] tasks;
	/**
	 * Working delay changed only by the minus and plus buttons; it starts at 0 for a new
	 * dependence and at the existing difference when editing.
	 */
	private int tmpDelay = 0;

	private Spinner taskSpinner;
	private Spinner typeSpinner;
	private EditText delay;
	private Button delayMinus;
	private Button delayPlus;
	private CheckBox dashed;

	private Project project;

	public void setListener(DependenceAddListener listener) {
		this.listener = listener;
	}

	public void setDependence(Dependence dependence) {
		this.dependence = dependence;
	}

	public void setTasks(TaskManager.TaskLevel[] tasks) {
		this.tasks = tasks;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater
				.from(getSherlockActivity());
		View view = factory.inflate(R.layout.fragment_add_predecessor, null);

		String title;

		if (dependence == null) {
			title = getString(R.string.new_dependence);
		} else {
			title = getString(R.string.edit_dependence);
		}

		taskSpinner = (Spinner) view.findViewById(R.id.dependence_task_spinner);
		typeSpinner = (Spinner) view.findViewById(R.id.dependence_type_spinner);
		delay = (EditText) view.findViewById(R.id.delay);
		delayMinus = (Button) view.findViewById(R.id.delay_minus);
		delayPlus = (Button) view.findViewById(R.id.delay_plus);
		dashed = (CheckBox) view.findViewById(R.id.dashed);
		
		// Casts the host to TaskFragmentActivity, so the dialog only works inside that activity.
		// Its project provides the dependence manager and its task becomes the dependent side of a
		// new dependence.
		project = ((TaskFragmentActivity) getSherlockActivity()).project;

		delayMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text typed into the delay field is never read back; the OK handler uses
				// tmpDelay, which only these buttons change.
				delay.setText(String.valueOf(--tmpDelay));
			}
		});

		delayPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delay.setText(String.valueOf(++tmpDelay));
			}
		});

		// Spinner positions are zero-based while DependenceNumberType codes start at 1, hence the
		// -1 when selecting and the +1 when reading back; a code of 1 maps to position 0.
		List<String> stringDependence = Arrays.asList(getResources()
				.getStringArray(R.array.dependenceType));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getSherlockActivity(), android.R.layout.simple_spinner_item,
				stringDependence);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);

		List<String> stringTasks = new ArrayList<String>();

		int taskPosition = 0;

		for (int i = 0; i < tasks.length; i++) {
			StringBuilder strBuild = new StringBuilder();

			for (int j = 0; j < tasks[i].getLevel(); j++) {
				strBuild.append(LEVEL_INDENT);
			}

			strBuild.append(tasks[i].getTask().getName());
			stringTasks.add(strBuild.toString());

			// Matching by reference lets the spinner preselect the existing dependee; without a
			// match, position 0 stays selected.
			if (dependence != null && dependence.getDependee() == tasks[i].getTask()) {
				taskPosition = i;
			}
		}

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
				getSherlockActivity(), android.R.layout.simple_spinner_item,
				stringTasks);
		taskSpinner.setAdapter(adapter1);

		if (dependence != null) {
			tmpDelay = dependence.getDifference();
		}

		// A new dependence starts with a delay of 0 and type FI_ST.
		if (dependence == null) {
			delay.setText(String.valueOf(tmpDelay));
			typeSpinner.setSelection(Dependence.DependenceNumberType.FI_ST
					.getCode() - 1);
		} else {
			delay.setText(String.valueOf(dependence.getDifference()));
			taskSpinner.setSelection(taskPosition);
			// The task spinner is locked when editing because the OK branch for an existing
			// dependence only updates difference, type and line style.
			taskSpinner.setEnabled(false);
			typeSpinner.setSelection(dependence.getType().getCode() - 1);
			// A checked box stands for the RUBBER line style, and an unchecked box for STRONG,
			// both here and on OK.
			dashed.setChecked(dependence.getLine() == Dependence.LineStyle.RUBBER);
		}

		return new AlertDialog.Builder(getSherlockActivity())
				.setTitle(title)
				.setView(view)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int whichButton) {
								if (dependence == null) {
									// new dependence
									try {
										// Uses the host's task, the task at the selected spinner
										// position, the type from the selected position plus 1,
										// the checkbox line style and tmpDelay. Loop, relative and
										// other dependence exceptions each show their own toast.
										project
												.getTaskManager()
												.getDependenceManager()
												.createDependence(
														true,
														((TaskFragmentActivity) getSherlockActivity()).task,
														tasks[taskSpinner
																.getSelectedItemPosition()]
																.getTask(),
														Dependence.DependenceNumberType
																.getType(typeSpinner
																		.getSelectedItemPosition() + 1),
														dashed.isChecked() ? Dependence.LineStyle.RUBBER
																: Dependence.LineStyle.STRONG,
														tmpDelay);
									} catch (DependenceLoopException e) {
										// dependence loop occurs
										Toast.makeText(
												getSherlockActivity(),
												R.string.dependence_looping,
												Toast.LENGTH_SHORT).show();
									} catch (DependenceRelativeException e) {
										// dependence relative occurs
										Toast.makeText(
												getSherlockActivity(),
												R.string.dependence_relative,
												Toast.LENGTH_SHORT).show();
									} catch (DependenceException e) {
										// something goes wrong
										Toast.makeText(
												getSherlockActivity(),
												R.string.cannot_create_dependence,
												Toast.LENGTH_SHORT).show();
									}
								} else {
									// edit dependence
									if (dependence.getDifference() != tmpDelay) {
										// Difference and type are only set when they differ from
										// the current values. The line style is always set, and
										// apply() follows all three.
										dependence.setDifference(false,
												tmpDelay);
									}

									if (dependence.getType().getCode() - 1 != typeSpinner
											.getSelectedItemPosition()) {
										dependence
												.setType(false, Dependence.DependenceNumberType
														.getType(typeSpinner
																.getSelectedItemPosition() + 1));
									}

									dependence.setLine(dashed.isChecked() ? Dependence.LineStyle.RUBBER : Dependence.LineStyle.STRONG);

									dependence.apply();
								}

								// Reached after either branch, including a creation that ended in
								// a toast, so the listener must have been set before OK is
								// pressed.
								listener.onClickOk();
							}
						})

				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							// Cancel changes nothing; the AlertDialog button dismisses the dialog
							// by itself.
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}
}
