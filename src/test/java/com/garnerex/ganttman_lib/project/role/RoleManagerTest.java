/*
 * Checks a fresh Project's RoleManager. It covers what resources and assignments report once their
 * role is deleted, how user-defined role IDs are chosen, and lookup by ID string. User roles are
 * looked up by plain number and built-in ones by set name and index. A lookup of a deleted,
 * disabled or unused ID returns the default role.
 */
package com.garnerex.ganttman_lib.project.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.resource.Responsible;
import com.garnerex.ganttman_lib.project.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoleManagerTest {

	private final Project project = new Project(RuntimeEnvironment.getApplication());
	private final RoleManager roles = project.getRoleManager();

	private Task newTask() {
		return project.getTaskManager().createChildTask(project.getTaskManager().getRoot()).getTask();
	}

	@Test
	public void deletedRoleFallsBackToDefaultRoleForResourcesAndAssignments() {
		roles.createRole("QA");
		// QA is the only user-defined role here, so the first one is QA.
		Role qa = roles.getUserDefined().getRoles().iterator().next();
		Resource res = project.getResourceManager().createResource();
		res.setDefaultRole(qa);
		Responsible explicit = new Responsible(newTask(), res, qa, false, 50);
		// A null role makes the assignment report the resource's default role, QA.
		Responsible byDefault = new Responsible(newTask(), res, null, false, 50);
		assertSame(qa, byDefault.getRole());

		// Deleting QA redirects every reference below to the default role: the resource's default
		// role, the explicit and the inherited assignment role, and a lookup by QA's ID.
		roles.getUserDefined().deleteRole(qa);
		Role fallback = roles.getDefaultRole();
		assertSame(fallback, res.getDefaultRole());
		assertSame(fallback, explicit.getRole());
		assertSame(fallback, byDefault.getRole());
		assertSame(fallback, roles.getRole(qa.getUniqueID()));
		assertFalse(Arrays.asList(roles.getEnabledRoles()).contains(qa));
		// Setting the deleted role again has no effect.
		res.setDefaultRole(qa);
		assertSame(fallback, res.getDefaultRole());
	}

	@Test
	public void roleIdsFollowExplicitOnesAndLookupNeedsEnabledSet() {
		roles.createRole("QA");
		roles.createRole(20, "Ops");
		roles.createRole("Support");
		String ids = "";
		for (Role role : roles.getUserDefined().getRoles())
			ids += role.getName() + "=" + role.getUniqueID() + " ";
		// QA gets 11, Ops keeps its explicit 20, and Support takes 21, one past the highest; the
		// listing follows neither creation order nor ID order.
		assertEquals("Ops=20 QA=11 Support=21 ", ids);
		assertEquals("Ops", roles.getRole("20").getName());
		// Built-in roles are looked up as set name and index.
		assertEquals("Developer", roles.getRole("SoftwareDevelopment:2").getName());
		assertEquals("Project manager", roles.getRole("Default:1").getName());

		roles.setRoleSet("SoftwareDevelopment", false);
		assertSame(roles.getDefaultRole(), roles.getRole("SoftwareDevelopment:2"));
		// Once its set is disabled, a built-in role resolves to the default role, as does 7, an ID
		// no role here holds.
		assertSame(roles.getDefaultRole(), roles.getRole("7"));
	}
}
