/*
 * Keeps an organisation directory in TreeMaps and answers directory calls through handle, which is
 * synchronized and picks a handler by the first path segment. A single counter starting at 100
 * gives ids to users, units, roles, resources, rights and relations alike. Passwords are held in
 * their own map and removed from the stored users. The constructor seeds admin and zhangsan, one
 * unit, and one role with one right, and makes admin a member of both the unit and the role.
 */
package cn.com.pelrara.stubs;

import cn.com.pelrara.oauth2.bean.Contact;
import cn.com.pelrara.oauth2.bean.Member;
import cn.com.pelrara.oauth2.bean.Registration;
import cn.com.pelrara.oauth2.bean.Relation;
import cn.com.pelrara.oauth2.bean.Resource;
import cn.com.pelrara.oauth2.bean.ResultInfo;
import cn.com.pelrara.oauth2.bean.Role;
import cn.com.pelrara.oauth2.bean.SysRight;
import cn.com.pelrara.oauth2.bean.UnionIDMapper;
import cn.com.pelrara.oauth2.bean.Unit;
import cn.com.pelrara.oauth2.bean.User;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * STAND-IN for the organisation directory of the maker's OAuth2 server (/api/v1/...), in memory.
 * Users, units, roles, resources, sys rights and relations are kept here and every call the API
 * proxies make is worked out from them: what is added can be read, searched, linked and deleted.
 */
public class DirectoryStub {

	static class NotFound extends RuntimeException {
		NotFound(String what) {
			super(what + " not found");
		}
	}

	private int sequence = 100;
	private final Map<Integer, User> users = new TreeMap<>();
	private final Map<Integer, String> passwords = new TreeMap<>();
	private final Set<Integer> deadUsers = new HashSet<>();
	private final Map<Integer, Unit> units = new TreeMap<>();
	private final Map<Long, Role> roles = new TreeMap<>();
	private final Map<Integer, Resource> resources = new TreeMap<>();
	private final Map<Integer, SysRight> sysRights = new TreeMap<>();
	private final Map<Integer, Relation> relations = new TreeMap<>();
	private final Map<Integer, Set<Integer>> unitMembers = new TreeMap<>();
	private final Map<Long, Set<Integer>> roleMembers = new TreeMap<>();
	private final Map<Long, Set<Integer>> roleRights = new TreeMap<>();
	private final Map<Integer, Set<Integer>> unitContacts = new TreeMap<>();

	DirectoryStub() {
		Integer admin = addUser(new User("admin", "admin123", "13800000001")).getUserId();
		addUser(new User("zhangsan", "zhangsan123", "13800000002"));
		Unit unit = new Unit();
		unit.setName("总部");
		addUnit(unit);
		Role role = new Role();
		role.setName("管理员");
		role.setBelongedUnitId(unit.getId());
		addRole(role);
		Resource resource = new Resource();
		resource.setId(++sequence);
		resource.setName("用户管理");
		resources.put(resource.getId(), resource);
		SysRight right = new SysRight();
		right.setName("查看用户");
		addSysRight(resource.getId(), right);
		roleRights.get(role.getId()).add(right.getId());
		unitMembers.get(unit.getId()).add(admin);
		roleMembers.get(role.getId()).add(admin);
	}

	synchronized Object handle(String method, String[] p, Map<String, String> query, String body, Integer self) throws IOException {
		switch (p[0]) {
			case "users":
				return users(method, p, query, body, self);
			case "roles":
				return roles(method, p, query, body);
			case "units":
				return units(method, p, query, body);
			case "resources":
				return resources(method, p, query, body);
			case "tools":
				List<String> existing = new ArrayList<>();
				for (String name : JSON.parseArray(body, String.class)) {
					if (userByName(name) != null) {
						existing.add(name);
					}
				}
				return existing;
			default:
				throw new NotFound(p[0]);
		}
	}

