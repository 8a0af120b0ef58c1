package cn.com.pelrara.oauth2.api;

import cn.com.pelrara.oauth2.bean.Contact;
import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.Registration;
import cn.com.pelrara.oauth2.bean.Relation;
import cn.com.pelrara.oauth2.bean.ResultInfo;
import cn.com.pelrara.oauth2.bean.SysRight;
import cn.com.pelrara.oauth2.bean.User;
import cn.com.pelrara.oauth2.utils.RestUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

/**
 * 用户相关API
 *
 */
public class UserApiProxy extends BaseApiProxy {
	public UserApiProxy() {
		super();
	}

	public UserApiProxy(HttpServletRequest request) {
		super(request);
	}

	public UserApiProxy(String accessToken) {
		super(accessToken);
	}

	public UserApiProxy(OAuthAccessToken token) {
		super(token);
	}

	/**
	 * Role and unit assignment below use the RoleApiProxy and UnitApiProxy paths, not this one.
	 */
	public static String BASE_PATH = "/api/v1/users";

	// ======== 查询用户 ========
	/**
	 * 获取当前用户信息
	 *
	 * @return
	 */
	public User info() {
		// The user comes from the access token alone; no ID is in the path.
		return RestUtils.requestForm(BASE_PATH + "/info", HttpMethod.GET, null, User.class, accessToken);
	}

	/**
	 * 根据关键字查看用户
	 *
	 * @param keyword
	 * @return
	 */
	public List<User> search(String keyword) {
		return RestUtils.requestForm(BASE_PATH + "?keyword=" + encode(keyword), HttpMethod.GET, null, new ParameterizedTypeReference<List<User>>() {
		}, accessToken);
	}

	// ======== 用户注册 ========
	/**
	 * 用户注册
	 *
	 * @param register
	 * @return
	 */
	public User register(Registration register) {
		return RestUtils.requestBody(BASE_PATH, HttpMethod.POST, register, User.class, accessToken);
	}

	// ======== 批量导入用户 ========
	/**
	 * 批量导入用户
	 *
	 * @param users 待导入的用户
	 */
	public void importManyUsers(List<User> users) {
		// Nothing from the reply is read or returned.
		RestUtils.requestBody(BASE_PATH + "/batchImport", HttpMethod.POST, users, accessToken);
	}

	// ======== 获取和修改用户信息 ========
	/**
	 * 根据用户ID，查询用户信息
	 *
	 * @param userId      用户ID
	 * @param showExtInfo 是否显示该用户对应的功能项、人脸识别图片、以及所属的单位信息，为null时按true处理
	 * @return 返回查询到的用户
	 */
	public User getUserInfo(Integer userId, Boolean showExtInfo) {
		// Only an explicit false leaves out the extended info.
		if (showExtInfo == null) {
			showExtInfo = true;
		}
		// The flag goes as form text, for example showExtInfo=true.
		return RestUtils.requestForm(BASE_PATH + "/" + userId, HttpMethod.GET, "showExtInfo=" + showExtInfo, User.class, accessToken);
	}

	/**
	 * 根据用户ID，修改用户信息
	 *
	 * @param userId 用户ID
	 * @param user   需要修改的信息
	 * @return 修改后的用户信息
	 */
	public User updateUser(int userId, User user) {
		return RestUtils.requestBody(BASE_PATH + "/" + userId, HttpMethod.PUT, user, User.class, accessToken);

	}

	// ======== 删除用户 ========
	/**
	 * 根据用户ID，删除单个用户<BR>
	 * 本操作可能成功，也可能失败，无法获得执行结果
	 *
	 * @param userId 需要删除的用户ID
	 */
	public void deleteUser(Integer userId) {
		RestUtils.requestForm(BASE_PATH + "/" + userId, HttpMethod.DELETE, null, accessToken);
	}

