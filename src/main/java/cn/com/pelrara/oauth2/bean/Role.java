/*
 * A role owned by a unit. Its id is a Long while RoleUser, UserRole and the role-list API calls
 * take Integer ids, so callers convert with intValue().
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;

/**
 * 角色
 */
public class Role implements Serializable
{
    private static final long serialVersionUID = 766809984852383037L;

    /**
     * 角色Id
     */
    private Long id;

    /**
     * 角色名称
     */
    private String name;

    /**
     * 所属单位Id
     */
    private Integer belongedUnitId;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getBelongedUnitId()
    {
        return belongedUnitId;
    }

    public void setBelongedUnitId(Integer belongedUnitId)
    {
        this.belongedUnitId = belongedUnitId;
    }
}
