package com.garnerex.ganttman_lib.project.task.dependence.type;

/**
 * Interface for dependence types. Prescription how it is necessary to calculate start/end date and apply changes to task. 
 */
public interface DependenceType {
	
	/**
	 * Gets what should changes in task, according to type. Calculate correct date to change.
	 * @return info about change
	 */
	public DependenceTypeAbstract.StartEndDate getChange();
	
	/**
	 * Apply change in task. 
	 */
	public void apply();
	
}
