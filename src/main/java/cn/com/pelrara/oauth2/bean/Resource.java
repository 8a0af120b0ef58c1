/*
 * A named resource as returned by ResouceApiProxy.search and queryByID; its id is the key under
 * which SysRight entries are added and queried.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;

/**
 * 资源
 */
public class Resource implements Serializable
{
    private static final long serialVersionUID = 201048597124278849L;

    /**
     * 资源Id
     */
    private Integer id;

    /**
     * 资源名称
     */
    private String name;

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
}
