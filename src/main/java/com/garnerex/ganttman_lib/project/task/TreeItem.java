/*
 * Links tasks into a tree in which each node points to its parent, first child and next sibling,
 * and the task points back to its node. The sibling chain runs opposite to display order: children
 * are prepended, and getChildren reverses the chain. A move that changes a node's parent builds a
 * new node, hands the subtree to it, and undoes everything if one of the task's depender
 * dependences becomes impossible. canMove checks milestone rules that move itself does not check.
 */
package com.garnerex.ganttman_lib.project.task;

import com.garnerex.ganttman_lib.project.task.dependence.Dependence;
import com.garnerex.ganttman_lib.project.task.dependence.DependenceManager;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeItem {

	public enum RepositionType {
		UP, DOWN, UNINDENT, INDENT;
	}

	private TreeItem parent;
	/**
	 * Points to the sibling shown just above this one.
	 */
	private TreeItem nextSibling;
	private TreeItem firstChild;

	private Task task;

	protected TreeItem(Task newTask, TreeItem parent) {
		this.task = newTask;
		this.parent = parent;
		newTask.setHiearchy(this);
	}

	/**
	 * Has at least one child
	 */
	public boolean hasChild() {
		return firstChild != null;
	}

	/**
	 * Has parent, it's not root
	 */
	public boolean isntRoot() {
		return parent != null;
	}

	/**
	 * Has brother
	 */
	public boolean hasSibling() {
		return nextSibling != null;
	}

	/**
	 * Prepending makes the new child the last one listed by getChildren.
	 */
	protected TreeItem addChild(Task task) {
		TreeItem ret = new TreeItem(task, this);
		ret.parent = this;
		ret.nextSibling = firstChild;
		firstChild = ret;
		return ret;
	}

	/**
	 * Linking the new node after this one in the chain shows it just above this one. Returns null
	 * for the root.
	 */
	protected TreeItem addBefore(Task task) {
		TreeItem ret = null;
		if (isntRoot()) {
			ret = new TreeItem(task, parent);
			ret.nextSibling = nextSibling;
			nextSibling = ret;
		}
		return ret;
	}

	/**
	 * Linking the new node ahead of this one in the chain shows it just below this one.
	 */
	protected TreeItem addAfter(Task task) {
		TreeItem ret = null;
		if (isntRoot()) {
			ret = new TreeItem(task, parent);
			TreeItem prev = getPreviousSibling(this);
			ret.parent = parent;
			ret.nextSibling = this;
			if (prev == null)
				parent.firstChild = ret;
			else
				prev.nextSibling = ret;
		}
		return ret;
	}

	/**
	 * Example: children added in the order A, B, C form the chain C→B→A and are listed as [A, B,
	 * C]. The list is new, so sorting it leaves the tree unchanged.
	 */
	public List<TreeItem> getChildren() {
		List<TreeItem> ret = new ArrayList<TreeItem>();
		if (hasChild()) {
			TreeItem actualSonn = firstChild;
			do {
				ret.add(actualSonn);
				actualSonn = actualSonn.nextSibling;
			} while (actualSonn != null);
			Collections.reverse(ret);
		}
		return ret;
	}

	public Task getTask() {
		return task;
	}

	public TreeItem getParent() {
		return parent;
	}

	/**
	 * item must be linked under its parent; returns null when item heads the chain.
	 */
	private static TreeItem getPreviousSibling(TreeItem item) {
		TreeItem ret = item.getParent().firstChild;
		if (ret == item || ret == null)
			ret = null;
		else
			while (ret.nextSibling != item)
				ret = ret.nextSibling;
		return ret;
	}

	/**
	 * Only the link into the parent's chain is cut; this node keeps its nextSibling and its
	 * children, which lets backTrackChanges relink it.
	 */
	public void delete() {
		if (isntRoot()) {
			TreeItem prev = getPreviousSibling(this);
			if (prev == null)
				parent.firstChild = nextSibling;
			else
				prev.nextSibling = nextSibling;
		}
	}

	/**
	 * Returns false, with this node restored, when a dependence conflict arises; on success the
	 * task lives in a new node.
	 */
	public boolean moveAsChildOf(TreeItem newParent) {
		TreeItem prev = getPreviousSibling(this);
		delete();
		TreeItem ret = newParent.addChild(getTask());
		// The new item takes over the existing subtree, whose items then name it as parent.
		ret.firstChild = firstChild;
		for (TreeItem child : getChildren())
			child.parent = ret;
		boolean retVal;
		if (isProblemToMove(ret)) {
			ret.delete();
			backTrackChanges(prev);
			retVal = false;
		} else {
			ret.getTask().actualizeChanges();
			ret.getTask().getHiearchy().getParent().getTask()
					.recountComplete();
			ret.getTask().getHiearchy().getParent().getTask()
					.applyPredecessorsDependence();
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Returns the node that now holds the task, which is new after a successful INDENT or
	 * UNINDENT, so callers must go on with it.
	 */
	public TreeItem move(RepositionType direction) {
		TreeItem ret = this;
		switch (direction) {
		case DOWN:
			// Swaps with the chain predecessor, the item shown below. prevPrev still points at prev
			// after the relink, so the lookup finds it.
			if (getParent().firstChild != this) {
				TreeItem prev = getPreviousSibling(this);
				prev.nextSibling = nextSibling;
				nextSibling = prev;
				TreeItem prevPrev = getPreviousSibling(prev);
				if (prevPrev == null)
					prev.parent.firstChild = this;
				else
					prevPrev.nextSibling = this;
			} else
				return ret;
			break;
		case UP:
			// Example: the chain pre→this→next→Y becomes pre→next→this→Y.
			if (nextSibling != null) {
				// Get next brother (TreeItem "next")
				TreeItem next = nextSibling;
				// Swap this item with the next brother
				nextSibling = next.nextSibling;
				next.nextSibling = this;
				TreeItem pre = getPreviousSibling(this);
				if (pre == null)
					this.parent.firstChild = next;
				else
					pre.nextSibling = next;
			} else
				return ret;
			break;
		case UNINDENT:
			if (getParent().isntRoot()) {
				TreeItem prev = getPreviousSibling(this);
				TreeItem oldParent = getParent();
				delete();
				// Places the node just below its old parent in display order.
				ret = oldParent.addAfter(getTask());
				ret.firstChild = firstChild;
				for (TreeItem child : getChildren())
					child.parent = ret;
				if (isProblemToMove(ret)) {
					ret.delete();
					backTrackChanges(prev);
					ret = this;
				} else if (oldParent.firstChild != null) {
					oldParent.firstChild.getTask().actualizeChanges();
					oldParent.getTask().getHiearchy().getParent().getTask()
							.recountComplete();
				}
			} else
				return ret;
			break;
		case INDENT:
			if (this.nextSibling != null) {
				TreeItem next = nextSibling;
				TreeItem prev = getPreviousSibling(this);
				delete();
				// Makes the node the last child of the sibling shown above it.
				ret = next.addChild(getTask());
				ret.firstChild = firstChild;
				for (TreeItem child : getChildren())
					child.parent = ret;
				if (isProblemToMove(ret)) {
					ret.delete();
					backTrackChanges(prev);
					ret = this;
				} else {
					ret.getTask().actualizeChanges();
					ret.getTask().getHiearchy().getParent().getTask()
							.recountComplete();
					ret.getTask().getHiearchy().getParent().getTask()
							.applyPredecessorsDependence();
				}
			} else
				return ret;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * The first DependenceException marks the move as a problem.
	 */
	private boolean isProblemToMove(TreeItem item) {
		boolean retVal = false;
		// Check whether the moved item's dependences as depender are still possible
		DependenceManager depManager = getTask().getManager()
				.getDependenceManager();
		for (Dependence dep : depManager.getDependenciesAsDepender(
				item.getTask().getID()))
			try {
				depManager.isPossibleCreate(dep);
			} catch (DependenceException e) {
				retVal = true;
				break;
			}
		return retVal;
	}

	private void backTrackChanges(TreeItem prev) {
		// The new item's constructor pointed the task at itself and the move pointed the children
		// at the new item, so both are pointed back here.
		getTask().setHiearchy(this);
		for (TreeItem child : getChildren())
			child.parent = this;
		// Put this item back at its original place
		if (prev == null)
			parent.firstChild = this;
		else
			prev.nextSibling = this;
	}

	/**
	 * Bars unindenting out of a milestone parent and indenting under a milestone.
	 */
	public boolean canMove(RepositionType direction) {
		boolean ret = true;
		switch (direction) {
		case UNINDENT:
			if (getParent().isntRoot()
					&& getParent().getTask().isMilestone() == false) {
				// nothing
			} else
				ret = false;
			break;
		case DOWN:
			if (getParent().firstChild == this) {
				ret = false;
			}
			break;
		case UP:
			if (nextSibling == null) {
				ret = false;
			}
			break;
		case INDENT:
			if (nextSibling == null || nextSibling.getTask().isMilestone()) {
				ret = false;
			}
			break;
		default:
			ret = false;
		}
		return ret;
	}

}
