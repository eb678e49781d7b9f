/*
 * A named role with an ID inside one category. The valid flag is cleared when the role is deleted,
 * and Resource and Responsible then swap in the default role.
 */
package com.garnerex.ganttman_lib.project.role;

public class Role {

    private final RoleCategory category;
    
    private final String name;
    
    private final int ID;

    private boolean isValid = true;
    
    public Role(RoleCategory cat, int ID, String name) {
        this.ID = ID;
        this.name = name;
        category = cat;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    protected int getID() {
        return ID;
    }
    
    public String getUniqueID() {
        // Category "Default" with ID 1 gives "Default:1"; user-defined roles give the bare ID,
        // such as "12".
        return (category.getName().equalsIgnoreCase(RoleManager.USERDEFINED) ? "" : category.getName() + ":") +
               getID();
    }

    /**
     * @return the isValid
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * @param isValid the isValid to set
     */
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }
}
