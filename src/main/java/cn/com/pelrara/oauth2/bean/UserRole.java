/*
 * Pairs a user with role ids for USER_ROLE_ADD and USER_ROLE_DELETE messages; fastjson writes keys
 * in name order, so userId 1 with role 2 prints as [{"roleIds":[2],"userId":1}].
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户与其角色的对应关系
 */
public class UserRole implements Serializable
{
    private static final long serialVersionUID = 676122560299570175L;

    /**
     * 用户Id
     */
    private Integer userId;

    /**
     * 该用户的角色Id
     */
    private List<Integer> roleIds;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public List<Integer> getRoleIds()
    {
        return roleIds;
    }

    public void setRoleIds(List<Integer> roleIds)
    {
        this.roleIds = roleIds;
    }
}
