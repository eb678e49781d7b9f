/*
 * Links two tasks, a depender and a dependee, and holds a signed difference, a line style and a
 * back reference to its manager. The link type is kept as a type object built from a
 * DependenceNumberType and given this instance, and apply() hands all scheduling work to that
 * object. Setters for type and difference can re-run apply right away or leave it to the caller.
 * getType maps the type object back to its enum value through instanceof checks.
 */
package com.garnerex.ganttman_lib.project.task.dependence;

import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.dependence.type.DependenceType;
import com.garnerex.ganttman_lib.project.task.dependence.type.FinishFinish;
import com.garnerex.ganttman_lib.project.task.dependence.type.FinishStart;
import com.garnerex.ganttman_lib.project.task.dependence.type.StartFinish;
import com.garnerex.ganttman_lib.project.task.dependence.type.StartStart;

public class Dependence {

    /**
     * Replaced only through onlySetDependenceType, and both apply() and setDifference call it, so
     * it must be set before either runs.
     */
    private DependenceType type;
    /**
     * Dependence difference
     * <p>
     * has 0 as default, can be negative number
     */
    private int difference = 0;
    private LineStyle lineStyle = LineStyle.STRONG;
    private DependenceManager manager;
    private final Task depender;
    private final Task dependee;

    public Dependence(DependenceManager manager, Task depender, Task dependee, DependenceNumberType type, LineStyle line, int difference) {
        this.manager = manager;
        this.depender = depender;
        this.dependee = dependee;
        this.lineStyle = line;
        this.difference = difference;
        // Runs after the other fields are set, so the type object, which gets this instance, sees
        // the tasks, line and difference already in place.
        onlySetDependenceType(type);
    }

    private void onlySetDependenceType(DependenceNumberType type) {
        // A null type throws NullPointerException when the switch runs, for example when the code
        // passed through DependenceNumberType.getType matched nothing.
        switch (type) {
            case ST_ST:
                this.type = new StartStart(this);
                break;
            case ST_FI:
                this.type = new StartFinish(this);
                break;
            case FI_FI:
                this.type = new FinishFinish(this);
                break;
            case FI_ST:
                this.type = new FinishStart(this);
                break;
        }
    }

    /**
     * Set dependence type
     *
     * @param apply true - if apply is wanted, false otherwise
     * @param type  dependence type
     */
    public void setType(boolean apply, DependenceNumberType type) {
        // The new type object is in place before apply, so apply uses the new rule.
        onlySetDependenceType(type);
        if (apply) {
            this.apply();
        }
    }

    public DependenceManager getManager() {
        return manager;
    }

    public void setManager(DependenceManager manager) {
        this.manager = manager;
    }

    public int getDifference() {
        return difference;
    }

    /**
     * Set dependence difference
     *
     * @param apply      true - if apply is wanted, false otherwise
     * @param difference difference between tasks
     */
    public void setDifference(boolean apply, int difference) {
        this.difference = difference;
        if (apply) {
            // Same effect as apply(): the type object reads the new difference.
            type.apply();
        }
    }

    public LineStyle getLine() {
        return lineStyle;
    }

    public void setLine(LineStyle line) {
        this.lineStyle = line;
    }

    public void setLine(int line) {
        // Only 1 gives RUBBER; any other value, such as 0, 2 or -1, gives STRONG.
        if (line == 1) {
            this.lineStyle = LineStyle.RUBBER;
        } else {
            this.lineStyle = LineStyle.STRONG;
        }
    }

    public Task getDepender() {
        return depender;
    }

    public Task getDependee() {
        return dependee;
    }

    public void apply() {
        type.apply();
    }

    public DependenceType getDependenceType() {
        return type;
    }

    public DependenceNumberType getType() {
        // Checks FinishStart, FinishFinish and StartFinish in turn, and any other type object
        // falls through to ST_ST.
        return type instanceof FinishStart ? DependenceNumberType.FI_ST : (type instanceof FinishFinish ? DependenceNumberType.FI_FI : (type instanceof StartFinish ? DependenceNumberType.ST_FI : DependenceNumberType.ST_ST));
    }

    public enum LineStyle {
        STRONG,
        RUBBER
    }

    /**
     * Pairs each link type with a fixed integer code, 1 to 4, for use where the type is handled as
     * a plain number.
     */
    public enum DependenceNumberType {
        ST_ST(1),
        FI_ST(2),
        FI_FI(3),
        ST_FI(4);
        private int code;

        DependenceNumberType(int code) {
            this.code = code;
        }

        /**
         * Linear search over the four values: getType(3) gives FI_FI, while 0 or 5 gives null.
         */
        public static DependenceNumberType getType(int code) {
            for (DependenceNumberType type : DependenceNumberType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }
}
