package com.garnerex.ganttman_lib.project.task.dependence.exception;

/**
 *	This exception says that dependence already exist in this dependence storage 
 *
 */
public class DependenceExistException extends DependenceException {

	/** class ID */
	private static final long serialVersionUID = 1L;
	
	/** Constructor */
	public DependenceExistException() { super(); }
	
	/**
	 * Constructor with message
	 * @param message message for Exception
	 */
	public DependenceExistException(String message) { super(message); }
	
	/**
	 * Constructor with message and cause
	 * @param message message for Exception
	 * @param cause cause of exception
	 */
	public DependenceExistException(String message, Throwable cause) { super(message, cause); }
	
	/**
	 * Constructor with cause
	 * @param cause cause of exception
	 */
	public DependenceExistException(Throwable cause) { super(cause); }
	
}
