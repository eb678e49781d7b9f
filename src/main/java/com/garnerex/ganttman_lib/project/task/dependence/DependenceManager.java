/*
 * Stores a project's dependences and checks each new one before it is added, rejecting self-links,
 * repeats, links between relatives and links that would close a cycle. Each dependence goes into a
 * set and, under two keys, into a sorted map: one key starts with the depender ID and one with the
 * dependee ID, so a task's links in either role come back from one range query. The cycle search
 * keeps its visited tasks in alreadyTested, which isPossibleCreate clears first, so isLooping
 * gives correct results only after that clear. Deleting removes both keys and then re-applies the
 * depender's predecessors.
 */
package com.garnerex.ganttman_lib.project.task.dependence;

import android.util.Log;

import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.TaskManager;
import com.garnerex.ganttman_lib.project.task.TreeItem;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence.DependenceNumberType;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence.LineStyle;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceException;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceExistException;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceLoopException;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceRelativeException;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class DependenceManager {

    final Set<Dependence> allDependencies = new HashSet<Dependence>();
    final Set<Task> alreadyTested = new HashSet<Task>();
    /**
     * Each dependence appears twice here, as (dependerID, DEPENDER, dependeeID) and (dependeeID,
     * DEPENDEE, dependerID).
     */
    final SortedMap<DependenceComparator, Dependence> dependenciesForSearch = new TreeMap<DependenceComparator, Dependence>();
    private final TaskManager taskManager;

    public DependenceManager(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public void createDependence(boolean apply, Task depender, Task dependee, DependenceNumberType type, LineStyle line, int difference) throws DependenceException {
        Dependence dependence = new Dependence(this, depender, dependee, type, line, difference);
        addDependence(dependence, apply);
    }


    public void createDependence(boolean apply, Task depender, Task dependee, int type, String line, int difference) throws DependenceException {
        // Only the exact text "Rubber" gives RUBBER. A null line throws NullPointerException, and
        // an unknown type code becomes a null type.
        createDependence(apply, depender, dependee, DependenceNumberType.getType(type), line.equals("Rubber") ? LineStyle.RUBBER : LineStyle.STRONG, difference);
    }

    public Dependence[] getDependenciesAsDepender(int taskID) {
        // For task 5 with links to 2 and 7, keys (5,DEPENDER,2) and (5,DEPENDER,7) fall between
        // (5,DEPENDER,-2) inclusive and (5,DEPENDEE,-2) exclusive, so only keys with a second ID
        // of at least -2 are found.
        DependenceComparator start = new DependenceComparator(DependenceComparator.DependenceRole.DEPENDER, taskID, -2), end = new DependenceComparator(DependenceComparator.DependenceRole.DEPENDEE, taskID, -2);

        SortedMap<DependenceComparator, Dependence> subMap = dependenciesForSearch.subMap(start, end);
        return subMap.values().toArray(new Dependence[0]);
    }

    public Dependence[] getDependenciesAsDependee(int taskID) {
        // Same range idea, from the DEPENDEE role up to INF, giving the links in which this task
        // is the dependee.
        DependenceComparator start = new DependenceComparator(DependenceComparator.DependenceRole.DEPENDEE, taskID, -2), end = new DependenceComparator(DependenceComparator.DependenceRole.INF, taskID, -2);

        SortedMap<DependenceComparator, Dependence> subMap = dependenciesForSearch.subMap(start, end);
        return subMap.values().toArray(new Dependence[0]);
    }

    /**
     * Function which adds dependence
     *
     * @param dependence Dependence you want to add
     * @param apply      Has to be true when you want to trigger apply() of new dependence
     * @throws DependenceException when the dependence cannot be created
     */
    public void addDependence(Dependence dependence, boolean apply) throws DependenceException {
        // Validation runs before any change, so a thrown exception leaves both collections as they
        // were.
        isPossibleCreate(dependence);

        allDependencies.add(dependence);
        DependenceComparator comp = new DependenceComparator(DependenceComparator.DependenceRole.DEPENDER, dependence);
        dependenciesForSearch.put(comp, dependence);
        DependenceComparator comp1 = new DependenceComparator(DependenceComparator.DependenceRole.DEPENDEE, dependence);
        dependenciesForSearch.put(comp1, dependence);
        if (apply) {
            dependence.apply();
        }
    }

    public void isPossibleCreate(Dependence dependence) throws DependenceException {
        // Clears visited tasks left over from the previous check.
        alreadyTested.clear();
        if (dependence.getDepender() == dependence.getDependee()) {
            throw new DependenceException();
        }
        if (allDependencies.contains(dependence)) {
            throw new DependenceExistException();
        }
        if (dependence.getDependee().isRelative(dependence.getDepender())) {
            throw new DependenceRelativeException();
        }

        // Example: B already depends on A, and A is to depend on B, so isLooping(B, A) finds B
        // among A's dependers and reports a loop.
        if (isLooping(dependence.getDependee(), dependence.getDepender())) {
            throw new DependenceLoopException();
        }
    }

    /**
     * Returns true when the dependee can be reached from the depender through tasks that depend on
     * it, through its children, or as one of its ancestors; looping starts true, so each early
     * return reports a loop.
     */
    public boolean isLooping(Task dependee, Task depender) {
        boolean looping = true;
        Log.d("LOOP", "FINDING " + dependee.getName());

        Log.d("LOOP", "STARTING testing: " + depender.getName());

        if (dependee.equals(depender)) {
            Log.d("LOOP", "SHODA -> looping");
        } else if (this.alreadyTested.contains(depender)) {
            Log.d("LOOP", "Jiz byl testovany, dale netestuje");
            looping = false;
        } else {
            Log.d("LOOP", "Pridan do seznamu jiz testovanych");
            // The task is marked before its neighbours are searched, so recursion through children
            // or dependers cannot come back to it.
            this.alreadyTested.add(depender);

            Log.d("LOOP", "DEPENDENCE testing");
            // Follows the links in which the current task is the dependee, that is, the tasks that
            // depend on it.
            for (Dependence actDependence : getDependenciesAsDependee(depender.getID())) {
                if (alreadyTested.contains(actDependence.getDepender())) {
                    Log.d("LOOP", "Depender " + actDependence.getDepender() + " uz byl testovany");
                    continue;
                }
                if (dependee.equals(actDependence.getDepender())) {
                    Log.d("LOOP", "Depender " + actDependence.getDepender() + " se rovna hledanemu - LOOPING");
                    return looping;
                }
                if (isLooping(dependee, actDependence.getDepender())) {
                    Log.d("LOOP", "REKURZE: Predavam depender " + actDependence.getDepender() + " k testovani");
                    return looping;
                }
            }
            Log.d("LOOP", "CHILDREN of " + depender.getName() + " testing");
            if (depender.hasChildren()) {
                Log.d("LOOP", "Depender" + depender.getName() + " ma potomky -> jdou se tetsovat potomci");

                if (handleChildrenForLoop(dependee, depender.getHiearchy())) {
                    return looping;
                }
            }
            Log.d("LOOP", "DEPENDER " + depender.getName() + "PARENT testing");
            // Ancestors are only compared with the dependee; their own links are not searched
            // here.
            if (depender.hasNonRootParent()) {
                TreeItem treeItem = depender.getHiearchy();
                // walk up the hierarchy until the root (ID -1) is reached
                while ((treeItem = treeItem.getParent()).getTask().getID() != TaskManager.ROOTID) {
                    // continue still moves up one level, because the step to the parent happens in
                    // the loop condition, and the walk stops at the root ID.
                    if (alreadyTested.contains(treeItem.getTask())) {
                        Log.d("LOOP", "Parent " + treeItem.getTask().getName() + " je v seznamu otestovanych");
                        continue;
                    }
                    if (treeItem.getTask().equals(dependee)) {
                        Log.d("LOOP", "Parent " + treeItem.getTask().getName() + " zpusobil LOOPING");
                        return looping;
                    }
                }

            }
            Log.d("LOOP", "NENALEZEN LOOPING pro depender " + depender.getName());
            // No path reached the dependee from this task.
            looping = false;
        }

        return looping;
    }

    /**
     * For each child that has not been visited, runs the full loop search and then goes down into
     * that child's own children; true stops the search at once.
     */
    private boolean handleChildrenForLoop(Task dependee, TreeItem parent) {
        Log.d("LOOP", "CHILDREN TESTING for parent: " + parent.getTask().getName());
        for (TreeItem actItem : parent.getChildren()) {
            if (alreadyTested.contains(actItem.getTask())) {
                Log.d("LOOP", "Children: " + actItem.getTask().getName() + " Uz byl otestovany");
                continue;
            }
            // A child equal to the dependee is skipped, not reported as a loop.
            if (actItem.getTask().equals(dependee)) {
                Log.d("LOOP", "Children: " + actItem.getTask().getName() + " SHODA -> looping nebo continue?");
                continue;
            }

            Log.d("LOOP", "REKURZE: Children: " + actItem.getTask().getName() + " se jde testovat na looping");
            if (isLooping(dependee, actItem.getTask())) {
                Log.d("LOOP", "Children: " + actItem.getTask().getName() + " LOOPING");
                return true;
            }
            Log.d("LOOP", "(REKURZE): Pokud ma dite, zanoruji se a zkousim");
            if (actItem.getTask().hasChildren() && handleChildrenForLoop(dependee, actItem)) {
                Log.d("LOOP", "Dite cykli");
                return true;
            }
        }

        Log.d("LOOP", "CHILDREN TESTING for parent: " + parent.getTask().getName() + " je BEZ cyklu");
        return false;
    }

    public void delete(Dependence dependence) {
        // Keys are rebuilt from the tasks' current IDs, so they match the stored keys only if the
        // IDs have not changed since the link was added.
        DependenceComparator comp = new DependenceComparator(DependenceComparator.DependenceRole.DEPENDER, dependence.getDepender().getID(), dependence.getDependee().getID());
        dependenciesForSearch.remove(comp);
        DependenceComparator comp1 = new DependenceComparator(DependenceComparator.DependenceRole.DEPENDEE, dependence.getDependee().getID(), dependence.getDepender().getID());
        dependenciesForSearch.remove(comp1);
        allDependencies.remove(dependence);
        // Runs after removal, when the deleted link is gone from both collections.
        dependence.getDepender().applyPredecessorsDependence();
    }

    public void clear() {
        // alreadyTested is left as it is; isPossibleCreate clears it before each check.
        dependenciesForSearch.clear();
        allDependencies.clear();
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public void deleteAll(int deletedId) {
        // Each query returns an array copy, so delete can change the map during the loop; together
        // the two loops remove every link the task takes part in.
        for (Dependence dependence : getDependenciesAsDependee(deletedId)) {
            delete(dependence);
        }
        for (Dependence dependence : getDependenciesAsDepender(deletedId)) {
            delete(dependence);
        }
    }
}
