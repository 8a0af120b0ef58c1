/*
 * One link from a user to a related user with a relation type, whose id the server assigns. In
 * ApiProxyTest the caller fills only relatedUserId and relationType, passes the owning user's id
 * to addRelation separately, and uses the returned id to remove the link.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;

/**
 * 用户联系关系
 */
public class Relation implements Serializable
{
    private static final long serialVersionUID = 615112249510327238L;

    /**
     * 联系关系Id
     */
    private Integer id;

    /**
     * 用户Id
     */
    private Integer userId;

    /**
     * 联系人的用户Id
     */
    private Integer relatedUserId;

    /**
     * 关系类型
     */
    private String relationType;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getRelatedUserId()
    {
        return relatedUserId;
    }

    public void setRelatedUserId(Integer relatedUserId)
    {
        this.relatedUserId = relatedUserId;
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
