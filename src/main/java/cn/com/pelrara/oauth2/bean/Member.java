/*
 * One member of a role or unit, as returned by RoleApiProxy.getUser and UnitApiProxy.queryMembers;
 * the tests compare members by userId, and userName and humanName are carried alongside it.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;

/**
 * 角色或单位的成员
 */
public class Member implements Serializable
{
    private static final long serialVersionUID = 806665595580308607L;

    /**
     * 用户Id
     */
    private Integer userId;

    /**
     * 登陆名称
     */
    private String userName;

    /**
     * 人员名称
     */
    private String humanName;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getHumanName()
    {
        return humanName;
    }

    public void setHumanName(String humanName)
    {
        this.humanName = humanName;
    }
}
