/*
 * A contact of the current user: the related user's id, human name, mobile number and relation
 * type, filled from server responses.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;

/**
 * 联系人
 */
public class Contact implements Serializable
{
    private static final long serialVersionUID = 676555569479350601L;

    /**
     * 联系人的用户Id
     */
    private Integer userId;

    /**
     * 人员名称
     */
    private String humanName;

    /**
     * 手机号
     */
    private String telMobile;

    /**
     * 关系类型
     */
    private String relationType;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * ApiProxyTest reads this from UserApiProxy.getSelfUserContacts after adding a relation, and
     * gets the related user's name, not the name of the user asking.
     */
    public String getHumanName()
    {
        return humanName;
    }

    public void setHumanName(String humanName)
    {
        this.humanName = humanName;
    }

    public String getTelMobile()
    {
        return telMobile;
    }

    public void setTelMobile(String telMobile)
    {
        this.telMobile = telMobile;
    }

    public String getRelationType()
    {
        return relationType;
    }

    public void setRelationType(String relationType)
    {
        this.relationType = relationType;
    }
}