	private Object users(String method, String[] p, Map<String, String> query, String body, Integer self) throws IOException {
		if (p.length == 1) {
			if ("GET".equals(method)) {
				List<User> found = new ArrayList<>();
				for (User user : users.values()) {
					if (matches(user.getUserName(), query.get("keyword")) || matches(user.getHumanName(), query.get("keyword"))) {
						found.add(userView(user.getUserId()));
					}
				}
				return found;
			}
			if ("POST".equals(method)) {
				return userView(addUser(JSON.parseObject(body, Registration.class).getUser()).getUserId());
			}
			JSONObject param = JSON.parseObject(body);
			boolean markAsDead = param.getBooleanValue("markAsDead");
			List<Integer> deleted = new ArrayList<>();
			for (Integer id : param.getJSONArray("users").toJavaList(Integer.class)) {
				if (users.containsKey(id)) {
					deleted.add(id);
					if (markAsDead) {
						deadUsers.add(id);
					} else {
						removeUser(id);
					}
				}
			}
			return result(deleted.size() == param.getJSONArray("users").size(), (markAsDead ? "marked as dead: " : "deleted: ") + deleted);
		}
		if ("info".equals(p[1]) || "self".equals(p[1])) {
			if (self == null) {
				throw new IllegalArgumentException("the token has no user");
			}
			return "info".equals(p[1]) ? userView(self) : contacts(self);
		}
		if ("batchImport".equals(p[1])) {
			for (User user : JSON.parseArray(body, User.class)) {
				addUser(user);
			}
			return null;
		}
		if (p.length == 3 && "validpwd".equals(p[2])) {
			User user = userByName(p[1]);
			String password = OAuthServerStub.parse(body).get("password");
			return result(user != null && passwords.get(user.getUserId()).equals(password), null);
		}
		Integer id = Integer.valueOf(p[1]);
		User user = users.get(id);
		if (user == null) {
			throw new NotFound("user " + id);
		}
		if (p.length == 2) {
			if ("GET".equals(method)) {
				return userView(id);
			}
			if ("PUT".equals(method)) {
				JSONObject changes = JSON.parseObject(body);
				changes.remove("userId");
				changes.remove("units");
				changes.remove("roles");
				if (changes.get("password") != null) {
					passwords.put(id, changes.getString("password"));
				}
				changes.remove("password");
				JSONObject merged = (JSONObject) JSON.toJSON(user);
				merged.putAll(changes);
				users.put(id, merged.toJavaObject(User.class));
				return userView(id);
			}
			removeUser(id);
			return null;
		}
		if ("uploadImg".equals(p[2])) {
			return null;
		}
		if ("sysrights".equals(p[2])) {
			Set<Integer> rights = new TreeSet<>();
			for (Role role : rolesOf(id)) {
				rights.addAll(roleRights.get(role.getId()));
			}
			return rightsOf(rights);
		}
		// relations
		if ("POST".equals(method)) {
			Relation relation = JSON.parseObject(body, Relation.class);
			relation.setId(++sequence);
			relation.setUserId(id);
			relations.put(relation.getId(), relation);
			return relation;
		}
		if ("DELETE".equals(method)) {
			Relation relation = relations.get(Integer.valueOf(p[3]));
			if (relation == null || !id.equals(relation.getUserId())) {
				throw new NotFound("relation " + p[3]);
			}
			relations.remove(relation.getId());
			return null;
		}
		List<Relation> list = new ArrayList<>();
		for (Relation relation : relations.values()) {
			if (id.equals(relation.getUserId())) {
				list.add(relation);
			}
		}
		return list;
	}

