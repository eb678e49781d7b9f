package com.garnerex.ganttman_lib.exporter;

import java.io.File;

/**
 * General file exporter 
 * Listener sets via setFileListener(..)
 * 
 *
 */
public interface FileExporter {

	/**
	 * Listener of successfully saved file
	 * 
	 *
	 */
	public interface FileListener{
		/**
		 * For AbstractExporter subclasses, file is null when no path was given or the export
		 * failed.
		 */
		public void onFileSaved(File file);
	}
	
	/**
	 * Sets FileListener
	 * 
	 * @param listener instance of FileListener
	 */
	public void setFileListener(FileListener listener);
}
