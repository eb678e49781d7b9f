package com.garnerex.ganttman_lib.project.task.dependence.type;

import com.garnerex.ganttman_lib.project.task.dependence.Dependence;

import java.util.Calendar;

/**
 *	Abstract class for concrete dependence types 
 *
 */
public abstract class DependenceTypeAbstract implements DependenceType {

	/** This instance of dependence - source of information */
	protected Dependence dependence;
	
	/**
	 * Constructor with given Dependence instance
	 * @param dep Dependence instance
	 */
	public DependenceTypeAbstract(Dependence dep) {
		this.dependence = dep;
	}

	/** Getting required change - calculated date and information, what is shifted */
	public abstract StartEndDate getChange();
	
	/** Applying calculated changes on depender task */
	public abstract void apply();
	
	/**
	 * Shift given date according to Dependence difference and passed difference
	 * 
	 * @param date date to shift
	 * @param diff difference to shift a date
	 * @return shifted date
	 */
	protected Calendar getShiftedDateByDifference(Calendar date, int diff) {
		// The shift is the dependence difference plus the type's own offset. For example,
		// difference 2 with offset -1 calls shiftDate(date, 1), and offset 1 calls shiftDate(date,
		// 3).
		return dependence.getManager().getTaskManager().getCalendar().shiftDate(date, dependence.getDifference() + diff);
	}
	
	/**
	 * Information for change date of task. Contains Date and if this date is start (boolean true) or end (boolean false) date of task 
	 */
	public class StartEndDate {

		/** 
		 * date to change in task
		 */
		public Calendar date;
		
		/**
		 * if date is start (true) or end (false) of task
		 */
		public boolean isStart;
		
		/** 
		 * Constructor with params
		 * @param date date to change
		 * @param isStart if date is start (true) or end (false) date of task
		 */
		public StartEndDate(Calendar date, boolean isStart) {
			// The Calendar is kept by reference, not copied, so later changes to that object also
			// change this result.
			this.date = date;
			this.isStart = isStart;
		}
		
	}
}
