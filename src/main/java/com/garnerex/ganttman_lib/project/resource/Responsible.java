/*
 * Links one task to one resource as an assignment, carrying a role, a coordinator flag and a load
 * unit. Each constructor registers the new object with both the task and the resource, so both
 * lists hold the same instance, and the destroy methods take it out of those lists again. A null
 * role means the resource's default role applies. Equality, hashing and ordering depend only on
 * the task ID and resource ID.
 */
package com.garnerex.ganttman_lib.project.resource;

import com.garnerex.ganttman_lib.project.role.Role;
import com.garnerex.ganttman_lib.project.task.Task;

public class Responsible implements Comparable<Responsible>{

    private Resource resource;
    private final Task task;
    
    private boolean isCoordinator = false;

    private Role role = null;

    private Double unit;

    /**
     * This is the load set by the three-argument constructor, and getUnit reads it back as 100.
     */
    private static final double DEFAULT_UNIT = 100.0;
    
    /**
     * Registers with the resource first and then the task; role stays null, so getRole returns the
     * resource's default role.
     */
    public Responsible(Task task, Resource resource, Role role) {
        this.task = task;
        this.resource = resource;
        unit = DEFAULT_UNIT;
        this.isCoordinator = true;
        this.resource.addResponsible(this);
        this.task.addResponsible(this);
    }
    
    public Responsible(Task task, Resource resource, Role role, boolean coordinator, double load) {
        this.task = task;
        this.resource = resource;
        this.role = role;
        this.isCoordinator = coordinator;
        setUnit(load);
        this.task.addResponsible(this);
        this.resource.addResponsible(this);
    }
    
    public Responsible(Task task, Resource resource, boolean coordinator, double load) {
        this(task, resource, null, coordinator, load);
    }

    /**
     * Sets a new resource for this responsible (e. g. if the replacement will be required)
     * @param newRes required new resource
     */
    public void setResource(Resource newRes) {
        // Takes this instance out of the old resource's list before switching, so the old resource
        // stops listing it; the task link is left as is.
        destroyResourceConnection();
        this.resource = newRes;
        resource.addResponsible(this);
    }

    public void destroyResourceConnection() {
        resource.removeResponsibleOnlyFromList(this);
    }
    
    public void destroyTaskConnection() {
        task.removeResponsibleOnlyFromList(this);
    }

    public void destroy() {
        destroyResourceConnection();
        destroyTaskConnection();
    }
    
    public Task getTask() {
        return task;
    }

    public Resource getResource() {
        return resource;
    }
    
    public boolean isCoordinator() {
        return isCoordinator;
    }
    
    public void setCoordinator(boolean isCoordinator) {
        this.isCoordinator = isCoordinator;
    }

    public Role getRole() {
        // A null role defers to Resource.getDefaultRole, which itself falls back to the project
        // default when its role is invalid.
        if(isDefaultRole()) {
            return getResource().getDefaultRole();
        } else {
            // A role marked invalid by RoleCategory.deleteRole is replaced here for good with the
            // project's default role.
            if(!role.isValid()) {
                role = getResource().getManager().getProject().getRoleManager().getDefaultRole();
            }
            return role;
        }
    }
    
    public void setRole(Role newRole) {
        role = newRole;
    }

    public void setDefaultRole() {
        role = null;
    }

    @Override
    public int compareTo(Responsible another) {
        // Sorts by task ID, then resource ID: task 2 with resource 5 comes before task 3 with
        // resource 1.
        int ret = getTask().getID() - another.getTask().getID();
        if(ret == 0) {
            ret = getResource().getID() - another.getResource().getID();
        }
        return ret;
    }
    
    @Override
    public int hashCode() {
        // Task 4 with resource 2 gives 4 + 2 * 661 = 1326; equal objects share both IDs, so they
        // share the hash.
        return getTask().getID() + getResource().getID() * 661;
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof Responsible) {
            Responsible another = (Responsible)object;
            // IDs are compared rather than references, so two separate assignments of the same
            // task and resource are equal; Resource therefore removes from its list by identity.
            if(task.getID() == another.getTask().getID() &&
               resource.getID() == another.getResource().getID()) {
                return true;
            }
        }
        return false;
    }

    public int getUnit() {
        // The fraction is dropped, so a load of 62.9 reads as 62.
        return unit.intValue();
    }

    public void setUnit(double unit) {
        this.unit = unit;
    }

    /**
     * @return true if the default role of the resource is used
     */
    public boolean isDefaultRole() {
        return role == null;
    }
}
