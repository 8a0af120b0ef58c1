/*
 * Serializable record of a user id, the unit id the user is merged into, and the unit ids the user
 * can see; it only stores and returns these values.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;
import java.util.List;

public class UserUnit implements Serializable
{
    private static final long serialVersionUID = 8652878033150767636L;
    /**
     * 用户Id
     */
    private Integer userId;
    
    /**
     * 归并所在组织内码
     */
    private Integer belongUnitId;
    
    /**
     * 该用户能看到的组织内码
     */
    private List<Integer> unitIds;
    
    
    public Integer getUserId()
    {
        return userId;
    }
    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }
    public Integer getBelongUnitId()
    {
        return belongUnitId;
    }
    public void setBelongUnitId(Integer belongUnitId)
    {
        this.belongUnitId = belongUnitId;
    }
    public List<Integer> getUnitIds()
    {
        return unitIds;
    }
    /**
     * Keeps the given list itself, so later changes to that list show through getUnitIds.
     */
    public void setUnitIds(List<Integer> unitIds)
    {
        this.unitIds = unitIds;
    }
}
