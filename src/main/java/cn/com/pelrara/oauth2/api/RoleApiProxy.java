package cn.com.pelrara.oauth2.api;

import cn.com.pelrara.oauth2.bean.Member;
import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.ResultInfo;
import cn.com.pelrara.oauth2.bean.Role;
import cn.com.pelrara.oauth2.bean.SysRight;
import cn.com.pelrara.oauth2.utils.RestUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

/**
 * 角色相关API
 *
 */
public class RoleApiProxy extends BaseApiProxy {

	public RoleApiProxy() {
		super();
	}

	public RoleApiProxy(HttpServletRequest request) {
		super(request);
	}

	public RoleApiProxy(String accessToken) {
		super(accessToken);
	}

	public RoleApiProxy(OAuthAccessToken token) {
		super(token);
	}

	/**
	 * UserApiProxy also builds its assign-roles calls from this path, so changing it moves those
	 * calls as well.
	 */
	public static String BASE_PATH = "/api/v1/roles";

	// ======== 新增角色 ========
	/**
	 * 新增角色
	 *
	 * @param role 需要保存的角色
	 * @return 返回保存后的角色，包括角色ID
	 */
	public Role addRole(Role role) {
		return RestUtils.requestBody(BASE_PATH, HttpMethod.POST, role, Role.class, accessToken);
	}

	// ======== 查询角色 ========
	/**
	 * 根据条件查询角色
	 *
	 * @param keyword        查询关键字
	 * @param belongedUnitId 所属单位ID，为null时不作为查询条件
	 * @return 返回满足条件的角色信息列表
	 */
	public List<Role> query(String keyword, Integer belongedUnitId) {
		// keyword is always sent, a null one as the text null. belongedUnitId is added only when
		// not null; for example, keyword a and unit 3 give keyword=a&belongedUnitId=3.
		String param = "keyword=" + encode(keyword);
		if (belongedUnitId != null) {
			param += "&belongedUnitId=" + belongedUnitId;
		}
		return RestUtils.requestForm(BASE_PATH + "?" + param, HttpMethod.GET, null, new ParameterizedTypeReference<List<Role>>() {
		}, accessToken);
	}

	/**
	 * 根据ID获取角色信息
	 *
	 * @param roleID 角色ID
	 * @return 返回查询到的角色
	 */
	public Role getRole(Long roleID) {
		// A null roleID is concatenated into the path as /api/v1/roles/null.
		return RestUtils.requestForm(BASE_PATH + "/" + roleID, HttpMethod.GET, null, new ParameterizedTypeReference<Role>() {
		}, accessToken);
	}

	// ======== 修改角色 ========
	/**
	 * 根据ID修改角色信息
	 *
	 * @param roleID 需要修改的角色ID
	 * @param role   需要修改的内容
	 * @return 用户修改后的角色
	 */
	public Role updateRole(Long roleID, Role role) {
		return RestUtils.requestBody(BASE_PATH + "/" + roleID, HttpMethod.PUT, role, Role.class, accessToken);
	}

	// ======== 删除角色 ========
	/**
	 * 根据角色ID，删除角色<BR>
	 * 本操作可能成功，也可能失败，无法获得执行结果
	 *
	 * @param roleID 需要删除的角色ID
	 */
	public void deleteRole(Long roleID) {
		// No response type is given and nothing is returned, so the caller cannot see the outcome.
		RestUtils.requestForm(BASE_PATH + "/" + roleID, HttpMethod.DELETE, null, accessToken);
	}

	/**
	 * 根据角色ID，删除角色<BR>
	 * 本操作可能成功，也可能失败，可以从返回值中看到执行结果
	 *
	 * @param roleIDs 需要删除的角色ID列表
	 * @return 删除结果
	 */
	public ResultInfo<String> deleteRole(List<Integer> roleIDs) {
		Map<String, Object> param = new HashMap<>();
		// The IDs go in the body under the key roles; for example, [1,2] gives {"roles":[1,2]}.
		param.put("roles", roleIDs);
		return RestUtils.requestBody(BASE_PATH, HttpMethod.DELETE, param, new ParameterizedTypeReference<ResultInfo<String>>() {
		}, accessToken);
	}

