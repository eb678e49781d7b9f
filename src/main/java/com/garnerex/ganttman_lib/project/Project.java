package com.garnerex.ganttman_lib.project;

import android.content.Context;

import com.garnerex.ganttman_lib.project.resource.ResourceManager;
import com.garnerex.ganttman_lib.project.role.RoleManager;
import com.garnerex.ganttman_lib.project.task.TaskManager;

/**
 * One project: its descriptive fields and the managers of its tasks, roles and resources. The
 * text fields start as "" and are never null.
 */
public class Project {

    private String name = "";
    private String company = "";
    private String website = "";
    private String description = "";

    private final TaskManager taskManager;
    private final RoleManager roleManager;
    private final ResourceManager resourceManager;
    private final UnusedTags unusedTags;

    /**
     * Constructor
     * @param context context the implicit role names are read from
     */
    public Project(Context context) {
        taskManager = new TaskManager();
        // The resource manager asks this project for its role manager, so the roles come first.
        roleManager = new RoleManager(context);
        resourceManager = new ResourceManager(this);
        unusedTags = new UnusedTags();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public RoleManager getRoleManager() {
        return roleManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public UnusedTags getUnusedTags() {
        return unusedTags;
    }
}
