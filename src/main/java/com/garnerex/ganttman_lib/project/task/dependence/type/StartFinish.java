package com.garnerex.ganttman_lib.project.task.dependence.type;

import com.garnerex.ganttman_lib.project.task.dependence.Dependence;

/**
 * Start-to-finish dependence type. 
 * It calculates: start date of the dependee, from which result given difference is sum or subtraction to get finish date of depender task  
 */
public class StartFinish extends DependenceTypeAbstract {

	/**
	 * Constructor with given Dependence instance
	 * @param dependence Dependence instance
	 */
	public StartFinish(Dependence dependence) {
		super(dependence);
	}

	/** {@inheritDoc} */
	@Override
	public void apply() {
		// Delegates to the depender like the other types.
		this.dependence.getDepender().applyPredecessorsDependence();
	}

	/** {@inheritDoc} */
	@Override
	public StartEndDate getChange() {
		// Offset -1: with difference 0 the depender end is one shift before the dependee start.
		// Difference 2 gives shiftDate(start, 1).
		return new StartEndDate(getShiftedDateByDifference(dependence.getDependee().getStart(), -1), false);
	}

}
