package com.garnerex.ganttman_lib.project.task.dependence.type;

import com.garnerex.ganttman_lib.project.task.dependence.Dependence;

/**
 * Start to Start dependence type. 
 * It calculates: start date of the dependee, from which result given difference is sum or subtraction to get start date of depender task  
 */
public class StartStart extends DependenceTypeAbstract {

	/**
	 * Constructor with given Dependence instance
	 * @param dependence Dependence instance
	 */
	public StartStart(Dependence dependence) {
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
		// Offset 0: the depender start is the dependee start shifted by the difference alone.
		return new StartEndDate(getShiftedDateByDifference(dependence.getDependee().getStart(), 0), true);
	}
	
}
