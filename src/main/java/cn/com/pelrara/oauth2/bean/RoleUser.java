/*
 * Pairs a role with its user ids, the payload of ROLE_USER_ADD and ROLE_USER_DELETE messages;
 * fastjson omits the null list, so a record with only roleId 2 serialises as [{"roleId":2}].
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 角色与其用户的对应关系
 */
public class RoleUser implements Serializable
{
    private static final long serialVersionUID = 625618570145292169L;

    /**
     * 角色Id
     */
    private Integer roleId;

    /**
     * 该角色下的用户Id
     */
    private List<Integer> userIds;

    public Integer getRoleId()
    {
        return roleId;
    }

    public void setRoleId(Integer roleId)
    {
        this.roleId = roleId;
    }

    public List<Integer> getUserIds()
    {
        return userIds;
    }

    public void setUserIds(List<Integer> userIds)
    {
        this.userIds = userIds;
    }
}
