package cn.com.pelrara.oauth2.api;

import cn.com.pelrara.oauth2.bean.Member;
import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.ResultInfo;
import cn.com.pelrara.oauth2.bean.UnionIDMapper;
import cn.com.pelrara.oauth2.bean.Unit;
import cn.com.pelrara.oauth2.utils.RestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

/**
 * 单位相关API
 *
 */
public class UnitApiProxy extends BaseApiProxy {
	public UnitApiProxy() {
		super();
	}

	public UnitApiProxy(HttpServletRequest request) {
		super(request);
	}

	public UnitApiProxy(String accessToken) {
		super(accessToken);
	}

	public UnitApiProxy(OAuthAccessToken token) {
		super(token);
	}

	/**
	 * UserApiProxy also builds its assign-units calls from this path.
	 */
	public static String BASE_PATH = "/api/v1/units";

	// ======== 查询单位信息 ========
	/**
	 * 查询单位信息
	 *
	 * @param onlyReturnRootUnit true 只返回最上级单位
	 * @return 单位列表
	 */
	public List<Unit> queryUnits(boolean onlyReturnRootUnit) {
		return RestUtils.requestForm(BASE_PATH + "?onlyReturnRootUnit=" + onlyReturnRootUnit, HttpMethod.GET, null, new ParameterizedTypeReference<List<Unit>>() {
		}, accessToken);
	}

	// ======== 增加单位及相关人员 ========
	/**
	 * 增加一个单位
	 *
	 * @param unit
	 * @return
	 */
	public Unit addUnit(Unit unit) {
		// addUnits posts to the same path; only the body (one object or a list) and the reply type
		// differ.
		return RestUtils.requestBody(BASE_PATH, HttpMethod.POST, unit, Unit.class, accessToken);
	}

	/**
	 * 增加批量单位
	 *
	 * @param units 要增加的单位列表
	 * @return 返回新增单位与系统为其分配的unionID的列表
	 */
	public List<UnionIDMapper> addUnits(List<Unit> units) {
		return RestUtils.requestBody(BASE_PATH, HttpMethod.POST, units, new ParameterizedTypeReference<List<UnionIDMapper>>() {
		}, accessToken);
	}

	// ======== 获取单位信息 ========
	/**
	 * 获取当前系统下的单位信息
	 *
	 * @param unitID 查询单位信息
	 * @return 返回单位信息
	 */
	public Unit queryUnitByID(int unitID) {
		return RestUtils.requestForm(BASE_PATH + "/" + unitID, HttpMethod.GET, null, Unit.class, accessToken);
	}

	// ======== 修改单位信息 ========
	/**
	 * 修改单位信息，单位ID为空时不做修改并返回null
	 *
	 * @param unit 需要修改的单位信息，需要包括单位ID
	 * @return 修改后的单位信息
	 */
	public Unit updateUnit(Unit unit) {
		// No request is made when the ID is missing, so a null here can also mean nothing was
		// sent.
		if (unit.getId() == null) {
			return null;
		}
		return RestUtils.requestBody(BASE_PATH + "/" + unit.getId(), HttpMethod.PUT, unit, Unit.class, accessToken);
	}

	// ======== 删除单位 ========
	/**
	 * 根据单位ID，删除单位信息<BR>
	 * 本操作可能成功，也可能失败，无法获得执行结果
	 *
	 * @param unitID 需要删除的单位ID
	 */
	public void deleteUnit(int unitID) {
		// The reply is parsed as Void, so nothing reaches the caller.
		RestUtils.requestForm(BASE_PATH + "/" + unitID, HttpMethod.DELETE, null, Void.class, accessToken);
	}

	/**
	 * 根据单位ID列表，删除单位信息<BR>
	 * 本操作可能成功，也可能失败，可以从返回值中看到执行结果
	 *
	 * @param unitIDs 需要删除的单位ID列表
	 * @return 删除结果
	 */
	public ResultInfo<String> deleteUnit(List<Integer> unitIDs) {
		Map<String, Object> param = new HashMap<>();
		param.put("units", unitIDs);
		return RestUtils.requestBody(BASE_PATH, HttpMethod.DELETE, param, new ParameterizedTypeReference<ResultInfo<String>>() {
		}, accessToken);
	}

	// ======== 查看及添加单位成员 ========
	/**
	 * 根据单位ID，查看单位中的成员
	 *
	 * @param unitID 单位ID
	 * @return 返回单位中的成员列表
	 */
	public List<Member> queryMembers(int unitID) {
		return RestUtils.requestForm(BASE_PATH + "/" + unitID + "/members", HttpMethod.GET, null, new ParameterizedTypeReference<List<Member>>() {
		}, accessToken);
	}

	/**
	 * 根据单位ID，增加单位成员
	 *
	 * @param unitID 单位ID
	 * @param userID 增加的成员ID
	 */
	public void addMember(int unitID, int userID) {
		// One ID is wrapped in a list, so single and batch adds share the same POST.
		List<Integer> userIDs = new ArrayList<Integer>();
		userIDs.add(userID);
		addMember(unitID, userIDs);
	}

	/**
	 * 为指定的单位批量增加员工
	 *
	 * @param unitID  单位ID
	 * @param userIDs 员工列表
	 */
	public void addMember(int unitID, List<Integer> userIDs) {
		RestUtils.requestBody(BASE_PATH + "/" + unitID + "/members", HttpMethod.POST, userIDs, Void.class, accessToken);
	}

	/**
	 * 根据单位ID，删除单位成员
	 *
	 * @param unitID 单位ID
	 * @param userID 删除的成员ID
	 */

	public void deleteMember(int unitID, int userID) {
		RestUtils.requestForm(BASE_PATH + "/" + unitID + "/members/" + userID, HttpMethod.DELETE, null, Void.class, accessToken);
	}

	// ======== 查询和建立单位关系 ========
	/**
	 * 建立单位联系关系
	 *
	 * @param unitID   单位ID
	 * @param relation 关系类型
	 * @param unitIds  建立关系的单位ID列表
	 */
	public void addRelations(int unitID, String relation, List<Integer> unitIds) {
		// For example, relation r and units [2,3] give {"relation":"r","unitIds":[2,3]}.
		Map<String, Object> param = new HashMap<>();
		param.put("relation", relation);
		param.put("unitIds", unitIds);
		RestUtils.requestBody(BASE_PATH + "/" + unitID + "/relations/contact", HttpMethod.POST, param, Void.class, accessToken);
	}

	/**
	 * 获取单位联系关系
	 *
	 * @param unitID 单位ID
	 * @return 返回单位联系关系列表
	 */
	public List<Unit> getUnitRelations(int unitID) {
		// This reads the same contact path that addRelations posts to.
		return RestUtils.requestForm(BASE_PATH + "/" + unitID + "/relations/contact", HttpMethod.GET, null, new ParameterizedTypeReference<List<Unit>>() {
		}, accessToken);
	}

}
