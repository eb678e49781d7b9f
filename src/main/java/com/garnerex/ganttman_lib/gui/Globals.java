package com.garnerex.ganttman_lib.gui;

import com.garnerex.ganttman_lib.project.Project;

/**
 * Holds the project that is open, so every screen works on the same object. The project is null
 * until one is loaded or created, and after a failed load.
 */
public class Globals {

	private static final Globals instance = new Globals();

	private Project project;

	private Globals() {
	}

	public static Globals getInstance() {
		return instance;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}
}