	private Object roles(String method, String[] p, Map<String, String> query, String body) {
		if (p.length == 1) {
			if ("POST".equals(method)) {
				return addRole(JSON.parseObject(body, Role.class));
			}
			if ("GET".equals(method)) {
				List<Role> found = new ArrayList<>();
				String unitId = query.get("belongedUnitId");
				for (Role role : roles.values()) {
					if (matches(role.getName(), query.get("keyword")) && (unitId == null || unitId.equals(String.valueOf(role.getBelongedUnitId())))) {
						found.add(role);
					}
				}
				return found;
			}
			List<Integer> ids = JSON.parseObject(body).getJSONArray("roles").toJavaList(Integer.class);
			int deleted = 0;
			for (Integer id : ids) {
				deleted += removeRole(id.longValue()) ? 1 : 0;
			}
			return result(deleted == ids.size(), "deleted: " + deleted);
		}
		if ("assign-roles".equals(p[1])) {
			return assign(method, body, "roles");
		}
		Long id = Long.valueOf(p[1]);
		Role role = roles.get(id);
		if (role == null) {
			throw new NotFound("role " + id);
		}
		if (p.length == 2) {
			if ("GET".equals(method)) {
				return role;
			}
			if ("PUT".equals(method)) {
				Role changes = JSON.parseObject(body, Role.class);
				role.setName(changes.getName() == null ? role.getName() : changes.getName());
				role.setBelongedUnitId(changes.getBelongedUnitId() == null ? role.getBelongedUnitId() : changes.getBelongedUnitId());
				return role;
			}
			removeRole(id);
			return null;
		}
		if ("members".equals(p[2])) {
			return members(roleMembers.get(id), method, p, body);
		}
		// sysrights
		Set<Integer> rights = roleRights.get(id);
		if ("GET".equals(method)) {
			return rightsOf(rights);
		}
		for (Integer rightId : JSON.parseArray(body, Integer.class)) {
			if ("POST".equals(method) && sysRights.containsKey(rightId)) {
				rights.add(rightId);
			} else {
				rights.remove(rightId);
			}
		}
		return "POST".equals(method) ? new ArrayList<>(rights) : rightsOf(rights);
	}

	private Object units(String method, String[] p, Map<String, String> query, String body) {
		if (p.length == 1) {
			if ("GET".equals(method)) {
				boolean onlyRoot = Boolean.parseBoolean(query.get("onlyReturnRootUnit"));
				List<Unit> found = new ArrayList<>();
				for (Unit unit : units.values()) {
					if (!onlyRoot || unit.getParentId() == null) {
						found.add(unit);
					}
				}
				return found;
			}
			if ("POST".equals(method) && body.trim().startsWith("[")) {
				List<UnionIDMapper> mappers = new ArrayList<>();
				for (Unit unit : JSON.parseArray(body, Unit.class)) {
					UnionIDMapper mapper = new UnionIDMapper();
					mapper.setId(unit.getId());
					mapper.setUnionID(addUnit(unit).getId());
					mappers.add(mapper);
				}
				return mappers;
			}
			if ("POST".equals(method)) {
				return addUnit(JSON.parseObject(body, Unit.class));
			}
			List<Integer> ids = JSON.parseObject(body).getJSONArray("units").toJavaList(Integer.class);
			int deleted = 0;
			for (Integer id : ids) {
				deleted += removeUnit(id) ? 1 : 0;
			}
			return result(deleted == ids.size(), "deleted: " + deleted);
		}
		if ("assign-units".equals(p[1])) {
			return assign(method, body, "units");
		}
		Integer id = Integer.valueOf(p[1]);
		Unit unit = units.get(id);
		if (unit == null) {
			throw new NotFound("unit " + id);
		}
		if (p.length == 2) {
			if ("GET".equals(method)) {
				return unit;
			}
			if ("PUT".equals(method)) {
				Unit changes = JSON.parseObject(body, Unit.class);
				unit.setName(changes.getName() == null ? unit.getName() : changes.getName());
				unit.setParentId(changes.getParentId() == null ? unit.getParentId() : changes.getParentId());
				return unit;
			}
			removeUnit(id);
			return null;
		}
		if ("members".equals(p[2])) {
			Object members = members(unitMembers.get(id), method, p, body);
			return "GET".equals(method) ? members : null;
		}
		// relations/contact
		if ("POST".equals(method)) {
			for (Integer other : JSON.parseObject(body).getJSONArray("unitIds").toJavaList(Integer.class)) {
				if (units.containsKey(other)) {
					unitContacts.get(id).add(other);
				}
			}
			return null;
		}
		List<Unit> related = new ArrayList<>();
		for (Integer other : unitContacts.get(id)) {
			related.add(units.get(other));
		}
		return related;
	}

