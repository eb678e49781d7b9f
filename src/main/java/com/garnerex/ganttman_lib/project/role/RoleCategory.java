/*
 * A named group of roles keyed by ID that can be switched on or off; it starts disabled. Roles
 * created here take their IDs from the shared counter in RoleManager, so categories draw from one
 * sequence.
 */
package com.garnerex.ganttman_lib.project.role;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RoleCategory {

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Role> roles = new HashMap<Integer, Role>();

    private final String name;

    private final RoleManager manager;

    private boolean isEnabled;

    public RoleCategory(String name, RoleManager roleManager) {
        this.name = name;
        this.manager = roleManager;
        setEnabled(false);
    }
    
    public Role addRole(String name) {
        // Uses the current counter value, then increments it.
        Role role = new Role(this, manager.nextID++, name);
        roles.put(role.getID(), role);
        return role;
    }

    public Role addRole(int ID, String name) {
        // An explicit ID pushes the counter past it: with nextID 3, adding ID 7 sets it to 8, so
        // later automatic IDs skip 7. A repeated ID within this category replaces the earlier map
        // entry.
        if(ID >= manager.nextID) {
            manager.nextID = ID + 1;
        }
        Role role = new Role(this, ID, name);
        roles.put(role.getID(), role);
        return role;
    }
    
    public void deleteRole(Role role) {
        // Invalidated before removal, so resources and assignments still holding it fall back to
        // the default role on their next read.
        role.setValid(false);
        roles.remove(role.getID());
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the manager
     */
    public RoleManager getManager() {
        return manager;
    }

    /**
     * @return the isEnabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * @param isEnabled the isEnabled to set
     */
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * @return the roles
     */
    public Collection<Role> getRoles() {
        // Returns a copy sorted by name, ignoring case; the map itself is not reordered.
        List<Role> result = new ArrayList<Role>(roles.values());
        Collections.sort(result, new Comparator<Role>() {
            @Override
            public int compare(Role lhs, Role rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        return result;
    }
    
}
