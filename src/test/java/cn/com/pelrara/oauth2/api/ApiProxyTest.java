/*
 * Exercises the user, role, unit and resource API proxies against OAuthServerStub with one admin
 * token obtained by the password grant before any test. Most checks read a change back through
 * another call and then undo it. The last test checks how proxies built without an explicit token
 * find one. All tests share the same server state.
 */
package cn.com.pelrara.oauth2.api;

import static cn.com.pelrara.oauth2.utils.OAuthUtilsTest.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.OAuthUserSession;
import cn.com.pelrara.oauth2.bean.Registration;
import cn.com.pelrara.oauth2.bean.Relation;
import cn.com.pelrara.oauth2.bean.Resource;
import cn.com.pelrara.oauth2.bean.Role;
import cn.com.pelrara.oauth2.bean.SysRight;
import cn.com.pelrara.oauth2.bean.UnionIDMapper;
import cn.com.pelrara.oauth2.bean.Unit;
import cn.com.pelrara.oauth2.bean.User;
import cn.com.pelrara.oauth2.utils.OAuthUtils;
import cn.com.pelrara.stubs.OAuthServerStub;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ApiProxyTest {

	private static OAuthAccessToken token;

	@BeforeClass
	public static void signIn() throws Exception {
		OAuthServerStub.start();
		token = OAuthUtils.getTokenByPassword("admin", "admin123");
	}

	@Test
	public void userApi() {
		UserApiProxy api = new UserApiProxy(token.getAccessToken());
		User admin = api.info();
		assertEquals("admin", admin.getUserName());
		Registration registration = new Registration();
		registration.setUser(new User("lisi", "lisi123", "13900000001"));
		Integer lisi = api.register(registration).getUserId();
		// search finds the registered login name and returns the same id that register reported.
		assertEquals(lisi, api.search("lisi").get(0).getUserId());
		api.importManyUsers(Arrays.asList(new User("wangwu", "w1", "1"), new User("zhaoliu", "z1", "2")));
		// usernameExists returns just the names that exist, in request order, dropping nobody.
		assertEquals(Arrays.asList("wangwu", "zhaoliu"), api.usernameExists(Arrays.asList("wangwu", "nobody", "zhaoliu")));
		User change = new User();
		change.setHumanName("李四");
		// The change carries only humanName; the next check shows the mobile number from
		// registration survives the update.
		assertEquals("李四", api.updateUser(lisi, change).getHumanName());
		assertEquals("13900000001", api.getUserInfo(lisi, null).getTelMobile());
		assertTrue(api.validPassword("lisi", "lisi123"));
		assertFalse(api.validPassword("lisi", "wrong"));
		// A name with a slash and a password with +, & and = must reach the server unaltered for
		// validPassword to succeed.
		api.importManyUsers(Arrays.asList(new User("zhou/qi", "a+b&c=d", "3")));
		assertTrue(api.validPassword("zhou/qi", "a+b&c=d"));
		// The term containing & finds nothing, so the ampersand travels as part of the term
		// instead of splitting the query.
		assertTrue(api.search("lisi & co").isEmpty());

		Integer unit = admin.getUnitIDs().get(0);
		Long role = admin.getRoles().get(0).getId();
		assertTrue(api.addUserUnits(lisi, Arrays.asList(unit)).getSuccess());
		assertTrue(api.addUserRoles(lisi, Arrays.asList(role.intValue())).getSuccess());
		// Passing true returns the user with units and roles filled in, which the next assertions
		// read.
		User linked = api.getUserInfo(lisi, true);
		assertEquals(Arrays.asList(unit), linked.getUnitIDs());
		assertEquals(role, linked.getRoles().get(0).getId());
		// The right is reached through the role just granted; the role's first right is named
		// 查看用户.
		assertEquals("查看用户", api.getAllSysRights(lisi).get(0).getName());
		assertTrue(api.deleteUserRoles(lisi, Arrays.asList(role.intValue())).getSuccess());
		assertTrue(api.deleteUserUnits(lisi, Arrays.asList(unit)).getSuccess());
		linked = api.getUserInfo(lisi, true);
		// After removal the unit IDs come back null while the roles come back as an empty list,
		// and each is checked in that form.
		assertNull(linked.getUnitIDs());
		assertTrue(linked.getRoles().isEmpty());
		assertTrue(api.getAllSysRights(lisi).isEmpty());

		Relation relation = new Relation();
		relation.setRelatedUserId(lisi);
		relation.setRelationType("同事");
		// The relation is created for admin with the new user as related user; the returned id is
		// what removeRelation needs.
		Integer relationId = api.addRelation(admin.getUserId(), relation).getId();
		assertEquals(lisi, api.getAllRelations(admin.getUserId()).get(0).getRelatedUserId());
		// getSelfUserContacts lists contacts of the token's own user, admin, and shows the related
		// user's updated human name.
		assertEquals("李四", api.getSelfUserContacts().get(0).getHumanName());
		api.removeRelation(admin.getUserId(), relationId);
		assertTrue(api.getAllRelations(admin.getUserId()).isEmpty());
		api.uploadUserPhoto(lisi, "aW1n");

		api.deleteUser(lisi);
		// A deleted user is answered with status 404 and error not_found.
		assertError(404, "not_found", () -> api.getUserInfo(lisi, true));
		Integer wangwu = api.search("wangwu").get(0).getUserId();
		Integer zhaoliu = api.search("zhaoliu").get(0).getUserId();
		// With false, deleteUnit removes the listed user, so search no longer finds it.
		assertTrue(api.deleteUnit(false, Arrays.asList(wangwu)).getSuccess());
		assertTrue(api.search("wangwu").isEmpty());
		// With true and a list that includes the already deleted user, the call reports failure;
		// the other user still exists yet the password grant now rejects it with 400
		// invalid_grant.
		assertFalse(api.deleteUnit(true, Arrays.asList(zhaoliu, lisi)).getSuccess());
		assertEquals("zhaoliu", api.getUserInfo(zhaoliu, false).getUserName());
		assertError(400, "invalid_grant", () -> OAuthUtils.getTokenByPassword("zhaoliu", "z1"));
	}

	@Test
	public void roleApi() {
		RoleApiProxy api = new RoleApiProxy(token);
		User admin = new UserApiProxy(token).info();
		Integer zhangsan = new UserApiProxy(token).search("zhangsan").get(0).getUserId();
		Role role = new Role();
		role.setName("审计员");
		role.setBelongedUnitId(admin.getUnitIDs().get(0));
		Long id = api.addRole(role).getId();
		// query filters by name fragment within a unit: the real unit finds the role, unit -1
		// finds nothing, and a term with & finds nothing either.
		assertEquals(id, api.query("审计", admin.getUnitIDs().get(0)).get(0).getId());
		assertTrue(api.query("审计", -1).isEmpty());
		assertTrue(api.query("审计&合规", admin.getUnitIDs().get(0)).isEmpty());
		role.setName("审计");
		api.updateRole(id, role);
		assertEquals("审计", api.getRole(id).getName());

		// addMember returns one entry per user added, here two.
		assertEquals(2, api.addMember(id, Arrays.asList(admin.getUserId(), zhangsan)).size());
		api.removeUser(id, zhangsan);
		assertEquals(admin.getUserId(), api.getUser(id).get(0).getUserId());
		// removeUser takes one id; removeUsers takes a list and reports a ResultInfo.
		assertTrue(api.removeUsers(id, Arrays.asList(admin.getUserId())).getSuccess());
		assertTrue(api.getUser(id).isEmpty());

		// Borrows an existing right from admin's first role to grant to the new role.
		Integer right = api.getSysRights(admin.getRoles().get(0).getId()).get(0).getId();
		// addSysRights echoes the ids it added; deleteSysRights below returns an empty list and
		// leaves the role with no rights.
		assertEquals(Arrays.asList(right), api.addSysRights(id, Arrays.asList(right)));
		assertEquals(right, api.getSysRights(id).get(0).getId());
		assertTrue(api.deleteSysRights(id, Arrays.asList(right)).isEmpty());
		assertTrue(api.getSysRights(id).isEmpty());

		api.deleteRole(id);
		assertError(404, "not_found", () -> api.getRole(id));
		Long other = api.addRole(role).getId();
		// Deleting the same id twice: the first call succeeds, the second reports failure because
		// the role is gone.
		assertTrue(api.deleteRole(Arrays.asList(other.intValue())).getSuccess());
		assertFalse(api.deleteRole(Arrays.asList(other.intValue())).getSuccess());
	}

	@Test
	public void unitApi() {
		UnitApiProxy api = new UnitApiProxy(token);
		Unit parent = new Unit();
		parent.setName("分部");
		// addUnit returns the stored unit, whose id is needed as the child's parentId.
		parent = api.addUnit(parent);
		Unit child = new Unit();
		child.setName("科室");
		child.setParentId(parent.getId());
		child = api.addUnit(child);
		// queryUnits(true) lists top-level units only: the parent appears, and the child only in
		// queryUnits(false).
		assertTrue(ids(api.queryUnits(true)).contains(parent.getId()));
		assertFalse(ids(api.queryUnits(true)).contains(child.getId()));
		assertTrue(ids(api.queryUnits(false)).contains(child.getId()));

		Unit first = new Unit();
		first.setId(-1);
		first.setName("一组");
		// Each UnionIDMapper pairs the id the caller sent, -1 for the first unit, with the id the
		// server assigned as unionID, in input order; the second unit has no id or name.
		List<UnionIDMapper> mappers = api.addUnits(Arrays.asList(first, new Unit()));
		assertEquals(-1, mappers.get(0).getId().intValue());
		assertEquals("一组", api.queryUnitByID(mappers.get(0).getUnionID()).getName());
		child.setName("二科");
		api.updateUnit(child);
		assertEquals("二科", api.queryUnitByID(child.getId()).getName());
		// updateUnit returns null for a unit without an id.
		assertNull(api.updateUnit(new Unit()));

		User admin = new UserApiProxy(token).info();
		Integer zhangsan = new UserApiProxy(token).search("zhangsan").get(0).getUserId();
		// addMember accepts a single user id or a list.
		api.addMember(parent.getId(), admin.getUserId());
		api.addMember(parent.getId(), Arrays.asList(zhangsan));
		assertEquals(2, api.queryMembers(parent.getId()).size());
		api.deleteMember(parent.getId(), admin.getUserId());
		assertEquals(zhangsan, api.queryMembers(parent.getId()).get(0).getUserId());

		// A relation of type contact links parent to child; deleting the child removes it from the
		// parent's relations.
		api.addRelations(parent.getId(), "contact", Arrays.asList(child.getId()));
		assertEquals("二科", api.getUnitRelations(parent.getId()).get(0).getName());
		api.deleteUnit(child.getId());
		// An unknown id such as -5 yields status 404 not_found.
		assertError(404, "not_found", () -> api.queryUnitByID(-5));
		assertTrue(api.getUnitRelations(parent.getId()).isEmpty());
		// deleteUnit also takes a list of ids, here the two server-assigned union ids.
		assertTrue(api.deleteUnit(Arrays.asList(mappers.get(0).getUnionID(), mappers.get(1).getUnionID())).getSuccess());
		assertFalse(ids(api.queryUnits(false)).contains(mappers.get(0).getUnionID()));
	}

	@Test
	public void resourceApi() {
		ResouceApiProxy api = new ResouceApiProxy(token);
		List<Resource> found = api.search("用户");
		// The server holds exactly one resource matching 用户, and none for 报表 or for the combined
		// term with &.
		assertEquals(1, found.size());
		assertTrue(api.search("报表").isEmpty());
		assertTrue(api.search("用户&报表").isEmpty());
		int id = found.get(0).getId();
		assertEquals("用户管理", api.queryByID(id).getName());
		SysRight right = new SysRight();
		right.setName("修改用户");
		Integer added = api.addSysRights(id, right).getId();
		// The resource already had one right, so the added one is at index 1 and carries the
		// resource's id.
		assertEquals(Integer.valueOf(id), api.querySysRights(id).get(1).getResourceId());
		assertEquals(added, api.querySysRights(id).get(1).getId());
	}

	@Test
	public void proxyTakesItsTokenFromTheSession() {
		OAuthUserSession session = new OAuthUserSession().setToken(token);
		// A session bound to the current thread lets the no-argument constructor find the token.
		OAuthUtils.setOAuthUserSession(session);
		assertEquals("admin", new UserApiProxy().info().getUserName());
		MockHttpServletRequest request = new MockHttpServletRequest();
		OAuthUtils.setOAuthUserSession(request, session);
		// With the thread session removed, the request-taking constructor finds the session stored
		// on the request.
		OAuthUtils.removeOAuthUserSession();
		assertEquals("admin", new UserApiProxy(request).info().getUserName());
		// Without any session, or with an empty token object, the constructors themselves fail
		// with 401 invalid_token. An unknown token string is accepted until its first call is
		// rejected.
		assertError(401, "invalid_token", () -> new UnitApiProxy());
		assertError(401, "invalid_token", () -> new RoleApiProxy(new OAuthAccessToken()));
		assertError(401, "invalid_token", () -> new UserApiProxy("unknown").info());
	}

	/**
	 * Collects unit ids into an unmodifiable list for the contains checks.
	 */
	private static List<Integer> ids(List<Unit> units) {
		Integer[] ids = new Integer[units.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = units.get(i).getId();
		}
		return Collections.unmodifiableList(Arrays.asList(ids));
	}
}
