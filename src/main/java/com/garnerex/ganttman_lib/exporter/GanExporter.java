/*
 * Produces a GAN project XML document from the Project held by AbstractExporter and returns it as
 * bytes, which the background task then writes to disk. getBytes drives one XmlSerializer over a
 * StringWriter in a fixed order: project attributes, description, stored views, calendars, the
 * task tree, resources, allocations, vacations, task display columns and roles. Values kept in the
 * project's UnusedTags are written back when present, and fixed defaults stand in when they are
 * not. Raw XML fragments go straight into the writer after a serializer flush, and writeTask
 * recurses through the task tree to nest subtasks inside their parents.
 */
package com.garnerex.ganttman_lib.exporter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Xml;

import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.UnusedTags;
import com.garnerex.ganttman_lib.project.calendar.HolidayWorkingDay;
import com.garnerex.ganttman_lib.project.calendar.TimeInterval;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.resource.Responsible;
import com.garnerex.ganttman_lib.project.role.Role;
import com.garnerex.ganttman_lib.project.role.RoleCategory;
import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.TreeItem;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xmlpull.v1.XmlSerializer;

/**
 * Exports into GAN xml file
 * 
 *
 */
@SuppressLint("SimpleDateFormat")
public class GanExporter extends AbstractExporter {

	/**
	 * Raw XML fragment appended verbatim when the project holds no stored view fragments; the
	 * serializer never escapes it, so it must stay well-formed.
	 */
	public static final String RESOURCE_COLLUMNS="<view id=\"resource-table\"><field id=\"0\" name=\"Name\" width=\"70\" order=\"0\"/><field id=\"1\" name=\"Default role\" width=\"29\" order=\"1\"/></view>";
	/**
	 * Raw fragment appended after the vacations element when UnusedTags has no stored
	 * taskdisplaycolumns.
	 */
	public static final String TASK_DISPLAY_COLLUMNS="<taskdisplaycolumns><displaycolumn property-id=\"tpd3\" order=\"0\" width=\"199\" visible=\"true\"/><displaycolumn property-id=\"tpd4\" order=\"1\" width=\"75\" visible=\"true\"/><displaycolumn property-id=\"tpd5\" order=\"2\" width=\"75\" visible=\"true\"/></taskdisplaycolumns>";
	/**
	 * Element and attribute names used by the writing code below; changing a value changes the
	 * names in the produced file.
	 */
	public static final String FALSE = "false";
	public static final String TRUE = "true";
	public static final String PROJECT = "project";
	public static final String ROLES = "roles";
	public static final String ROLE = "role";
	public static final String TASKS = "tasks";
	public static final String TASK = "task";
	public static final String DESCRIPTION = "description";
	public static final String CALENDARS = "calendars";
	public static final String CALENDAR = "calendar";
	public static final String DEFAULT_WEEK = "default-week";
	public static final String DATE = "date";
	public static final String COST_MANUAL_VAL = "cost-manual-value";
	public static final String IS_COST_CALC = "cost-calculated";
	public static final String NOTES = "notes";
	public static final String DEPEND = "depend";
	public static final String RESOURCES = "resources";
	public static final String RESOURCE  = "resource";
	public static final String ALLOCATIONS = "allocations";
	public static final String ALLOCATION = "allocation";
	public static final String VACATIONS = "vacations";
	public static final String VACATION = "vacation";
	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String DAY_TYPE = "day-type";
	public static final String DAY_TYPES = "day-types";
	public static final String ONLY_SHOW_WEEKENDS = "only-show-weekends";
	public static final String TYPE = "type";
	


	/**
	 * Created once in the constructor and pointed at writer in getBytes; both serializer output
	 * and raw appended fragments end up in writer, whose text becomes the result.
	 */
	XmlSerializer serializer;
	StringWriter writer;

	/**
	 * Formats task starts, third dates and vacation bounds as a four-digit year, two-digit month
	 * and two-digit day joined by hyphens.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Constructor of GanExporter
	 * 
	 * @param context
	 * @param project	project to export
	 */
	public GanExporter(Context context,Project project) {
		super(context,project);
		serializer = Xml.newSerializer();
		writer = new StringWriter();
	}
	
