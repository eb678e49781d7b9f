package com.garnerex.ganttman_lib.project.task;

import android.graphics.Color;

import com.garnerex.ganttman_lib.project.calendar.AllDaysCalendar;
import com.garnerex.ganttman_lib.project.calendar.MyCalendar;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.resource.Responsible;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence;
import com.garnerex.ganttman_lib.project.task.dependence.type.DependenceTypeAbstract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Represents basic task. Every information about project is displayed by
 * task instances.
 * @see TaskManager
 */
public class Task {

    /** Default color for tasks, if not specified*/
    private static final int DEFAULT_COLOR = 0xFF8CB6CE;

	/** Duration of a milestone.*/
	public static final int MILESTONE_DURATION = 0;

    /** Assigned responsibles. */
    private ArrayList<Responsible> responsibles = new ArrayList<>();

    /** Connected task manager. */
    private final TaskManager manager;

    /** Specifies percentage of the complete for task */
    private int complete;
    /** Specifies hierarchy of the task - parent or children */
    private TreeItem hiearchy;
    /** Specifies tasks name */
    private String name = "";
    /** Specifies type of the third date constraint */
    private int thirdDateConstraint = -1;
    /** Third date constraint date */
    private Calendar thirdDate;
    /** Connected web link */
    private String website = "";
    /** Start date of the task */
    private Calendar startDate;
    /** End date of the task */
    private Calendar endDate;
    /** Task duration */
    private int duration;
    /** Priority of the task */
    private Priority priority = Priority.NORMAL;
    /** Keeps information, if task is expanded */
    private boolean isExpand = true;
    /** Notes taken for the task */
    private String notes = "";
    /** Task color */
    private int color = DEFAULT_COLOR;
    /** Check, if task is considered as milestone */
    private boolean isMilestone = false;
    // Keeps information, if cost of the task is enabled to be updated
    private boolean costCalculated = true;
    /** Specifies cost of the task, if set manually */
    private Double costManualValue = null;
    /** Specifies shape of the task */
    private String shape = null;

    /** Task ID */
    private final int ID;


	/**
	 * Used only for creating new task
	 * @param manager     Connected task manager.
	 * @param ID          Generated ID for task.
	 */
	protected Task(TaskManager manager, int ID) {
		this.ID = ID;
		this.manager = manager;
		// A new task starts on the first day the project calendar allows, from today's midnight
		// onward. It lasts one day, so start and end are the same day.
		startDate = manager.getCalendar().findClosest(MyCalendarAbstract.getMidnightCalendar(),
				MyCalendar.FindingWay.FORWARD);
		endDate = (Calendar) startDate.clone();
		duration = 1;
		// No hierarchy is set yet, so this only stores the value and reaches neither children nor
		// parent.
		setComplete(0);
	}

	/**
	 * Used for data loading.
	 *
	 * @param ID        Loaded ID for task.
	 * @param name      Loaded name for task.
	 * @param start     Loaded start for task.
	 * @param duration  Loaded duration for task.
	 * @param complete  Loaded complete for task.
	 * @param priority  Loaded priority for task.
	 * @param milestone Loaded isMilestone for task.
	 * @param webLink   Loaded webLink for task.
	 * @param manager   Connected task manager.
	 */
	protected Task(TaskManager manager, int ID, String name, String color, boolean milestone, Calendar start, int duration,
				   int complete, int priority, String webLink, boolean expand, String shape) {

		this.ID = ID;
		this.name = name;
		this.manager = manager;
		// A code that matches no priority leaves the priority null.
		this.priority = Priority.getGANPriority(priority);
		this.website = webLink;
		this.isExpand = expand;
		this.shape = shape;
		this.isMilestone = milestone;

		if (isMilestone) {
			this.startDate = start;
			// Milestone ends one day before its start.
			this.endDate = (Calendar) start.clone();
			// Unlike a regular task's start, the start of a loaded milestone is not moved to an
			// allowed day.
			this.endDate.add(Calendar.DAY_OF_YEAR, -1);
			this.duration = MILESTONE_DURATION;
		} else {
			this.startDate = manager.getCalendar().findClosest(start, MyCalendar.FindingWay.FORWARD);
			this.duration = duration;
			// The end is derived from the snapped start, so the loaded duration is kept.
			countEndDate();
		}
		setComplete(complete);
		// An empty string keeps DEFAULT_COLOR. Any other text must be in a form Color.parseColor
		// accepts, or it throws IllegalArgumentException.
		if (!color.equals(""))
			this.color = Color.parseColor(color);
	}