	private Object resources(String method, String[] p, Map<String, String> query, String body) {
		if (p.length == 1) {
			List<Resource> found = new ArrayList<>();
			for (Resource resource : resources.values()) {
				if (matches(resource.getName(), query.get("keyword"))) {
					found.add(resource);
				}
			}
			return found;
		}
		Integer id = Integer.valueOf(p[1]);
		if (!resources.containsKey(id)) {
			throw new NotFound("resource " + id);
		}
		if (p.length == 2) {
			return resources.get(id);
		}
		if ("POST".equals(method)) {
			return addSysRight(id, JSON.parseObject(body, SysRight.class));
		}
		List<SysRight> rights = new ArrayList<>();
		for (SysRight right : sysRights.values()) {
			if (id.equals(right.getResourceId())) {
				rights.add(right);
			}
		}
		return rights;
	}

	/**
	 * 角色或单位的成员：GET列出，POST加入ID列表，DELETE .../members/{userId}移除
	 */
	private List<Member> members(Set<Integer> memberIds, String method, String[] p, String body) {
		if ("POST".equals(method)) {
			for (Integer userId : JSON.parseArray(body, Integer.class)) {
				if (users.containsKey(userId)) {
					memberIds.add(userId);
				}
			}
		} else if ("DELETE".equals(method)) {
			memberIds.remove(Integer.valueOf(p[3]));
		}
		List<Member> members = new ArrayList<>();
		for (Integer userId : memberIds) {
			User user = users.get(userId);
			Member member = new Member();
			member.setUserId(userId);
			member.setUserName(user.getUserName());
			member.setHumanName(user.getHumanName());
			members.add(member);
		}
		return members;
	}

	/**
	 * {"users":[...],"roles"|"units":[...]}：POST为用户分配，DELETE为用户移除
	 */
	private ResultInfo<String> assign(String method, String body, String key) {
		JSONObject param = JSON.parseObject(body);
		int changed = 0;
		int asked = 0;
		for (Integer userId : param.getJSONArray("users").toJavaList(Integer.class)) {
			for (Long target : param.getJSONArray(key).toJavaList(Long.class)) {
				asked++;
				Set<Integer> members = "roles".equals(key) ? roleMembers.get(target) : unitMembers.get(target.intValue());
				if (members != null && users.containsKey(userId)) {
					changed++;
					if ("POST".equals(method)) {
						members.add(userId);
					} else {
						members.remove(userId);
					}
				}
			}
		}
		return result(changed == asked, "changed: " + changed);
	}

	Integer signIn(String userName, String password) {
		User user = userByName(userName);
		if (user == null || deadUsers.contains(user.getUserId()) || !passwords.get(user.getUserId()).equals(password)) {
			return null;
		}
		return user.getUserId();
	}

	Integer firstUserId() {
		return users.keySet().iterator().next();
	}

	/**
	 * 带单位和角色的用户，不含密码
	 */
	User userView(Integer userId) {
		User user = JSON.parseObject(JSON.toJSONString(users.get(userId)), User.class);
		List<Unit> userUnits = new ArrayList<>();
		for (Map.Entry<Integer, Set<Integer>> entry : unitMembers.entrySet()) {
			if (entry.getValue().contains(userId)) {
				userUnits.add(units.get(entry.getKey()));
			}
		}
		user.setUnits(userUnits);
		user.setRoles(rolesOf(userId));
		return user;
	}

