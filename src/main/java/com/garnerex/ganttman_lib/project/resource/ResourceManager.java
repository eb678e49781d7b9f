package com.garnerex.ganttman_lib.project.resource;

import android.annotation.SuppressLint;

import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.role.Role;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Manager of resources in the project. The other usage of the class is that the interface can ask for all
 * project's resources that will be provided through this manager. 
 */
public class ResourceManager {
    
    /** List of ordered resources */
    @SuppressLint("UseSparseArrays")
    private final LinkedHashMap<Integer, Resource> resources = new LinkedHashMap<Integer, Resource>();
    
    /** Field for holding the next ID for a resource that will be added to the project */
    private int nextID = 0;
    
    private final Project project;
    
    /**
     * Constructor
     * @param project project the resources belong to
     */
    public ResourceManager(Project project) {
        this.project = project;
    }
    
    /**
     * Adds a new resource to the project
     * @return the created resource
     */
    public Resource createResource() {
        // The ID is taken before nextID is incremented. Because the other createResource moves
        // nextID past any explicit ID, the two methods never hand out the same ID.
        Resource res = new Resource(this, nextID++, project.getRoleManager().getDefaultRole());
        resources.put(res.getID(), res);
        return res;
    }
    
    /**
     * Creates a new resource with a specific ID, email, phone and name
     * @param ID required ID of the resource
     * @param name name of the resource
     * @param email email of the resource
     * @param phone phone of the resource
     * @param defaultRole default role of the resource
     */
    public void createResource(int ID, String name, String email, String phone, Role defaultRole) {
        // This keeps nextID ahead of explicit IDs. For example, creating ID 7 sets nextID to 8,
        // while a lower ID leaves nextID unchanged.
        if(ID >= nextID) {
            nextID = ID + 1;
        }
        Resource res = new Resource(this, ID, name, email, phone, defaultRole);
        // An existing ID is overwritten in the map. The earlier resource is not destroyed, and its
        // responsibles keep referring to it.
        resources.put(res.getID(), res);
    }
    
    /**
     * Adds days off.
     * WARNING! All dates are stored as Calendars, so the hours are taken into account.
     * @param ID ID of the resource
     * @param start start of the interval in string format "yyyy-MM-dd" (SimpleDateFormat)
     * @param end end of the interval in string format "yyyy-MM-dd" (SimpleDateFormat)
     * @throws ParseException in case that providede dates can not be parsed
     */
    public void addDaysOff(int ID, String start, String end) throws ParseException {
        // An unknown ID makes get return null, which leads to a NullPointerException.
        resources.get(ID).addGanDaysOff(start, end);
    }
    
    /**
     * Deletes a resource from the project
     * @param ID ID of the resource to remove
     */
    public void deleteResource(int ID) {
        // destroy runs first so that the resource's responsibles are detached from their tasks. An
        // unknown ID throws before anything is removed.
        resources.get(ID).destroy();
        resources.remove(ID);
    }
    
    /**
     * The method for collapsing all resources in the tree view
     */
    public void collapseAll() {
        for (Resource resource : resources.values()) {
            resource.setExpand(false);
        }
    }

    /**
     * Gets a resource by its ID
     * @param ID ID of searched resource
     * @return searched resource
     */
    public Resource getResource(int ID) {
        return resources.get(ID);
    }
    
    /**
     * The method returns all project's resources
     * @return array of resources in the project
     */
    public Resource[] getResources() {
        // The result is sorted by name, ignoring case, rather than by insertion order.
        // Collections.sort is stable, so equal names keep their map order.
        List<Resource> sortedList = new ArrayList<Resource>(resources.values());
        Collections.sort(sortedList, new Comparator <Resource>() {
            @Override
            public int compare(Resource first, Resource sec) {
                return first.getName().compareToIgnoreCase(sec.getName());
            }            
        });
        return sortedList.toArray(new Resource[0]);
    }
    
    /**
     * Gets the number of resources in this project.
     * @return number of resources
     */
    public int count() {
        return resources.size();
    }

    /**
     * @return the project
     */
    public Project getProject() {
        return project;
    }
}
