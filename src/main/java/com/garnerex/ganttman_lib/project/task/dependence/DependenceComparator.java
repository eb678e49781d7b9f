/*
 * Serves as the key in a sorted map of dependences, ordering by taskID1, then by role, then by
 * taskID2. All keys for one task in one role therefore sit next to each other and can be read with
 * a single range query.
 */
package com.garnerex.ganttman_lib.project.task.dependence;

public class DependenceComparator implements Comparable<DependenceComparator> {

    final int taskID1;
    final int taskID2;
    final DependenceRole type;

    public DependenceComparator(DependenceRole type, final int taskID1, final int taskID2) {
        this.taskID1 = taskID1;
        this.taskID2 = taskID2;
        this.type = type;
    }

    /**
     * For DEPENDEE the dependee's ID comes first and for DEPENDER the depender's; INF has no task
     * and throws RuntimeException.
     */
    public DependenceComparator(DependenceRole type, Dependence dependence) throws RuntimeException {
        switch (type) {
            case DEPENDEE:
                this.taskID1 = dependence.getDependee().getID();
                this.taskID2 = dependence.getDepender().getID();
                break;
            case DEPENDER:
                this.taskID1 = dependence.getDepender().getID();
                this.taskID2 = dependence.getDependee().getID();
                break;
            default:
                throw new RuntimeException();
        }
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        DependenceComparator comp = (DependenceComparator) o;
        return this.taskID1 == comp.taskID1 && this.taskID2 == comp.taskID2 && this.type == comp.type;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal keys share a hash.
        return this.taskID1 + this.taskID2 * 9 + this.type.ordinal() * 11;
    }

    @Override
    public int compareTo(DependenceComparator comp) {
        // Example order: (5,DEPENDER,2) < (5,DEPENDEE,-2) < (5,DEPENDEE,3) < (5,INF,-2) <
        // (6,DEPENDER,0).
        int ret = this.taskID1 - comp.taskID1;
        if (ret == 0) {
            ret = this.type.ordinal() - comp.type.ordinal();
            if (ret == 0) {
                ret = this.taskID2 - comp.taskID2;
            }
        }

        return ret;
    }

    enum DependenceRole {
        /**
         * INF sorts after both real roles and serves as an exclusive upper bound in range
         * searches.
         */
        DEPENDER, DEPENDEE, INF
    }
}