    /**
     * Set this tasks hierarchy.
     * @param hiearchy Hierarchy of the task.
     */
    public void setHiearchy(TreeItem hiearchy) {
        this.hiearchy = hiearchy;
    }

    /**
     * Get tasks priority.
     * @return Tasks priority {@link Priority}.
     */
    public Priority getPriority() {
        return priority;
    }

    /**
     * Get tasks priority, represented as integer.
     * Used for interface.
     */
    public int getIntPriority() {
        return priority.getGANCode();
    }

    /**
     * Set tasks priority. Only for loading.
     *
     * @param priorityIndex Tasks priority coded as int {@link Priority}.
     */
    public void setPriority(int priorityIndex) {
        this.priority = Priority.getGANPriority(priorityIndex);
    }

    /**
     * Set tasks priority. Only for loading.
     *
     * @param priority Priority enum instead code.
     */
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public int getComplete() {
        return complete;
    }

    public boolean hasNotes() {
        return !notes.equals("");
    }

    /**
     * Recount complete only when calling from child
     */
    public void recountComplete() {
        List<TreeItem> children = getHiearchy().getChildren();
        int suma = 0;
        if (!children.isEmpty()) {
            for (TreeItem actItem : children)
                suma += actItem.getTask().getComplete();
            // Integer division truncates: children at 50, 50 and 33 give 133 / 3 = 44. With no
            // children the value is kept. A hierarchy must be set.
            setComplete(suma / children.size());
        }
    }

    /**
     * Set complete to this task, if it has children update children and parents Completes
     */
    public void setComplete(int complete) {
        this.complete = complete;
        if (hasChildren()) {
            // Only 0 and 100 are pushed down to the children. Any other value on a parent leaves
            // the children as they are, and it is replaced by their average as soon as one of them
            // changes.
            if(complete == 0 || complete == 100) {
                List<TreeItem> children = getHiearchy().getChildren();
                for (TreeItem actItem : children)
                    actItem.getTask().setCompleteNoRecount(complete);
            }
        }
        // Each change climbs the tree. The parent recounts, its own setComplete runs and reaches
        // its parent, and so on up to the top item. A parent recount that lands on 0 or 100 also
        // pushes that value back down to its children.
        if (getHiearchy() != null && getHiearchy().getParent() != null)
            getHiearchy().getParent().getTask().recountComplete();
    }

    /**
     * Set complete only from parent recount
     */
    private void setCompleteNoRecount(int complete) {
        // Writes the value without notifying the parent, so pushing a value to many children does
        // not start one parent recount per child.
        this.complete = complete;
    }

    public String getShape(){
        return shape;
    }

    /**
     * Check, if task is expanded.
     * @return <code>true</code>, if expanded, <code>false</code> otherwise.
     */
    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    /**
     * Check, if task has any children.
     * @return <code>true</code>, if it has any children, <code>false</code> otherwise.
     */
    public boolean hasChildren() {
        return getHiearchy() == null ? false : getHiearchy().hasChild();
    }

    public void negateExpand() {
        isExpand = !isExpand;
    }

    /**
     * Get ID of the task.
     * @return ID of the task.
     */
    public int getID() {
        return ID;
    }

    /**
     * Get name of the task.
     */
    public String getName() {
        return name;
    }

    /**
     * Set name of the task.
     *
     * @param name Names of the task
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get connected web link of the task.
     * @return Connected web link.
     */
    public String getWebsite() {
        // An empty link is reported as null.
        return website.equals("") ? null : website;
    }

    /**
     * Set connected web link of the task.
     */
    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Check if task equals to milestone.
     * @return <code>true</code> if milestone, <code>false</code> otherwise.
     */
    public boolean isMilestone() {
        return isMilestone;
    }

    /**
     * Sets new milestone value for task. A new milestone ends one day before
     * its start with zero duration, a former milestone becomes a one-day task.
     * Changes are then applied to connected tasks.
     *
     * @param newMilestone new milestone state
     */
    public void setMilestone(boolean newMilestone) {
        setMilestoneWithoutApply(newMilestone);
        actualizeChanges();
    }

