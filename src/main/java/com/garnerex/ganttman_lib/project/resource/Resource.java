package com.garnerex.ganttman_lib.project.resource;

import android.annotation.SuppressLint;

import com.garnerex.ganttman_lib.project.calendar.TimeInterval;
import com.garnerex.ganttman_lib.project.role.Role;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * In Gantt project there are other things than only tasks - for example resources. This class helps to
 * manage a source of the project.
 */
@SuppressLint("SimpleDateFormat")
public class Resource {
    
    /** Name of the resource */
    private String name = "";
    
    /** E-mail address of the resource */
    private String email = "";

    /** Phone number  or address to the telephone of the resource*/
    private String phone = "";
    
    /** Days off of the resource */
    private final ArrayList<TimeInterval> daysOff = new ArrayList<TimeInterval>();

    /** Standard rate for regular work */
    private Double standardRate = null;

    /** Unique ID of the resource */
    private final int ID;

    /** Role by default - it is used if concrete role of a responsible is not set */
    private Role defaultRole;

    /** Manager of the resource */
    private ResourceManager manager;
    
    /** Responsibles - this set consists only responsibles belonging to this resource. To get all responsibles
     * from the task use the task itself. */
    private ArrayList<Responsible> responsibles = new ArrayList<Responsible>();
    
    /** HMI - decision to expand node or not */
    private boolean isExpand = false;

    
    /**
     * Constructor
     * @param manager manager of the resource
     * @param ID unique ID of the resource
     * @param name name of the resource
     * @param email email of the resource
     * @param phone phone of the resource
     * @param defaultRole default role of the resource
     */
    public Resource(ResourceManager manager, int ID, String name, String email, String phone, Role defaultRole) {
        // The ID and manager are assigned before setDefaultRole, because that setter goes through
        // the manager to reach the project's default role.
        this.ID = ID;
        this.manager = manager;
        setName(name);
        setDefaultRole(defaultRole);
        setEmail(email);
        setPhone(phone);
    }

    /**
     * This constructor leaves the name, e-mail and phone as empty strings and the standard rate as
     * null.
     */
    public Resource(ResourceManager manager, int ID, Role role) {
        this.ID = ID;
        this.manager = manager;
        setDefaultRole(role);
    }

    /**
     * @return the defaultRole
     */
    public Role getDefaultRole() {
        // A role that was valid when set may since have been deleted from its category. In that
        // case the project's default role is stored here and returned instead.
        if (defaultRole == null || !defaultRole.isValid()) {
            defaultRole = this.manager.getProject().getRoleManager().getDefaultRole();
        }
        return defaultRole;
    }

