package com.garnerex.ganttman_lib.project.task.dependence.exception;

/**
 * This exception throw if dependency creates loop in ganttman dependency tree.
 *
 */
public class DependenceLoopException extends DependenceException {
		
	/** class ID */
	private static final long serialVersionUID = 1L;
	
	/** Constructor */
	public DependenceLoopException() { super(); }
	
	/**
	 * Constructor with message
	 * @param message message for Exception
	 */
	public DependenceLoopException(String message) { super(message); }
	
	/**
	 * Constructor with message and cause
	 * @param message message for Exception
	 * @param cause cause of exception
	 */
	public DependenceLoopException(String message, Throwable cause) { super(message, cause); }
	
	/**
	 * Constructor with cause
	 * @param cause cause of exception
	 */
	public DependenceLoopException(Throwable cause) { super(cause); }
	
}
