package com.garnerex.ganttman_lib.project.task.dependence.exception;

/**
 *	Dependence exception 
 *
 */
public class DependenceException extends Exception {

	/** class ID */
	private static final long serialVersionUID = -4210327276608543962L;
	
	/** Constructor */
	public DependenceException() { super(); }
	
	/**
	 * Constructor with message
	 * @param message message for Exception
	 */
	public DependenceException(String message) { super(message); }
	
	/**
	 * Constructor with message and cause
	 * @param message message for Exception
	 * @param cause cause of exception
	 */
	public DependenceException(String message, Throwable cause) { super(message, cause); }
	
	/**
	 * Constructor with cause
	 * @param cause cause of exception
	 */
	public DependenceException(Throwable cause) { super(cause); }
	
}
