/*
 * Holds only public tag-name constants and mutable public fields, with no logic. Callers fill and
 * read the fields directly, and every field starts as null.
 */
package com.garnerex.ganttman_lib.project;

import java.util.List;

/**
 * Carries the attributes which are not used by the business or presentation layer, together with
 * the names of the corresponding tags.
 */
public class UnusedTags {
    public static final String TAG_EMPTY_MILESTONES = "empty-milestones";
    public static final String TAG_RESOURCE_DIVIDER = "resource-divider-location";
    public static final String TAG_GANTT_DIVIDER = "gantt-divider-location";
    public static final String TAG_VIEW_INDEX = "view-index";
    public static final String TAG_VIEW_DATE = "view-date";
    public static final String TAG_VIEW = "view";
    public static final String TAG_VERSION = "version";
    public static final String TAG_LOCALE = "locale";
    public static final String TAG_TASK_PROPERTIES = "taskproperties";
    public static final String TAG_DAY_TYPE = "day-type";
    public static final String TAG_BASE_ID = "base-id";

    public static final String TAG_TASK_DISPLAY_COLUMNS = "taskdisplaycolumns";

    public String baseId;
    public String weekId;
    public String weekName;

    public String taskdisplaycolumns;

    public String taskproperties;

    public String viewDate = null;
    public String viewIndex = null;
    public String ganttDivider = null;
    public String resourceDivider = null;
    public String version = null;
    public String locale = null;
    public String emptyMilestones = null;
    /**
     * These lists stay null rather than empty until a caller assigns one, so readers must check
     * for null before iterating.
     */
    public List<String> sectorViews = null;
    public List<String> dayTypeIds = null;
    public String sectorTaskProperties = null;
    public String sectorTaskdisplaycolumns = null;

    /**
     * Sets nothing, so every field keeps its null default.
     */
    public UnusedTags() {

    }
}