	// ======== 查看及管理角色成员 ========
	/**
	 * 根据角色ID，查看已加入角色的成员
	 *
	 * @param roleID 角色ID
	 * @return 返回已加入角色的成员
	 */
	public List<Member> getUser(long roleID) {
		return RestUtils.requestForm(BASE_PATH + "/" + roleID + "/members", HttpMethod.GET, null, new ParameterizedTypeReference<List<Member>>() {
		}, accessToken);
	}

	/**
	 * 根据角色ID，为角色添加成员
	 *
	 * @param roleID  角色ID
	 * @param userIds 添加的成员ID
	 * @return
	 */
	public List<Member> addMember(Long roleID, List<Integer> userIds) {
		return RestUtils.requestBody(BASE_PATH + "/" + roleID + "/members", HttpMethod.POST, userIds, new ParameterizedTypeReference<List<Member>>() {
		}, accessToken);
	}

	/**
	 * 根据角色ID，为角色移除成员
	 *
	 * @param roleID 角色ID
	 * @param userID 用户ID
	 */
	public void removeUser(long roleID, int userID) {
		RestUtils.requestForm(BASE_PATH + "/" + roleID + "/members/" + userID, HttpMethod.DELETE, null, accessToken);
	}

	/**
	 * 根据用户ID列表，为用户移除角色<BR>
	 * 本操作可能成功，也可能失败，可以从返回值中看到执行结果
	 *
	 * @param roleID  移除的角色ID
	 * @param userIDs 需要为其移除角色的用户ID列表
	 * @return 移除的结果
	 */
	public ResultInfo<String> removeUsers(Long roleID, List<Integer> userIDs) {
		// This body has the same shape as UserApiProxy.deleteUserRoles, with a single role; for
		// example, users [5,6] and role 9 give {"users":[5,6],"roles":[9]}.
		Map<String, Object> param = new HashMap<>();
		param.put("users", userIDs);
		param.put("roles", Arrays.asList(roleID));
		return RestUtils.requestBody(BASE_PATH + "/assign-roles", HttpMethod.DELETE, param, new ParameterizedTypeReference<ResultInfo<String>>() {
		}, accessToken);
	}

	// ======== 查看及管理角色对应的功能项 ========
	/**
	 * 根据角色ID，查看角色对应的功能项
	 *
	 * @param roleID 角色ID
	 * @return 返回角色对应的功能项
	 */
	public List<SysRight> getSysRights(long roleID) {
		return RestUtils.requestForm(BASE_PATH + "/" + roleID + "/sysrights", HttpMethod.GET, null, new ParameterizedTypeReference<List<SysRight>>() {
		}, accessToken);
	}

	/**
	 * 根据角色ID，为角色添加功能项
	 *
	 * @param roleID      角色ID
	 * @param sysRightIds 添加的功能项ID列表
	 * @return 该角色最后的所有功能项ID列表
	 */
	public List<Integer> addSysRights(long roleID, List<Integer> sysRightIds) {
		// The reply is parsed as plain IDs, not SysRight objects.
		return RestUtils.requestBody(BASE_PATH + "/" + roleID + "/sysrights", HttpMethod.POST, sysRightIds, new ParameterizedTypeReference<List<Integer>>() {
		}, accessToken);
	}

	/**
	 * 根据角色ID，为角色移除功能项
	 *
	 * @param roleID      角色ID
	 * @param sysRightIds 移除的功能项ID列表
	 */
	public List<SysRight> deleteSysRights(long roleID, List<Integer> sysRightIds) {
		// Like the add, the IDs go as the JSON body, but the reply is parsed as SysRight objects.
		return RestUtils.requestBody(BASE_PATH + "/" + roleID + "/sysrights", HttpMethod.DELETE, sysRightIds, new ParameterizedTypeReference<List<SysRight>>() {
		}, accessToken);
	}
}
