/*
 * Holds one extra attribute as three strings: a code, a name to display and its value. User keeps
 * a list of these as its extended info. The class only stores and returns the values, with no
 * checks, and is Serializable, as User is.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;

public class ExtendInfo implements Serializable
{
    private static final long serialVersionUID = 108923491151122353L;
    /**
     * 扩展属性编码。
     */
    private String columnCode;
    /**
     * 扩展属性展示名称。
     */
    private String displayName;
    /**
     * 对应的内容。
     */
    private String columnValue;
    
    

    public ExtendInfo()
    {
        super();
    }

    
    
    
    /**
     * Sets all three fields at once and keeps nulls as given.
     */
    public ExtendInfo(String columnCode, String displayName, String columnValue)
    {
        super();
        this.columnCode = columnCode;
        this.displayName = displayName;
        this.columnValue = columnValue;
    }




    public String getColumnCode()
    {
        return columnCode;
    }




    public void setColumnCode(String columnCode)
    {
        this.columnCode = columnCode;
    }




    public String getDisplayName()
    {
        return displayName;
    }




    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }




    public String getColumnValue()
    {
        return columnValue;
    }




    public void setColumnValue(String columnValue)
    {
        this.columnValue = columnValue;
    }


}