	List<String> roleNames(Integer userId) {
		List<String> names = new ArrayList<>();
		for (Role role : rolesOf(userId)) {
			names.add(role.getName());
		}
		return names;
	}

	private List<Role> rolesOf(Integer userId) {
		List<Role> userRoles = new ArrayList<>();
		for (Map.Entry<Long, Set<Integer>> entry : roleMembers.entrySet()) {
			if (entry.getValue().contains(userId)) {
				userRoles.add(roles.get(entry.getKey()));
			}
		}
		return userRoles;
	}

	private List<Contact> contacts(Integer userId) {
		List<Contact> contacts = new ArrayList<>();
		for (Relation relation : relations.values()) {
			User other = users.get(relation.getRelatedUserId());
			if (userId.equals(relation.getUserId()) && other != null) {
				Contact contact = new Contact();
				contact.setUserId(other.getUserId());
				contact.setHumanName(other.getHumanName());
				contact.setTelMobile(other.getTelMobile());
				contact.setRelationType(relation.getRelationType());
				contacts.add(contact);
			}
		}
		return contacts;
	}

	private List<SysRight> rightsOf(Set<Integer> ids) {
		List<SysRight> rights = new ArrayList<>();
		for (Integer id : ids) {
			rights.add(sysRights.get(id));
		}
		return rights;
	}

	private User userByName(String userName) {
		for (User user : users.values()) {
			if (user.getUserName() != null && user.getUserName().equals(userName)) {
				return user;
			}
		}
		return null;
	}

	private User addUser(User user) {
		if (user.getUserName() == null || userByName(user.getUserName()) != null) {
			throw new IllegalArgumentException("user name missing or taken: " + user.getUserName());
		}
		user.setUserId(++sequence);
		passwords.put(user.getUserId(), user.getPassword() == null ? "" : user.getPassword());
		user.setPassword(null);
		user.setUnits(null);
		user.setRoles(null);
		users.put(user.getUserId(), user);
		return user;
	}

	private void removeUser(Integer id) {
		users.remove(id);
		passwords.remove(id);
		deadUsers.remove(id);
		for (Set<Integer> members : unitMembers.values()) {
			members.remove(id);
		}
		for (Set<Integer> members : roleMembers.values()) {
			members.remove(id);
		}
	}

	private Unit addUnit(Unit unit) {
		unit.setId(++sequence);
		units.put(unit.getId(), unit);
		unitMembers.put(unit.getId(), new TreeSet<Integer>());
		unitContacts.put(unit.getId(), new TreeSet<Integer>());
		return unit;
	}

	private boolean removeUnit(Integer id) {
		unitMembers.remove(id);
		unitContacts.remove(id);
		for (Set<Integer> related : unitContacts.values()) {
			related.remove(id);
		}
		return units.remove(id) != null;
	}

	private Role addRole(Role role) {
		role.setId((long) ++sequence);
		roles.put(role.getId(), role);
		roleMembers.put(role.getId(), new TreeSet<Integer>());
		roleRights.put(role.getId(), new TreeSet<Integer>());
		return role;
	}

	private boolean removeRole(Long id) {
		roleMembers.remove(id);
		roleRights.remove(id);
		return roles.remove(id) != null;
	}

	private SysRight addSysRight(Integer resourceId, SysRight right) {
		right.setId(++sequence);
		right.setResourceId(resourceId);
		sysRights.put(right.getId(), right);
		return right;
	}

	private static boolean matches(String value, String keyword) {
		return keyword == null || keyword.isEmpty() || (value != null && value.contains(keyword));
	}

	private static <T> ResultInfo<T> result(boolean success, T data) {
		ResultInfo<T> result = new ResultInfo<>();
		result.setSuccess(success);
		result.setData(data);
		return result;
	}
}
