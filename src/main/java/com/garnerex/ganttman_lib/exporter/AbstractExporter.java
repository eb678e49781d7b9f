package com.garnerex.ganttman_lib.exporter;

import android.content.Context;
import android.os.AsyncTask;

import com.garnerex.ganttman_lib.project.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * General exporter, uses AsyncTask for asynchronous export
 * 
 *
 */
public abstract class AbstractExporter extends AsyncTask<String, Void, File> implements
		FileExporter {

	Context context;
	FileExporter.FileListener listener;
	Project project;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param project
	 */
	public AbstractExporter(Context context,Project project) {
		this.context=context;
		this.project=project;
	}
	
	@Override
	protected File doInBackground(String... params) {
		File file;
		// file path not set in disk -> return null
		if(params[0]==null){
			return null;
		}
		// An empty params array throws here, outside the try, and is not turned into a null
		// result.
		file=new File(params[0]);
		try{
			// The bytes are built before the file is created, so a failure in getBytes leaves no
			// new file on disk.
			byte[] parsed=getBytes();
			file.createNewFile();
			OutputStream fo = new FileOutputStream(file);
			try {
				fo.write(parsed);
				fo.flush();
			} finally {
				fo.close();
			}
		}catch(Exception e){
			file=null;
		}
		return file;
	}
	
	@Override
	protected void onPostExecute(File file) {
		// The listener must be set before execute(), and it must accept null as the failure
		// result.
		listener.onFileSaved(file);
	}

	@Override
	public void setFileListener(FileExporter.FileListener listener) {
		this.listener=listener;
	}

	/**
	 * Get parsed project as byte array
	 * 
	 * @return bytes of parsed project
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	protected abstract byte[] getBytes()
			throws IllegalArgumentException, IllegalStateException, IOException;
	
}