	@Override
	protected byte[] getBytes() throws IllegalArgumentException,
			IllegalStateException, IOException {
		// Holds attribute values and XML fragments kept from the loaded project; each null field
		// below is either left out or replaced by a default.
		UnusedTags unused=project.getUnusedTags();

		serializer.setOutput(writer);
		// Passing true as the second argument marks the XML declaration as standalone.
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", PROJECT);
		
		serializer.attribute("", "name", project.getName());
		serializer.attribute("", "company", project.getCompany());
		// URL-encoded, so a space in the website becomes "+" and a slash becomes "%2F".
		serializer.attribute("", "webLink", URLEncoder.encode(
				project.getWebsite(), "UTF-8"));
		if (unused.viewDate != null) {
			serializer.attribute("", "view-date", unused.viewDate);
		}
		if (unused.viewIndex != null) {
			serializer.attribute("", "view-index", unused.viewIndex);
		}
		if (unused.ganttDivider != null) {
			serializer.attribute("", "gantt-divider-location",
					unused.ganttDivider);
		}
		if (unused.resourceDivider != null) {
			serializer.attribute("", "resource-divider-location",
					unused.resourceDivider);
		}
		// version is always written, falling back to "2.0" when none is stored.
		if (unused.version != null) {
			serializer.attribute("", "version", unused.version);
		} else {
			serializer.attribute("", "version", "2.0");
		}
		if (unused.locale != null) {
			serializer.attribute("", "locale", unused.locale);
		}

		serializer.startTag("", DESCRIPTION);
		// CDATA lets markup characters in the description pass without escaping.
		serializer.cdsect(project.getDescription());
		serializer.endTag("", DESCRIPTION);
		// Pushes the serializer's buffered output, including the closing description tag, into
		// writer before the raw view fragments are appended, keeping them in document order.
		serializer.flush();

		// Stored views replace the default resource columns entirely; an empty list counts as none
		// stored.
		if (unused.sectorViews != null && unused.sectorViews.size() > 0) {
			for (String view : unused.sectorViews) {
				writer.append(view);
			}
		} else {
			writer.append(RESOURCE_COLLUMNS);
		}

		serializer.startTag("", CALENDARS);
		// base-id falls back to "none" when nothing is stored.
		if (unused.baseId != null) {
			serializer.attribute("", "base-id", unused.baseId);
		} else {
			serializer.attribute("", "base-id", "none");
		}
		// default-week and only-show-weekends are nested inside day-types, which closes only after
		// default-week.
		serializer.startTag("", DAY_TYPES);
		if (unused.dayTypeIds != null && unused.dayTypeIds.size() > 0) {
			for (String dayType : unused.dayTypeIds) {
				serializer.startTag("", DAY_TYPE);
				serializer.attribute("", "id", dayType);
				serializer.endTag("", DAY_TYPE);
			}
		}
		serializer.startTag("", DEFAULT_WEEK);
		if (unused.weekId != null) {
			serializer.attribute("", "id", unused.weekId);
		}
		if (unused.weekName != null) {
			serializer.attribute("", "name", unused.weekName);
		}
		// Each weekday attribute is "1" when the task calendar marks that day non-working, else
		// "0"; with Saturday and Sunday off this gives sun="1", sat="1" and the other five "0".
		serializer.attribute("", "sun", project.getTaskManager()
				.getCalendar().isNonWorkingDay(Calendar.SUNDAY) ? "1" : "0");
		serializer.attribute("", "mon", project.getTaskManager()
				.getCalendar().isNonWorkingDay(Calendar.MONDAY) ? "1" : "0");
		serializer.attribute("", "tue", project.getTaskManager()
				.getCalendar().isNonWorkingDay(Calendar.TUESDAY) ? "1" : "0");
		serializer.attribute("", "wed", project.getTaskManager()
				.getCalendar().isNonWorkingDay(Calendar.WEDNESDAY) ? "1" : "0");
		serializer.attribute("", "thu", project.getTaskManager()
				.getCalendar().isNonWorkingDay(Calendar.THURSDAY) ? "1" : "0");
		serializer.attribute("", "fri", project.getTaskManager()
				.getCalendar().isNonWorkingDay(Calendar.FRIDAY) ? "1" : "0");
		serializer.attribute("", "sat", project.getTaskManager()
				.getCalendar().isNonWorkingDay(Calendar.SATURDAY) ? "1" : "0");
		// Its value follows isAllDayCalendar, not the weekday flags written above.
		serializer.startTag("", ONLY_SHOW_WEEKENDS);
		serializer.attribute("", "value", project.getTaskManager()
				.isAllDayCalendar()?"true":"false");
		serializer.endTag("", ONLY_SHOW_WEEKENDS);
		serializer.endTag("", DEFAULT_WEEK);
		serializer.endTag("", DAY_TYPES);
		// One date element per holiday or working-day entry; the type attribute comes from the
		// entry type's tag and the summary is written as CDATA.
		for (HolidayWorkingDay actDate : project.getTaskManager().getCalendar().getHolidays()) {
			serializer.startTag("", DATE);
			// Entries that repeat every year get an empty year, leaving month and day to identify
			// them.
			serializer.attribute("", YEAR, actDate.isEveryYear() ? "":String.valueOf(actDate.getDate()
					.get(Calendar.YEAR)));
			// Calendar.MONTH is zero-based, hence the +1: an entry in March reads 2 and is written
			// as 3.
			serializer.attribute("", MONTH, String.valueOf(actDate.getDate()
					.get(Calendar.MONTH) + 1));
			serializer.attribute("", DATE, String.valueOf(actDate.getDate()
					.get(Calendar.DATE)));

			serializer.attribute("", TYPE, actDate
					.getType().getTag());
			serializer.cdsect(actDate.getSummary());

			serializer.endTag("", DATE);
		}
		serializer.endTag("", CALENDARS);
		serializer.startTag("", TASKS);
		// empty-milestones falls back to "true" when nothing is stored.
		if (unused.emptyMilestones != null) {
			serializer.attribute("", "empty-milestones", unused.emptyMilestones);
		} else {
			serializer.attribute("", "empty-milestones", "true");
		}
		// The flush first writes out the pending tasks start tag, so the stored raw
		// task-properties fragment follows it inside the tasks element.
		if (unused.taskproperties != null) {
			serializer.flush();
			writer.append(unused.taskproperties);
		}
		// Only the root's direct children are passed here; writeTask descends into the rest.
		for (TreeItem actItem : project.getTaskManager().getRoot()
				.getChildren()) {
			writeTask(actItem);
		}
		serializer.endTag("", TASKS);
		serializer.startTag("", RESOURCES);

		// function is the resource's default role unique ID; a rate child appears only when a
		// standard rate is set.
		for (Resource resource : project.getResourceManager().getResources()) {
			serializer.startTag("", RESOURCE);
			serializer.attribute("", "id", String.valueOf(resource.getID()));
			serializer.attribute("", "name", resource.getName());
			serializer.attribute("", "function", resource.getDefaultRole()
					.getUniqueID());
			serializer.attribute("", "contacts", resource.getEmail());
			serializer.attribute("", "phone", resource.getPhone());
			if (resource.getStandardRate() != null) {
				serializer.startTag("", "rate");
				serializer.attribute("", "name", "standard");
				serializer.attribute("", "value",
						String.valueOf(resource.getStandardRate()));
				serializer.endTag("", "rate");
			}
			serializer.endTag("", RESOURCE);
		}
		serializer.endTag("", RESOURCES);
		serializer.startTag("", ALLOCATIONS);
		// One allocation per Responsible of each resource; resource-id is taken from the
		// Responsible itself, responsible is "true" for a coordinator and load is its unit value.
		for (Resource resource : project.getResourceManager().getResources()) {
			for (Responsible responsible : resource.getResponsibles()) {
				serializer.startTag("", ALLOCATION);
				serializer.attribute("", "task-id", String.valueOf(responsible
						.getTask().getID()));
				serializer.attribute("", "resource-id",
						String.valueOf(responsible.getResource().getID()));
				serializer.attribute("", "function", responsible.getRole()
						.getUniqueID());
				serializer.attribute("", "responsible", responsible
						.isCoordinator() ? TRUE : FALSE);
				serializer.attribute("", "load",
						String.valueOf(responsible.getUnit()));
				serializer.endTag("", ALLOCATION);
			}
		}
		serializer.endTag("", ALLOCATIONS);

		serializer.startTag("", VACATIONS);
		for (Resource resource : project.getResourceManager().getResources()) {
			// One vacation per day-off interval, with both ends formatted by dateFormat and tagged
			// with the owning resource's ID.
			for (TimeInterval interval : resource.getDaysOff()) {
				serializer.startTag("", VACATION);
				serializer.attribute("", "start", dateFormat.format(interval
						.getStartDate().getTime()));
				serializer.attribute("", "end", dateFormat.format(interval
						.getEndDate().getTime()));
				serializer.attribute("", "resourceid",
						String.valueOf(resource.getID()));
				serializer.endTag("", VACATION);
			}
		}
		serializer.endTag("", VACATIONS);

		// Flushes so the closing vacations tag reaches writer before the raw column fragment.
		serializer.flush();
		if (unused.taskdisplaycolumns != null) {
			writer.append(unused.taskdisplaycolumns);
		} else {
			writer.append(TASK_DISPLAY_COLLUMNS);
		}

		// One roles element per category: a category named _userDefined, in any letter case, lists
		// its roles as children, while any other category becomes an empty element naming it
		// through roleset-name.
		for (RoleCategory category : project.getRoleManager().getCategories()) {
			serializer.startTag("", ROLES);
			if (category.getName().equalsIgnoreCase("_userDefined")) {
				for (Role role : category.getRoles()) {
					serializer.startTag("", ROLE);
					serializer.attribute("", "id", role.getUniqueID());
					serializer.attribute("", "name", role.getName());
					serializer.endTag("", ROLE);
				}
			} else {
				serializer.attribute("", "roleset-name", category.getName());
			}
			serializer.endTag("", ROLES);
		}

		serializer.endTag("", PROJECT);
		serializer.endDocument();

		// The whole document text, declaration included, becomes the bytes AbstractExporter writes
		// to the file.
		return writer.toString().getBytes();

	}

