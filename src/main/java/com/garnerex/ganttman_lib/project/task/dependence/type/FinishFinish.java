package com.garnerex.ganttman_lib.project.task.dependence.type;

import com.garnerex.ganttman_lib.project.task.dependence.Dependence;

/**
 * Finish to Finish dependence type. 
 * It calculates: finish date of the dependee, from which result given difference is sum or subtraction to get finish date of depender task  
 */
public class FinishFinish extends DependenceTypeAbstract {

	/**
	 * Constructor with given Dependence instance
	 * @param dependence Dependence instance
	 */
	public FinishFinish(Dependence dependence) {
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
		// Offset 0: the depender end is the dependee end shifted by the difference alone.
		return new StartEndDate(getShiftedDateByDifference(dependence.getDependee().getEnd(), 0), false);
	}

}
