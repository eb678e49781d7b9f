package com.garnerex.ganttman_lib.project.task.dependence.type;

import com.garnerex.ganttman_lib.project.task.dependence.Dependence;

/**
 * Finish-to-start dependence type. 
 * It calculates: finish date of the dependee, from which result given difference is sum or subtraction to get start date of depender task  
 */
public class FinishStart extends DependenceTypeAbstract {

	/**
	 * Constructor with given Dependence instance
	 * @param dependence Dependence instance
	 */
	public FinishStart(Dependence dependence) {
		super(dependence);
	}

	/** {@inheritDoc} */
	@Override
	public void apply() {
		// Delegates to the depender instead of applying getChange() here.
		this.dependence.getDepender().applyPredecessorsDependence();
	}

	/** {@inheritDoc} */
	@Override
	public StartEndDate getChange() {
		// Offset 1: with difference 0 the depender start is one shift past the dependee end, not
		// on it.
		return new StartEndDate(getShiftedDateByDifference(dependence.getDependee().getEnd(), 1), true);
	}

}