	/**
	 * Writes one task element and, inside it, its notes, the dependencies where it is the
	 * dependee, then its subtasks recursively, so nesting in the file mirrors the TreeItem tree
	 * depth-first. All attributes are written before any child, since the serializer accepts
	 * attributes only while the start tag is still open.
	 */
	private void writeTask(TreeItem item) throws IllegalArgumentException,
			IllegalStateException, IOException {
		Task actTask = item.getTask();

		serializer.startTag("", TASK);

		serializer.attribute("", "id", String.valueOf(actTask.getID()));
		serializer.attribute("", "name", actTask.getName());
		
		serializer.attribute("", "color", actTask.getStringColor());
		serializer.attribute("", "meeting", actTask.isMilestone() ? "true"
				: "false");
		serializer.attribute("", "start",
				dateFormat.format(actTask.getStart().getTime()));
		serializer.attribute("", "duration",
				String.valueOf(actTask.getDuration()));
		serializer.attribute("", "complete",
				String.valueOf(actTask.getComplete()));
		serializer.attribute("", "expand", actTask.isExpand() ? "true"
				: "false");
		serializer.attribute("", "priority",
				String.valueOf(actTask.getPriority().getGANCode()));
		// thirdDate and its constraint are written together, and only when the task has such a
		// constraint.
		if (actTask.hasThirdDateConstraint()) {
			serializer.attribute("", "thirdDate",
					dateFormat.format(actTask.getThirdDate().getTime()));
			serializer.attribute("", "thirdDate-constraint",
					String.valueOf(actTask.getThirdDateConstraint()));
		}
		// webLink and shape are optional and left out when null.
		if (actTask.getWebsite() != null) {
			serializer.attribute("", "webLink", URLEncoder.encode(
					actTask.getWebsite(), "UTF-8"));
		}

		if (actTask.getShape() != null) {
			serializer.attribute("", "shape", actTask.getShape());
		}

		// Manual cost is written only for tasks whose cost is not calculated, together with
		// cost-calculated="false"; calculated tasks carry neither attribute.
		if (!actTask.isCostCalculated()) {
			serializer.attribute("", COST_MANUAL_VAL,
					String.valueOf(actTask.getCostManualValue()));
			serializer.attribute("", IS_COST_CALC, "false");
		}

		if (actTask.hasNotes()) {
			serializer.startTag("", NOTES);
			serializer.cdsect(actTask.getNotes());
			serializer.endTag("", NOTES);
		}

		// Each depend element sits under the dependee and points to the depender's ID; type is the
		// dependence type code, and any line style other than STRONG is written as Rubber.
		for (Dependence actDependence : project.getTaskManager()
				.getDependenceManager()
				.getDependenciesAsDependee(actTask.getID())) {

			serializer.startTag("", DEPEND);
			serializer.attribute("", "id", String.valueOf(actDependence
					.getDepender().getID()));
			serializer.attribute("", "type",
					String.valueOf(actDependence.getType().getCode()));
			serializer.attribute("", "difference",
					String.valueOf(actDependence.getDifference()));
			serializer.attribute("", "hardness",
					actDependence.getLine() == Dependence.LineStyle.STRONG ? "Strong"
							: "Rubber");
			serializer.endTag("", DEPEND);
		}

		// Recursing before endTag places every subtask inside its parent's task element.
		if (item.hasChild()) {
			for (TreeItem subTask : item.getChildren()) {
				writeTask(subTask);
			}
		}

		serializer.endTag("", TASK);
	}

	/**
	 * Transforms child nodes of the node to xml string
	 * 
	 * @param node
	 * @return serialized child nodes
	 */
	public String innerXml(Node node) {
		// Concatenates the DOM Level 3 LS serialization of each child node in order, text nodes
		// included; it relies on the owning document's implementation supplying the LS 3.0
		// feature, whose result is cast directly.
		DOMImplementationLS lsImpl = (DOMImplementationLS) node
				.getOwnerDocument().getImplementation().getFeature("LS", "3.0");
		LSSerializer lsSerializer = lsImpl.createLSSerializer();
		NodeList childNodes = node.getChildNodes();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < childNodes.getLength(); i++) {
			sb.append(lsSerializer.writeToString(childNodes.item(i)));
		}
		return sb.toString();
	}
}
