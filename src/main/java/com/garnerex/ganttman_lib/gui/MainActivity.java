package com.garnerex.ganttman_lib.gui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.document.DocumentInterface;
import com.garnerex.ganttman_lib.document.LocalDocument;
import com.garnerex.ganttman_lib.gui.chart.gantt.ControlAppearanceDialogFragment;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity.Types;
import com.garnerex.ganttman_lib.gui.projects.ProjectsFragment;
import com.garnerex.ganttman_lib.gui.projects.ProjectsFragmentActivity;
import com.garnerex.ganttman_lib.gui.properties.ProjectPropertiesActivity;
import com.garnerex.ganttman_lib.importer.LoadFileFreeTask;
import com.garnerex.ganttman_lib.importer.LoadFileTaskAbstract;
import com.garnerex.ganttman_lib.importer.UriHelpers;
import com.garnerex.ganttman_lib.project.Project;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * This is default Activity designed for user browsing projects.
 * It provides Access to computer files in filesystem, creating a new projects and projects stored in application's data.
 * Projects can be shared among other applications or exported to external memory.
 */

public abstract class MainActivity extends SherlockFragmentActivity {

	// application's debug tag for logs
	public static final String DEBUG_TAG = "GANTTMAN";
	// debug state
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_EXEC = false;
	// name of temporary directory
	public static final String TMP_DIR_FILE = "tmp";
	// temporary file prefix, used for creating temporary files
	public static final String TMP_FILE_PREFIX = "tmp";
	// temporary file suffix, used for creating temporary files
	public static final String TMP_FILE_SUFFIX = "gan";
	// directory name used for storing permanent files in application's private
	// data
	public static final String PROJECT_DIR = "project";
	// name of example project (Example.gan) that program saves on first run
	public static final String EXAMPLE_FILENAME = "Example.gan";
	// private options value menu
	private static final int SETTINGS = 1;
	private static final int NEW_PROJECT = 2;
	public static final int INFO = 3;
	private static final int EXIT = 4;
	private static final int PRIVACY_POLICY = 5;
	static final int RESULT_LOCAL_CHOICE = 1;
	// Export and Backup directory in external memory
	public static final String EXTERNAL_EXPORT_FOLDER_NAME = "export";
	public static final String EXTERNAL_BACKUP_FOLDER_NAME = "backup";
	public static final String EXTERNAL_FOLDER_NAME = "ganttman";

	private static final String TAG_OVERWRITE_PROJECT = "overwrite";

	public static final String DEFAULT_DATE = "MM/dd/yy";
	public static final String DEFAULT_FIRST_DAY_SUN = "su";

	private static final String[] locales = { "cs", "en", "it", "sv", "es",
			"hu", "pt", "fr", "zh", "de", "ru", "ar", "uk", "tr", "sk", "ko" };

	public static final String[] fileFilter = { "gan", "xml" };

	public SubMenu overflow;
	
	LoadFileTaskAbstract loading = null;

	/**
	 * Get directory where all project files are stored.
	 * 
	 * @return project directory
	 */
	public static File getProjectFolder(Activity ctx) {
		// Same directory as getLocalProjectsFolder, since MODE_PRIVATE is the same constant in
		// both classes.
		return ctx.getDir(PROJECT_DIR, Activity.MODE_PRIVATE);
	}

	/**
	 * Get a new temporary file.
	 * 
	 * @return file
	 * @throws IOException
	 */
	public static File getTmpFile(Activity ctx) throws IOException {

		// ctx is not used and the file goes to the default temp directory. The suffix has no dot,
		// so a name looks like "tmp12345gan".
		return File.createTempFile(TMP_FILE_PREFIX, TMP_FILE_SUFFIX);
	}

	/**
	 * Get points to loacal folder with ganttman projects
	 * 
	 * @param ctx
	 *            Context
	 * @return directory
	 */
	public static File getLocalProjectsFolder(Activity ctx) {
		return ctx.getDir(PROJECT_DIR, Context.MODE_PRIVATE);
	}

	/**
	 * Get local file path
	 * 
	 * @param ctx
	 *            Context
	 * @param filename
	 *            String
	 * @return file path
	 */
	public static String getProjectFilePath(Activity ctx, String filename) {
		return getLocalProjectsFolder(ctx).toString() + File.separator
				+ filename;
	}

	public static String getExportFilePath(String filename) {
		return MainActivity.getExternalExportFolder() + File.separator
				+ filename;
	}

