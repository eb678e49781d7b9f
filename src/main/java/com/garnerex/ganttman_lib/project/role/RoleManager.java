/*
 * Holds every role category: the user-defined one first, then "Default" and "SoftwareDevelopment"
 * with fixed IDs 0 to 10 and names from Android string resources. All categories share the nextID
 * counter, which is 11 after construction, so user roles created by name start at 11. Only enabled
 * categories are listed by getEnabledRoles and searched by getRole. A failed lookup returns the
 * default role rather than null.
 */
package com.garnerex.ganttman_lib.project.role;

import android.content.Context;

import com.garnerex.ganttman_lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoleManager {
    
    public static final String SOFTWARE = "SoftwareDevelopment";
    
    public static final String DEFAULT = "Default";

    public static final String USERDEFINED = "_userDefined";

    private final List<RoleCategory> catList = new ArrayList<RoleCategory>();

    private final RoleCategory userRoles;
    
    private Role defaultRole;

    protected int nextID = 0;
    
    public RoleManager(Context context) {
        // Created and enabled before the built-in categories, so it is first in catList; its name
        // is what Role.getUniqueID checks to drop the prefix.
        userRoles = new RoleCategory(USERDEFINED, this);
        userRoles.setEnabled(true);
        catList.add(userRoles);
        createImplicit(context);
    }
    
    private void createImplicit(Context context) {
        RoleCategory category = new RoleCategory(DEFAULT, this);
        // Role 0 of the Default category becomes the fallback for failed lookups and for invalid
        // or unset roles.
        defaultRole = category.addRole(0, context.getString(R.string.undefined));
        category.addRole(1, context.getString(R.string.projectManager));
        category.setEnabled(true);
        catList.add(category);

        category = new RoleCategory(SOFTWARE, this);
        category.addRole(2, context.getString(R.string.developer));
        category.addRole(3, context.getString(R.string.documentWriter));
        category.addRole(4, context.getString(R.string.tester));
        category.addRole(5, context.getString(R.string.graphicDesigner));
        category.addRole(6, context.getString(R.string.documentTranslator));
        category.addRole(7, context.getString(R.string.packager));
        category.addRole(8, context.getString(R.string.analyser));
        category.addRole(9, context.getString(R.string.webDesigner));
        category.addRole(10, context.getString(R.string.unspecified));
        category.setEnabled(true);
        catList.add(category);
    }
    
    /**
     * Creates a new role
     * @param name name of the role
     * @param ID ID of the role
     */
    public  void createRole(int ID, String name) {
        userRoles.addRole(ID, name);
    }

    /**
     * Creates a new role
     * @param name name of the role
     */
    public void createRole(String name) {
        // Takes the next counter ID, 11 or higher once the built-in roles exist.
        userRoles.addRole(name);
    }
    
    public RoleCategory[] getCategories() {
        return catList.toArray(new RoleCategory[0]);
    }


    /**
     * Gets currently enabled roles.
     * @return all enabled roles
     */
    public Role[] getEnabledRoles() {
        List<Role> list = new ArrayList<Role>();
        for(RoleCategory category : catList) {
            // Roles of disabled categories are skipped, so they are neither listed nor found by
            // getRole.
            if(category.isEnabled()) {
                list.addAll(category.getRoles());
            }
        }
        Collections.sort(list, new Comparator<Role>() {
            @Override
            public int compare(Role lhs, Role rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        return list.toArray(new Role[0]);
    }
    

    /**
     * @return the user defined category
     */
    public RoleCategory getUserDefined() {
        return userRoles;
    }
    
    public Role getRole(String uniqueID) {
        for(Role role : getEnabledRoles()) {
            // "SoftwareDevelopment:4" matches the tester role only while that category is enabled;
            // otherwise the loop ends and the default role is returned.
            if(role.getUniqueID().equals(uniqueID)) {
                return role;
            }
        }
        return defaultRole;
    }

    public Role getDefaultRole() {
        return defaultRole;
    }

    public void setRoleSet(String roleSet, boolean enable) {
        for(RoleCategory category : catList) {
            // The name must match exactly, including case; only the first match changes, and an
            // unknown name changes nothing.
            if(category.getName().equals(roleSet)) {
                category.setEnabled(enable);
                break;
            }
        }
    }
}
