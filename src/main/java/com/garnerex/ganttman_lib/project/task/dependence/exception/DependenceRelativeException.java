package com.garnerex.ganttman_lib.project.task.dependence.exception;

/**
 *	This exception throw if Dependence relative on self.
 *
 */
public class DependenceRelativeException extends DependenceException {

	/** class ID */
	private static final long serialVersionUID = 1L;
	
	/** Constructor */
	public DependenceRelativeException() { super(); }
	
	/**
	 * Constructor with message
	 * @param message message for Exception
	 */
	public DependenceRelativeException(String message) { super(message); }
	
	/**
	 * Constructor with message and cause
	 * @param message message for Exception
	 * @param cause cause of exception
	 */
	public DependenceRelativeException(String message, Throwable cause) { super(message, cause); }
	
	/**
	 * Constructor with cause
	 * @param cause cause of exception
	 */
	public DependenceRelativeException(Throwable cause) { super(cause); }
	
}
