/*
 * A function right belonging to one resource. ApiProxyTest sets only name before
 * ResouceApiProxy.addSysRights; the server fills id and resourceId, which reads back equal to the
 * resource it was added under.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;

/**
 * 功能项
 */
public class SysRight implements Serializable
{
    private static final long serialVersionUID = 808521423969345220L;

    /**
     * 功能项Id
     */
    private Integer id;

    /**
     * 功能项名称
     */
    private String name;

    /**
     * 所属资源Id
     */
    private Integer resourceId;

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

    public Integer getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(Integer resourceId)
    {
        this.resourceId = resourceId;
    }
}
