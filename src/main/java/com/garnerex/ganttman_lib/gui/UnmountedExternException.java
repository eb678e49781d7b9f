/*
 * Checked exception thrown by MainActivity.copyToExternal when the external backup folder is null,
 * because storage is not mounted or the folder could not be created.
 */
package com.garnerex.ganttman_lib.gui;

public class UnmountedExternException  extends Exception {

	private static final long serialVersionUID = 1L;

	public UnmountedExternException() {
		super();
	}

	public UnmountedExternException(String message) {
		super(message);
	}

	public UnmountedExternException(String message, Throwable cause) {
		super(message, cause);
	}

}
