/*
 * An organisation unit in a tree linked by parentId. In ApiProxyTest, queryUnits(true) lists a
 * unit without a parent but not its child, and addUnits accepts a caller-chosen id such as -1 that
 * the server maps to a real one.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;

/**
 * 单位
 */
public class Unit implements Serializable
{
    private static final long serialVersionUID = 728108060547554827L;

    /**
     * 单位Id
     */
    private Integer id;

    /**
     * 单位名称
     */
    private String name;

    /**
     * 上级单位Id，最上级单位为空
     */
    private Integer parentId;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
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

    public Integer getParentId()
    {
        return parentId;
    }

    public void setParentId(Integer parentId)
    {
        this.parentId = parentId;
    }
}