	/**
	 * 根据用户ID列表，删除用户<BR>
	 * 本操作可能成功，也可能失败，可以从返回值中看到执行结果
	 *
	 * @param markAsDead true 只把用户在平台内标记为注销，人仍在表中；false 把用户完全从平台内删除
	 * @param userIDs    需要删除的用户ID列表
	 * @return 删除结果
	 */
	public ResultInfo<String> deleteUnit(boolean markAsDead, List<Integer> userIDs) {
		// Users and the flag go in one body; for example, {"users":[4],"markAsDead":true} marks
		// user 4 as deregistered and keeps the row.
		Map<String, Object> param = new HashMap<>();
		param.put("users", userIDs);
		param.put("markAsDead", markAsDead);
		return RestUtils.requestBody(BASE_PATH, HttpMethod.DELETE, param, new ParameterizedTypeReference<ResultInfo<String>>() {
		}, accessToken);
	}

	// ======== 用户头像 ========
	/**
	 * 根据用户ID，请求上传用户头像<BR>
	 * 图片数据不随请求发送
	 *
	 * @param userId            用户ID
	 * @param imgInBase64Format 头像图片的Base64格式数据
	 */
	public void uploadUserPhoto(Integer userId, String imgInBase64Format) {
		RestUtils.requestForm(BASE_PATH + "/" + userId + "/uploadImg", HttpMethod.POST, null, accessToken);
	}

	// ======== 查看用户功能项 ========
	/**
	 * 根据用户ID，查看用户所有的功能项
	 *
	 * @param userId 用户ID
	 * @return 返回用户所有的功能项
	 */
	public List<SysRight> getAllSysRights(Integer userId) {
		return RestUtils.requestForm(BASE_PATH + "/" + userId + "/sysrights", HttpMethod.GET, null, new ParameterizedTypeReference<List<SysRight>>() {
		}, accessToken);
	}

	// ======== 查看及维护看用户联系关系 ========
	/**
	 * 根据用户ID，查看用户联系关系
	 *
	 * @param userId 用户ID
	 * @return 查看到的联系关系
	 */
	public List<Relation> getAllRelations(Integer userId) {
		return RestUtils.requestForm(BASE_PATH + "/" + userId + "/relations", HttpMethod.GET, null, new ParameterizedTypeReference<List<Relation>>() {
		}, accessToken);
	}

	/**
	 * 根据用户ID，建立用户联系关系
	 *
	 * @param userId   用户ID
	 * @param relation 联系关系的内容
	 * @return 返回新建的联系关系
	 */
	public Relation addRelation(Integer userId, Relation relation) {
		return RestUtils.requestBody(BASE_PATH + "/" + userId + "/relations", HttpMethod.POST, relation, Relation.class, accessToken);
	}

	/**
	 * 根据用户ID，删除用户联系关系
	 *
	 * @param userId     用户ID
	 * @param relationID 联系关系ID
	 */
	public void removeRelation(Integer userId, Integer relationID) {
		// A null relationID is concatenated into the path as relations/null.
		RestUtils.requestForm(BASE_PATH + "/" + userId + "/relations/" + relationID, HttpMethod.DELETE, null, accessToken);
	}

	/**
	 * 获取本人的联系人
	 *
	 * @return 返回查询到的联系人列表
	 */
	public List<Contact> getSelfUserContacts() {
		return RestUtils.requestForm(BASE_PATH + "/self/contacts", HttpMethod.GET, null, new ParameterizedTypeReference<List<Contact>>() {
		}, accessToken);
	}

	// ======== 为用户分配或删除角色 ========
	/**
	 * 根据用户ID和角色ID列表，为用户删除角色
	 *
	 * @param userID  需要删除角色的用户ID
	 * @param roleIDs 需要删除的角色，每个元素均为角色ID
	 * @return 删除的结果
	 */
	public ResultInfo<String> deleteUserRoles(int userID, List<Integer> roleIDs) {
		Map<String, Object> param = new HashMap<>();
		// One user is wrapped in a list, so the body matches RoleApiProxy.removeUsers; for
		// example, user 5 and roles [1,2] give {"users":[5],"roles":[1,2]}.
		param.put("users", Arrays.asList(userID));
		param.put("roles", roleIDs);
		return RestUtils.requestBody(RoleApiProxy.BASE_PATH + "/assign-roles", HttpMethod.DELETE, param, new ParameterizedTypeReference<ResultInfo<String>>() {
		}, accessToken);
	}