    /**
     * @param defaultRole the defaultRole to set
     */
    public void setDefaultRole(Role defaultRole) {
        // A null or invalid role is replaced with the project's default role, so this field never
        // holds such a role right after being set.
        if (defaultRole == null || !defaultRole.isValid()) {
            defaultRole = this.manager.getProject().getRoleManager().getDefaultRole();
        }
        this.defaultRole = defaultRole;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param phone the phone to set
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the unique ID of the resource
     * @return unique ID
     */
    public int getID() {
        return ID;
    }
    
    /**
     * The method for getting the name of the resource
     * @return current name of the resource
     */
    public String getName() {
        return name;
    }
    
    /**
     * The method for setting a new name of the resource
     * @param name new name of the resource
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Removes a responsible from the list only, without touching its task connection.
     * @param res responsible to remove
     */
    public void removeResponsibleOnlyFromList(Responsible res) {
        // The task still lists this responsible. It is removed by identity, because another
        // assignment of the same task and resource is equal to it.
        for (int i = 0; i < responsibles.size(); i++) {
            if (responsibles.get(i) == res) {
                responsibles.remove(i);
                break;
            }
        }
    }
    
    /**
     * Removes a responsible from the resource
     * @param res responsible to remove
     */
    public void removeResponsible(Responsible res) {
        // The responsible is detached from its task first and then dropped from this list, so
        // neither side still references it.
        res.destroyTaskConnection();
        responsibles.remove(res);
    }

    /**
     * Adds a responsible to the resource
     * @param res responsible to add
     */
    public void addResponsible(Responsible res) {
        responsibles.add(res);
    }
    
    /**
     * Adds days off of the resource defined by the interval of two dates. All dates are stored as Calendars so
     * the hours are taken in account.
     * @param start start of the timeline of the inaccessible days for the resource
     * @param end end of the timeline of the inaccessible days for the resource
     * @throws ParseException if a date can not be parsed
     */
    public void addGanDaysOff(String start, String end) throws ParseException {
        // Both Calendars use the default time zone. Each ends up at midnight of the parsed day, so
        // an interval from "2020-01-05" to "2020-01-07" spans two full days.
        Calendar startCal = Calendar.getInstance(),
                 endCal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // SimpleDateFormat is lenient by default, so "2020-13-01" rolls over into the next year
        // instead of throwing. Text after a valid date prefix is ignored.
        startCal.setTime(format.parse(start));
        endCal.setTime(format.parse(end));
        // The start is not checked to precede the end, and overlapping or duplicate intervals are
        // kept as they are.
        daysOff.add(new TimeInterval(startCal, endCal));
    }
    
    /**
     * Adds days off of the resource defined by the interval of two dates. All dates are stored as Calendars so
     * the hours are taken in account.
     * @param start start of the timeline of the inaccessible days for the resource
     * @param end end of the timeline of the inaccessible days for the resource
     */
    public void addDaysOff(Calendar start, Calendar end) {
        daysOff.add(new TimeInterval(start, end));
    }
    
    /**
     * Removes the inaccessible time interval
     * @param interval time interval to remove from the inaccessible intervals
     */
    public void removeDaysOff(TimeInterval interval) {
        daysOff.remove(interval);
    }
    
    /**
     * Getter for the list of days off (text format)
     * @param format format of the date in the list
     * @return list of strings - days off
     */
    public String[] getDaysOff(String format) {
        ArrayList<String> stringDaysOff = new ArrayList<String>();
        // An illegal pattern throws IllegalArgumentException. With "yyyy-MM-dd" an entry reads
        // "2020-01-05 - 2020-01-07".
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        for (TimeInterval actTimeInterval : daysOff) {
            stringDaysOff.add(sdf.format(actTimeInterval.getStartDate().getTime()) + " - " +
                              sdf.format(actTimeInterval.getEndDate().getTime()));
        }
        return stringDaysOff.toArray(new String[0]);
    }
    
    /**
     * Getter for the list of days off (time interval format)
     * @return list of time intervals - days off
     */
    public TimeInterval[] getDaysOff() {
        // This returns a new array, so adding or removing entries in it does not change the stored
        // list. The intervals themselves are shared.
        return daysOff.toArray(new TimeInterval[0]);
    }
    
    /**
     * Gets all responsibles linked with this resource
     * @return all responsibles linked with this resouces
     */
    public Responsible[] getResponsibles() {
        return responsibles.toArray(new Responsible[0]);
    }

    
    /**
     * Returns if the Resource is exapnded or not in the tree
     * @return true if the node is expanded
     */
    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Sets the status of the node - if it is expanded or not
     * @param isExpand true if it should be expanded
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }
    
    /**
     * Negates the expand status
     */
    public void negateExpand() {
        this.isExpand = !isExpand;
    }

    public void destroy() {
        // The loop iterates over a copy because removeResponsible shrinks the list. Looping over
        // the list itself would throw ConcurrentModificationException.
        ArrayList<Responsible> responsiblesClone = (ArrayList<Responsible>)responsibles.clone();
        for (Responsible res : responsiblesClone) {
            removeResponsible(res);
        }
        // This does not remove the resource from its manager's map. ResourceManager.deleteResource
        // does that after calling this method.
        responsibles.clear();
    }
    
    public ResourceManager getManager() {
        return manager;
    }

    /**
     * @return the rate
     */
    public Double getStandardRate() {
        // A null rate means no rate has been set.
        return standardRate;
    }

    /**
     * @param standardRate the rate to set
     */
    public void setStandardRate(Double standardRate) {
        this.standardRate = standardRate;
    }

}