    public void setMilestoneWithoutApply(boolean newMilestone) {
        // Turning into a milestone sets duration 0, puts the end one day before the start, and
        // propagates at once through actualizeChanges. Turning back gives a one-day task without
        // propagation. Setting the current value changes nothing but the flag.
        if (!isMilestone && newMilestone) {
            endDate = (Calendar) startDate.clone();
            endDate.add(Calendar.DATE, -1);
            duration = MILESTONE_DURATION;
            actualizeChanges();
        } else if (isMilestone && !newMilestone) {
            // One-day task ends on its start date.
            endDate = (Calendar) startDate.clone();
            duration = MILESTONE_DURATION + 1;
        }
        isMilestone = newMilestone;
    }

    /**
     * Get connected task manager.
     * @return Connected task manager.
     */
    public TaskManager getManager() {
        return manager;
    }

    /**
     * Get tasks hierarchy level.
     * @return Tasks hierarchy level.
     * @see TreeItem
     */
    public TreeItem getHiearchy() {
        return hiearchy;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Add to this task an assignment between resource and task.
     *
     * @param res New responsible {@link Responsible}.
     */
    public void addResponsible(Responsible res) {
        responsibles.add(res);
    }

    /**
     * Removes assignment between task and responsible.
     * Only from list.
     *
     * @param res Given responsible.
     */
    public void removeResponsibleOnlyFromList(Responsible res) {
        // By identity, so an equal assignment of the same resource stays.
        for (int i = 0; i < responsibles.size(); i++) {
            if (responsibles.get(i) == res) {
                responsibles.remove(i);
                break;
            }
        }
    }

    /**
     * Removes assignment between task and resource.
     * WIll be removed also from list of all responsibles and
     * from resources.
     *
     * @param res Given responsible.
     */
    public void removeResponsible(Responsible res) {
        res.destroyResourceConnection();
        responsibles.remove(res);
    }

    /**
     * Get all assignment between resources and task.
     * @return All assignemnt between resources and task.
     */
    public Responsible[] getResponsibles() {
        return responsibles.toArray(new Responsible[0]);
    }

    /**
     * Get tasks color as a string
     * @return tasks color
     */
    public String getStringColor() {
        // Drops the alpha byte, so DEFAULT_COLOR 0xFF8CB6CE gives "#8CB6CE".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public Calendar getStart() {
        return startDate;
    }

    /**
	 * Return end date of the task as a Calendar instance.
	 */
    public Calendar getEnd() {
        return endDate;
    }

    /**
     * Return color of task.
     */
    public int getColor() {
        return color;
    }

	/**
	 * Set new color for task.
	 * @param color New color for task.
	 */
	public void setColor(int color) {
		this.color = color;
	}

    /**
     * Get current duration for the task. Duration for milestone equals zero.
     * @return Duration of task
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Set new end date of task and count start date from current duration.
     *
     * @param end New end date of the task.
     */
    public void setEndCountStart(Calendar end) {
        // The end is snapped forward to an allowed day and the start follows from the duration.
        // Predecessor dependences may then move the whole task again.
        this.endDate = manager.getCalendar().findClosest(end, MyCalendar.FindingWay.FORWARD);
        countStartDate();
	    applyPredecessorsDependence();
    }

    /**
     * Set new end date of task and count duration from start date.
     * @param end End Date of task.
     */
    public void setEndCountDuration(Calendar end){
        this.endDate = manager.getCalendar().findClosest(end, MyCalendar.FindingWay.FORWARD);
        countDuration();
	    applyPredecessorsDependence();
    }

    /**
     * Change start date of task and count end date from current duration.
     * @param start New task start date.
     */
    public void setStartCountEnd(Calendar start){
        this.startDate = manager.getCalendar().findClosest(start, MyCalendar.FindingWay.FORWARD);
        countEndDate();
        applyPredecessorsDependence();
    }

	public void setStartCountDuration(Calendar start) {
		// The requested date is compared before snapping. The same date skips the recount and the
		// dependence check.
		if(!startDate.equals(start)){
			this.startDate = manager.getCalendar().findClosest(start, MyCalendar.FindingWay.FORWARD);
			countDuration();
			applyPredecessorsDependence();
		}
	}

    /**
     * Set duration of task, if positive, and count end date from it.
     * @param duration Duration of task.
     */
    public void setDurationCountEnd(int duration){
        // Zero or negative durations are ignored, so this cannot turn a task into a milestone.
        // Dependences are not applied here.
        if(duration > 0){
            this.duration = duration;
            countEndDate();
        }
    }

    /**
     * Count duration between start and end date of the task.
     */
    private void countDuration(){
        duration = getManager().getCalendar().getDuration(startDate, endDate);
    }

    /**
     * Count end date of the task by shifting start date in the project calendar.
     */
    private void countEndDate(){
        // The end date is inclusive, so the shift is duration - 1. A duration of 1 ends on the
        // start day, and a duration of 3 ends two calendar days later.
        endDate = getManager().getCalendar().shiftDate(startDate, duration - 1);
    }

    private void countStartDate() {
        // Inverse of countEndDate: the start lies duration - 1 calendar days before the end.
        startDate = getManager().getCalendar().shiftDate(endDate, -duration + 1);
    }

    /**
     * Validates, if task dates fit within parent task dates.
     * @param parent Parent of this task (not direct parent, but given one).
     */
    protected void checkParentDate(Task parent){
        if(parent != null) {
            boolean change = false;
            // Only the start is pulled forward to the given parent's start. The duration is kept,
            // so the end moves with it.
            if(parent.getStart().after(getStart())){
                startDate = parent.getStart();
                countEndDate();
                change = true;
            }

            // An end past the given parent's end is not cut. Instead this task's own direct parent
            // is widened to cover its children, which is how the growth climbs the tree.
            if(parent.getEnd().before(getEnd())){
                // Push changes up the tasks hierarchy if necessary.
                TreeItem parentItem = getHiearchy().getParent();
                if(parentItem != null){
                    Task parentTask = parentItem.getTask();
                    parentTask.checkChildDate();
                }
            }
            if (change) {
                countDuration();
                actualizeChanges();
            }
        }
    }

    /**
     * Validates, if task dates fit within child tasks dates.
     */
    protected void checkChildDate(){
        Calendar startTmp = null;
        Calendar endTmp = null;

        List<TreeItem> children = getHiearchy().getChildren();

        if(!children.isEmpty()){
            // Rewrites start and end with new values.
            for(TreeItem actItem : children){
                Calendar date = actItem.getTask().getStart();
                if(startTmp == null || startTmp.after(date))
                    startTmp = (Calendar)date.clone();

                date = actItem.getTask().getEnd();
                if(endTmp == null || endTmp.before(date))
                    endTmp = (Calendar)date.clone();
            }

            // Only a real change is propagated, so repeated checks stop once the spans are stable.
            // The clones keep the parent's dates apart from the children's Calendar objects.
            if(!getStart().equals(startTmp) || !getEnd().equals(endTmp)){
                this.startDate = (Calendar)startTmp.clone();
                this.endDate = (Calendar)endTmp.clone();
                countDuration();
                // Push changes up the tasks hierarchy if necessary.
                actualizeChanges();
            }
        }
    }

    /**
     * Used for changes in tasks structure, both parent and child, if exists.
     */
    public void actualizeChanges() {
        // The order matters. First the parent is widened to cover this task, then the direct
        // children are pulled to start no earlier than this task, then dependent tasks are
        // adjusted. A hierarchy must be set.
        TreeItem parentItem = getHiearchy().getParent();
        if (parentItem != null) {
            Task parentTask = parentItem.getTask();
            parentTask.checkChildDate();
        }

        if (hasChildren()) {
            // Get all children on first level.
            List<TreeItem> childItems = getHiearchy().getChildren();

            // Use function checkParentDate() for all of them - get instance Task
            // from TreeItem.
            for (TreeItem actItem : childItems) {
                Task actTask = actItem.getTask();
                actTask.checkParentDate(this);
            }
        }

        // Check dependencies in which task is taking part.
        checkDependences();
    }

    /**
     * Check if tasks dates are still within range defined by dependences.
     */
    protected void checkDependences(){
        // Applies the dependences where this task is the dependee, so successors follow its new
        // dates.
        Dependence dependences[] = getManager().getDependenceManager().
                getDependenciesAsDependee(getID());

        for (int i = 0; i < dependences.length; i++)
            dependences[i].apply();
    }

    /**
     * Destroy connections between task and all assigned resources.
     * Also propagate changes in dates up to parent.
     */
    public void destroy() {
        // The parent and the child list are read before the hierarchy is deleted. The task must
        // have a parent item, whose dates and complete are recounted after the removal.
        TreeItem parent = getHiearchy().getParent();

        // Delete children.
        List<TreeItem> children = getHiearchy().getChildren();

        // Delete hierarchy.
        getHiearchy().delete();

        // Apply to tasks.
        for (TreeItem del : children)
            getManager().deleteTask(del.getTask());

        // Destroy connection between tasks and resources.
        for (Responsible del : responsibles)
            del.destroyResourceConnection();

        // Recompute stats of parent of this task.
        parent.getTask().checkChildDate();
        parent.getTask().recountComplete();

        responsibles.clear();
    }

    /**
     * Check, if this task has anotherTask as its ancestor or descendant.
     * @param anotherTask Given task.
     * @return <code>true</code>, if anotherTask is related to this Task (or is null or this Task), <code>false</code> otherwise.
     */
    public boolean isRelative(Task anotherTask){

        boolean related = true;   // Initialize as relative.

        TreeItem parent = getHiearchy().getParent();
        // A null task, or one with the same ID, counts as related. IDs are compared, not
        // references.
        if(anotherTask == null || getID() == anotherTask.getID()){
            return related;
        }

        // Walks every ancestor up to the top item. The task must have a parent item, since the
        // first step reads it without a null check.
        do{
            if(parent.getTask().getID() == anotherTask.getID()){
                return related;
            }
            parent = parent.getParent();
        }while(parent != null);  // Continue while parent is not root.

        List<TreeItem> items = getHiearchy().getChildren();

        related = childrenContains(items, anotherTask);

        return related;
    }

    /**
     * Check, if at least one of children lists contains given task.
     * Used recursively for checking if task is descendant of another task.
     *
     * @param list All children lists to check.
     * @param task The one task to find.
     * @return <code>true</code>, if task is found, <code>false</code> otherwise.
     */
    private static boolean childrenContains(List<TreeItem> list, Task task){

        boolean result = true;

        // Depth-first search through all descendants, matched by ID.
        for(TreeItem item : list){

            if(item.getTask().getID() == task.getID())
                return result;

            if(item.hasChild() && childrenContains(item.getChildren(), task))
                return result;
        }

        result = false;
        return result;
    }

    /**
     * Check, if date is within scope of this task.
     * @param date Given date, which existence is being checked.
     * @return <code>true</code>, if date is on or after start date and on or before end date, <code>false</code> otherwise.
     */
    public boolean contain(Calendar date){
        return containForView(date) || date.equals(this.startDate);
    }

    /**
     * Check, if date is within scope of this task without checking equality to start date.
     * @param date Given date, which existence is being checked.
     * @return <code>true</code>, if date is after start date and on or before end date, <code>false</code> otherwise.
     */
    public boolean containForView(Calendar date){
        // For a task from Monday to Wednesday this is true for Tuesday and Wednesday, and contain
        // also accepts Monday. A milestone, whose end lies before its start, matches only its end
        // date here.
        return (date.after(this.startDate) && date.before(this.endDate)) || date.equals(this.endDate);
    }

    /**
     * Recount task (for parent), remove weekends, for milestone only set same end
     */
    public void recount(){
		// A parent is recounted here only under AllDaysCalendar. Otherwise its span comes from its
		// children through checkChildDate.
		if (!hasChildren() || getManager().getCalendar() instanceof AllDaysCalendar) {
			// Start after weekend
			startDate = manager.getCalendar().findClosest(startDate, MyCalendar.FindingWay.FORWARD);

			// Here a milestone's end equals its start, unlike the end one day earlier set on
			// loading or by setMilestone.
			if (isMilestone) {
				endDate = (Calendar) startDate.clone();
			} else {
				// Set end
				countEndDate();
			}

			// Push changes to connected tasks and do relevant recounts.
			actualizeChanges();
		}
	}

	/**
     * Checks if dependences on predecessors of this task are respected. If not, fix it.
     */
    public void applyPredecessorsDependence(){
        // Collects the latest start and the latest end demanded by the dependences where this task
        // is the depender. Moving the start calls setStartCountEnd, which runs this method again.
        // That repeat stops once the demanded start equals the stored start. actualizeChanges runs
        // on every call, whether or not the dates moved.
        Calendar maxStart = null;
        Calendar maxEnd = null;
        for (Dependence dependence : getManager()
                .getDependenceManager().getDependenciesAsDepender(getID())) {
            DependenceTypeAbstract.StartEndDate change = dependence.getDependenceType()
                    .getChange();
            if (change.isStart) {
                if (maxStart == null)
                    maxStart = change.date;
                else
                    if (maxStart.before(change.date))
                        maxStart = change.date;
            } else {
                if (maxEnd == null)
                    maxEnd = change.date;
                else
                    if (maxEnd.before(change.date))
                        maxEnd = change.date;
            }
        }

        // Count start from end - the later start wins.
        if(maxEnd != null){
            // An end constraint becomes a start by shifting back duration - 1 calendar days,
            // because the end date is inclusive. For example, with duration 3 and a demanded end
            // on a Friday in a calendar that skips weekends, the counted start is the Wednesday.
            Calendar startCountedFromMaxEnd = getManager().getCalendar().
                    shiftDate(maxEnd, -duration + 1);

            // The later of the two starts wins, so both the start constraints and the end
            // constraints hold.
            if(maxStart == null || maxStart.before(startCountedFromMaxEnd)){
                maxStart = startCountedFromMaxEnd;
            }
        }

        // If there is constraint and it does not fit.
        if(maxStart != null && !maxStart.equals(startDate))
            setStartCountEnd(maxStart);

        // Push changes to connected tasks and do relevant recounts.
        actualizeChanges();
    }

    /**
     * Sets start of the task to start of parent task, but not before today.
     */
    public void setStartAsParent() {
		Calendar today = MyCalendarAbstract.getMidnightCalendar();

        if(getHiearchy() != null) {
            // Requires a parent item. Today means midnight of the current day, so a parent that
            // started earlier gives today as the start.
            Calendar parentStart = getHiearchy().getParent().getTask().getStart();
            if(parentStart.before(today)) {
                setStartCountEnd(today);
            } else {
                setStartCountEnd(parentStart);
            }
        }
    }

    /**
     * Returns string of resources assigned to this task separated by comma.
     * @return      String of assigned resources as string separated by comma.
     */
    public String getResourcesString(){
        Responsible[] responsibles = getResponsibles();
        StringBuilder resources = new StringBuilder();

        for(int i = 0; i < responsibles.length; i++){
            if(i > 0){
                resources.append(", ");
            }

            resources.append(responsibles[i].getResource().getName());
        }

        String result = resources.toString();

        // Null when nothing was appended, so callers get null instead of an empty string.
        return result.equals("") ? null : result;
    }

    /**
     * Checks, if task has non-virtual assigned parent.
     * @return Result, if task has non-virtual assigned parent.
     */
    public boolean hasNonRootParent() {
        // A parent task with ID -1 is treated as the virtual top item.
        return getHiearchy() != null && getHiearchy().getParent() != null &&
                getHiearchy().getParent().getTask().getID() != TaskManager.ROOTID;
    }

    public int getThirdDateConstraint(){
        return thirdDateConstraint;
    }

    public Calendar getThirdDate(){
        return thirdDate;
    }

    public boolean hasThirdDateConstraint(){
        // A constraint counts only when a date is set and the type is not -1.
        return thirdDate != null && thirdDateConstraint != -1;
    }

    public void setThirdDateConstraint(int thirdDateConstraint, Calendar thirdDate){
        this.thirdDateConstraint = thirdDateConstraint;
        this.thirdDate = thirdDate;
    }

    public boolean isCostCalculated() {
        return costCalculated;
    }

    public void setCostCalculated(boolean aCostCalculated) {
        costCalculated = aCostCalculated;
    }

    /**
     * Null means no cost has been set manually.
     */
    public Double getCostManualValue() {
        return costManualValue;
    }

    public void setCostManualValue(Double aCostManualValue) {
        costManualValue = aCostManualValue;
    }

    /**
     * Priority enum stores GAN codes of priorities together with
     * rating 1 - 5 (LOWEST - HIGHEST).
     *
     */
    public enum Priority{
        /**
         * GAN codes do not follow the rating order. For example, HIGHEST has code 4 while LOWEST
         * has code 3.
         */
        LOWEST(3, 1),
        LOW(0, 2),
        NORMAL(1, 3),
        HIGH(2, 4),
        HIGHEST(4, 5);

        private int codeGAN;
        private int rating;

        Priority(int priority, int rating) {
            this.codeGAN = priority;
            this.rating = rating;
        }

        /**
         * Returns null when no priority has the code. findByRating does the same for ratings
         * outside 1 to 5.
         */
        public static Priority getGANPriority(int code) {
            for (Priority priority : Priority.values())
                if (priority.codeGAN == code)
                    return priority;
            return null;
        }

        public static Priority findByRating(int rating) {
            for (Priority priority : Priority.values())
                if (priority.rating == rating)
                    return priority;
            return null;
        }

        public int getRating() {
            return rating;
        }

        public int getGANCode() {
            return codeGAN;
        }
    }
}