	/**
	 * 根据用户ID和单位ID列表，为用户删除单位
	 *
	 * @param userID  需要为其移除单位的用户ID
	 * @param unitIDs 移除的单位列表
	 * @return 删除的结果
	 */
	public ResultInfo<String> deleteUserUnits(int userID, List<Integer> unitIDs) {
		Map<String, Object> param = new HashMap<>();
		// Same pattern as deleteUserRoles, but on the units path under the key units.
		param.put("users", Arrays.asList(userID));
		param.put("units", unitIDs);
		return RestUtils.requestBody(UnitApiProxy.BASE_PATH + "/assign-units", HttpMethod.DELETE, param, new ParameterizedTypeReference<ResultInfo<String>>() {
		}, accessToken);
	}

	/**
	 * 根据用户ID和角色ID列表，为用户分配角色
	 *
	 * @param userID  需要分配角色的用户ID
	 * @param roleIDs 需要为其分配的角色列表
	 * @return 分配的结果
	 */
	public ResultInfo<String> addUserRoles(int userID, List<Integer> roleIDs) {
		Map<String, Object> param = new HashMap<>();
		param.put("users", Arrays.asList(userID));
		param.put("roles", roleIDs);
		// Same path and body as deleteUserRoles; only POST versus DELETE decides between add and
		// remove.
		return RestUtils.requestBody(RoleApiProxy.BASE_PATH + "/assign-roles", HttpMethod.POST, param, new ParameterizedTypeReference<ResultInfo<String>>() {
		}, accessToken);
	}

	/**
	 * 根据用户ID和单位ID列表，为用户分配单位
	 *
	 * @param userID  需要分配单位的用户ID
	 * @param unitIDs 需要为其分配单位的列表
	 * @return 分配的结果
	 */
	public ResultInfo<String> addUserUnits(int userID, List<Integer> unitIDs) {
		Map<String, Object> param = new HashMap<>();
		param.put("users", Arrays.asList(userID));
		param.put("units", unitIDs);
		// Same path and body as deleteUserUnits; POST adds where DELETE removes.
		return RestUtils.requestBody(UnitApiProxy.BASE_PATH + "/assign-units", HttpMethod.POST, param, new ParameterizedTypeReference<ResultInfo<String>>() {
		}, accessToken);
	}

	// ======== 常用工具 ========

	/**
	 * 检测指定的帐号名称
	 *
	 * @param usernames 要检测的帐号名称列表
	 * @return 返回服务端给出的帐号名称列表
	 */
	public List<String> usernameExists(List<String> usernames) {
		// This path sits outside BASE_PATH, and the returned list is passed through unfiltered.
		return RestUtils.requestBody("/api/v1/tools/check-usernames", HttpMethod.POST, usernames, new ParameterizedTypeReference<List<String>>() {
		}, accessToken);
	}

	// ======== 口令 ========

	/**
	 * 根据用户名称和现在的密码口令，确认口令是否正确。
	 *
	 * @param userName 用户名称
	 * @param password 现在的密码口令
	 * @return 密码口令是否正确
	 */
	public boolean validPassword(String userName, String password) {
		// userName goes into the path as one encoded segment (a space as %20) and the password into
		// encoded form text; the raw ResultInfo is read only for its success flag.
		ResultInfo resultInfo = RestUtils.requestForm(BASE_PATH + "/" + encode(userName).replace("+", "%20") + "/validpwd", HttpMethod.POST, "password=" + encode(password), ResultInfo.class, accessToken);
		return resultInfo.getSuccess();
	}

}
