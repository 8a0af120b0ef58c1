/*
 * Serializable user record holding a login name, display name, password, mobile number,
 * description and gender id, plus lists of extended attributes, units and roles. Besides getters
 * and setters, getUnitIDs derives the list of unit ids from the units. The three-argument
 * constructor fills a new user from a name, password and mobile number.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class User implements Serializable
{
    private static final long serialVersionUID = -4006816760975333682L;
    
    /**
     * 主键Id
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
    
    /**
     * 人员扩展信息。
     */
    private List<ExtendInfo> extInfos;
    
    /**
     * 手机号
     */
    private String telMobile;
    
    /**
     * 所属组织。
     */
    private List<Unit> units;
    /**
     * 分配给用户的角色
     */
    private List<Role> roles;

    /**
     * 密码
     */
    private String password;
    
    private String desc;
    /**
     * 用户的性别
     */
    private Integer genderID;
    
    
    /**
     * Leaves every field null for the setters to fill.
     */
    public User(){}
    
    /**
     * Uses humanName as both the display name and the login name; userId, the lists and the other
     * fields stay null.
     */
    public User(String humanName, String password, String telMobile)
    {
        super();
        this.humanName = humanName;
        this.userName = humanName;
        this.password = password;
        this.telMobile = telMobile;
    }







    public Integer getUserId()
    {
        return userId;
    }







    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }







    /**
     * Returns the stored list itself, so changes made through it affect this user.
     */
    public List<ExtendInfo> getExtInfos()
    {
        return extInfos;
    }
    
    /**
     * 人工审核通过。
     * 
     * @param registration 注册信息
     * @return Registration 审核信息
     */
    public Registration permit(Registration registration){
        
        return registration;
    }
    
    /**
     * 人工审核拒绝。
     * 
     * @param registration 注册信息
     * @param remark 拒绝原因
     * @return Registration 审核信息
     */
    public Registration deny(Registration registration, String remark){
        
        return registration;
    }
    
    /**
     * 获取人员名称。
     *
     * @return String 人员名称
     */
    public String getHumanName()
    {
        return humanName;
    }
    
    /**
     * 设置人员名称。
     *
     * @param humanName 人员名称
     */
    public void setHumanName(String humanName)
    {
        this.humanName = humanName;
    }
    
    /**
     * 获取用户名称。
     *
     * @return String 用户名称
     */
    public String getUserName()
    {
        return userName;
    }
    
    /**
     * 设置用户名称。
     *
     * @param userName 用户名称
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    
    
    /**
     * 设置扩展属性信息
     * 
     * @param extInfos 扩展属性信息
     */
    public void setExtInfos(List<ExtendInfo> extInfos)
    {
        this.extInfos = extInfos;
    }
    
    /**
     * 密码
     * @return
     */
    public String getPassword()
    {
        return password;
    }
    
    /**
     * 密码
     * @param password
     */
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    /**
     * 手机号
     * @return
     */
    public String getTelMobile()
    {
        return telMobile;
    }
    
    /**
     * 手机号
     * @param telMobile
     */
    public void setTelMobile(String telMobile)
    {
        this.telMobile = telMobile;
    }
    
    public List<Unit> getUnits()
    {
        return units;
    }

    /**
     * Stores the given list itself, and getUnitIDs reads from it on every call.
     */
    public void setUnits(List<Unit> units)
    {
        this.units = units;
    }
    public List<Role> getRoles()
    {
        return roles;
    }
    public void setRoles(List<Role> roles)
    {
        this.roles = roles;
    }

    /**
     * Returns null, not an empty list, when units is null or empty. Otherwise it returns a new
     * list of each unit's id in the order of units, so units with ids 3 and 7 give [3, 7]. The
     * list is built on each call, so changing it does not touch units.
     */
    public List<Integer> getUnitIDs()
    {
        if(CollectionUtils.isEmpty(units))
            return null;
        List<Integer> ids=new ArrayList<Integer>();
        for (Unit unit : units)
        {
            ids.add(unit.getId());
        }
        return ids;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public Integer getGenderID()
    {
        return genderID;
    }

    public void setGenderID(Integer genderID)
    {
        this.genderID = genderID;
    }
    
    
    
}