	/**
	 * Get file, that can be shared with another applications.
	 * 
	 * @param ctx
	 *            Context
	 * @param filename
	 *            String
	 * @return file for sharing
	 * @throws IOException
	 */
	public static File getShareFile(Activity ctx, String filename)
			throws IOException {

		// createNewFile returns false without error when the file already exists. deleteOnExit
		// removes the file only at normal VM shutdown.
		File out = new File(ctx.getExternalFilesDir(null), filename);
		out.canRead();
		out.createNewFile();
		out.deleteOnExit();

		return out;

	}

	/**
	 * Get Ganttman public folder on external memory
	 * 
	 * @return public folder on external memory
	 */
	public static File getPublicExternalGanttmanFolder() {
		// Returns null when external storage is not mounted or the folder cannot be created. The
		// export and backup getters pass that null on.
		File folder = null;
		String state = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return null;
		}

		folder = new File(Environment.getExternalStorageDirectory()
				+ File.separator + EXTERNAL_FOLDER_NAME);
		if (!folder.exists()) {
			if (!folder.mkdir()) {
				return null;
			}
		}

		return folder;
	}

	/**
	 * Get export folder on external memory
	 * 
	 * @return export folder on external memory
	 */
	public static File getExternalExportFolder() {

		File folder = null;
		File extern = MainActivity.getPublicExternalGanttmanFolder();
		if (extern != null) {
			folder = new File(extern + File.separator + EXTERNAL_EXPORT_FOLDER_NAME);
			if (!folder.exists()) {
				if (!folder.mkdir()) {
					return null;
				}
			}
		}
		return folder;

	}

	/**
	 * Get backup folder on external memory
	 * 
	 * @return backup folder on external memory
	 */
	public static File getExternalBackupFolder() {

		File folder = null;
		File extern = MainActivity.getPublicExternalGanttmanFolder();

		if (extern != null) {

			folder = new File(extern + File.separator + EXTERNAL_BACKUP_FOLDER_NAME);
			if (!folder.exists()) {
				if (!folder.mkdir()) {
					return null;
				}
			}

		}

		return folder;

	}

	/**
	 * Copy data file too external memory store for backup purposes
	 * 
	 * @param src source File
	 * @throws IOException exception during copying
	 * @throws UnmountedExternException external memory is not mounted
	 */
	public static void copyToExternal(File src) throws IOException,
			UnmountedExternException {

		// A null folder covers both an unmounted card and a failed mkdir.
		File backup = MainActivity.getExternalBackupFolder();

		if (backup == null) {

			throw new UnmountedExternException();
		}
		copy(src, new File(backup + File.separator + src.getName()));

	}

	/**
	 * Copy data file to local filesystem in application's private data.
	 * 
	 * @param src
	 *            source file.
	 * @param activity
	 *            application activity
	 *
	 * @throws IOException Exception during copying
	 */
	public static void copyToLocal(File src, final SherlockFragmentActivity activity)
			throws IOException {

		File dst = new File(getLocalProjectsFolder(activity) + File.separator
				+ src.getName());
		// check if destination project already exists
		if (dst.exists()) {

			// hh is the 12-hour clock, and the time shown is the source file's modification time.
			String timeStamp = DateFormat.format("yyyy-MM-dd hh:mm:ss",
					new Date(src.lastModified())).toString();
			AlertDialogFragment newFragment = AlertDialogFragment.newInstance(activity.getString(R.string.overwrite_local_project)
					+ " "
					+ ProjectsFragment.getNameWithoutSuffix(dst.getName())
					+ " (" + timeStamp + ")?");
			newFragment.setListener(new DialogInterface.OnClickListener() {

				// Hands src and dst into the listener's fields and returns the listener itself, so
				// it can be built and passed in one expression.
				protected DialogInterface.OnClickListener setFiles(File src, File dst) {

					this.dst = dst;
					this.src = src;
					return this;

				}

				File dst;
				File src;

				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {

					case DialogInterface.BUTTON_POSITIVE:
						try {
							MainActivity.copy(src, dst);
						} catch (IOException error) {
							error.printStackTrace();
							Toast.makeText(activity, R.string.file_not_saved, Toast.LENGTH_SHORT).show();
						}
						break;

					case DialogInterface.BUTTON_NEGATIVE:

						break;

					}

				}
			}.setFiles(src, dst));
			newFragment.show(activity.getSupportFragmentManager(),
					MainActivity.TAG_OVERWRITE_PROJECT);

		} else {
			MainActivity.copy(src, dst);

		}

	}

	/**
	 * Fast stream copy
	 * 
	 * @param src source file
	 * @param dst destination file
	 * @throws IOException IO copying exception
	 */
	public static void copy(File src, File dst) throws IOException {

		// FileOutputStream truncates an existing dst. read returns -1 at end of stream, which ends
		// the loop.
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = in.read(buf)) > 0) {

				out.write(buf, 0, len);

			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Get format of date for current application settings
	 * 
	 * @param ctx
	 * @return Format
	 */
	public static String getLongDateFormat(Activity ctx) {

		String ret = "dd/MM/yyyy";
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String prefFormat = pref.getString(PrefsActivity.DATE_FORMAT,
				DEFAULT_DATE);
		// Maps the stored short pattern to a four-digit year. "yy/MM/dd" gives "yyyy/MM/dd",
		// "MM/dd/yy" gives "MM/dd/yyyy", and any other value gives "dd/MM/yyyy".
		if (prefFormat.equals("yy/MM/dd")) {

			ret = "yyyy/MM/dd";

		} else if (prefFormat.equals("MM/dd/yy")) {

			ret = "MM/dd/yyyy";

		}
		return ret;
	}

	/**
	 * Get format of short date for Gantt scheme date labels
	 * 
	 * @param ctx
	 * @return Format
	 */
	public static String getShortDateFormat(Activity ctx) {

		String ret = "dd/MM";
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String prefFormat = pref.getString(PrefsActivity.DATE_FORMAT,
				DEFAULT_DATE);
		// Both known patterns give month first; any other stored value gives day first.
		if (prefFormat.equals("yy/MM/dd")) {

			ret = "MM/dd";

		} else if (prefFormat.equals("MM/dd/yy")) {

			ret = "MM/dd";

		}
		return ret;

	}

	/**
	 * Get width of screen in pixels
	 * 
	 * @param ctx
	 *            activity context
	 * @return screen's horizontal resolution
	 */
	public static int getDisplayWidth(Activity ctx) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	
	abstract protected String getUrlPrivacyPolicy();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();

		// On first launch, this writes the default date and week settings and copies the
		// Example.gan asset into the project folder.
		boolean fistUse = pref.getBoolean(PrefsActivity.FIRST_USE, true);
		if (fistUse) {

			// set default settings after first launch of the application
			editor.putString(PrefsActivity.DATE_FORMAT, DEFAULT_DATE);
			editor.putString(PrefsActivity.FIRST_DAY_OF_WEEK,
					DEFAULT_FIRST_DAY_SUN);

			// save example project after installation

			AssetManager assetManager = getAssets();
			InputStream inStream;
			try {
				inStream = assetManager.open(EXAMPLE_FILENAME);

				File out = new File(getProjectFilePath(MainActivity.this,
						EXAMPLE_FILENAME));
				OutputStream outStream = new FileOutputStream(out);

				// Transfer bytes from in to out
				byte[] buffer = new byte[1024];
				int length;
				try {
					while ((length = inStream.read(buffer)) > 0) {

						outStream.write(buffer, 0, length);

					}
				} finally {
					inStream.close();
					outStream.close();
				}
			} catch (IOException error) {
			}

			// FIRST_USE is cleared even when the asset copy failed, so the example is never copied
			// again.
			editor.putBoolean(PrefsActivity.FIRST_USE, false);
			editor.commit();

		}
		boolean firstUseVersion = pref.getBoolean(
				PrefsActivity.APPLY_GROUP_SETTING, true);
		/**
		 * Try to apply settings from group to single settings
		 */
		if (firstUseVersion) {

			// These edits are saved only by the commit after the exec counter below.
			editor.putInt(PrefsActivity.ACTION_CLICK, ControlAppearanceDialogFragment.CONTROL_EDIT_TASK);
			editor.putInt(PrefsActivity.ACTION_LONG_CLICK, ControlAppearanceDialogFragment.CONTROL_ACTION_BAR);
			editor.putBoolean(PrefsActivity.APPLY_GROUP_SETTING, false);

		}

		Intent i = getIntent();
		if (i != null) {

			Uri u = i.getData();
			if (u != null) {

				File file = UriHelpers.getFileForUri(this, u);
				// A URI that gives no file leaves the main screen as it is.
				if (file != null) {
					DocumentInterface iface = new LocalDocument(this,
							file.getAbsolutePath());
					loading = getLoadFileTask(this, Types.EXTERNAL,
							file.getAbsolutePath());
					loading.execute(new DocumentInterface[] { iface});
				}

			}
		}

		// Counts every onCreate, including re-creation of the activity.
		int countExec = pref.getInt(PrefsActivity.COUNT_EXEC, 0);
		countExec++;

		editor.putInt(PrefsActivity.COUNT_EXEC, countExec);
		editor.commit();

		findViewById(R.id.button_fileman).setOnClickListener(
				new View.OnClickListener() {

					// Launch file open dialog
					public void onClick(View v) {
						SharedPreferences pref = PreferenceManager
								.getDefaultSharedPreferences(MainActivity.this);
						// Falls back to the data directory when the stored folder is missing, is
						// not a directory or is unreadable.
						String path = pref.getString(PrefsActivity.LAST_FOLDER,  Environment.getDataDirectory()
								.getPath());
						File testFile = new File(path);
						if(!(testFile.exists() && testFile.isDirectory() && testFile.canRead()))
						{
							path = Environment.getDataDirectory()
									.getPath();
						}
						
						File defaultPath = new File(path);
						
						DialogProperties properties=new DialogProperties();

						properties.selection_mode=DialogConfigs.SINGLE_MODE;
						properties.selection_type=DialogConfigs.FILE_SELECT;
						// Browsing is rooted at /mnt and shows only .gan files, unlike fileFilter,
						// which also lists xml.
						properties.root=new File("/mnt");
						properties.error_dir=new File("/mnt");
						properties.offset=defaultPath;
						properties.extensions=new String[]{"gan"};

						FilePickerDialog dialog=new FilePickerDialog(MainActivity.this,properties);
						dialog.setDialogSelectionListener(new DialogSelectionListener() {

								@Override
								public void onSelectedFilePaths(String[] files) {
									
									if(files.length > 0 ){
										
										String filePath = files[0];
										if(filePath != null && filePath.length() > 0){
											int endIndex = filePath.lastIndexOf("/");
											if(endIndex != -1){
												// Keeps the trailing slash, so "/mnt/sdcard/a.gan"
												// stores "/mnt/sdcard/".
												String folder = filePath.substring(0, endIndex +1);
												SharedPreferences pref = PreferenceManager
														.getDefaultSharedPreferences(MainActivity.this);
												SharedPreferences.Editor 
												editor = pref.edit();
												editor.putString(PrefsActivity.LAST_FOLDER, folder);
												editor.apply();
											}
										}
										DocumentInterface iface = new LocalDocument(MainActivity.this,
												filePath);
										loading = getLoadFileTask(MainActivity.this, Types.EXTERNAL,
												filePath);
										loading.execute(new DocumentInterface[] { iface});
								}
							}
							});

						dialog.show();
					}
				});

		findViewById(R.id.button_new).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
					// The new empty project becomes the global current one before the properties
					// screen opens with "new" set.
					Globals.getInstance().setProject(new Project(MainActivity.this));

					Intent intent = new Intent(MainActivity.this,
							ProjectPropertiesActivity.class);
					intent.putExtra("new", true);
					startActivity(intent);

			}
		});
		findViewById(R.id.button_projects).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.this.startActivity(new Intent(
								MainActivity.this, ProjectsFragmentActivity.class));

					}
				});
	}

	/**
	 * Subclasses can override this to supply another loader; the default is LoadFileFreeTask.
	 */
	public LoadFileTaskAbstract getLoadFileTask(Activity act, Types type, String filePaln){
		
		return  new LoadFileFreeTask(act,type,filePaln);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		overflow = menu
				.addSubMenu(Menu.NONE, 0, 100, R.string.other_settings)
				.setIcon(R.drawable.ic_action_search);
		MenuItem overflowItem = overflow.getItem();
		overflowItem.setIcon(R.drawable.menu_overflow);
		overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// The order values place Settings, Privacy policy, About and Exit in that sequence inside
		// the overflow submenu.
		overflow.add(Menu.NONE, SETTINGS, 20, R.string.settings);
		overflow.add(Menu.NONE, PRIVACY_POLICY, 25,R.string.privacy_policy);
		
		overflow.add(Menu.NONE, INFO, 30, R.string.about);
		overflow.add(Menu.NONE, EXIT, 100, R.string.exit);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case INFO:
			InfoDialogFragment newFragment = new InfoDialogFragment();
			newFragment.show(getSupportFragmentManager(),
					getString(R.string.about));
			break;
		case SETTINGS:
			startActivity(new Intent(this, PrefsActivity.class));
			break;
		case EXIT:
			// Ends the whole process, not just this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		case PRIVACY_POLICY:
			{
				// This case has no break and runs into default, which only breaks.
				String url = getUrlPrivacyPolicy();
				
				  Intent i = new Intent(Intent.ACTION_VIEW);
				  i.setData(Uri.parse(url));
				  startActivity(i);
				
			}
		default:
			break;
		}

		return true;
	}

}
