package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;

/**
 * 用户注册信息。
 * 
 */
public class Registration implements Serializable
{
    /**
     * Keep this fixed so stored instances still deserialize. Serializing a Registration also
     * writes its User, including the password field.
     */
    private static final long serialVersionUID = -5724123152756903907L;

    /**
     * 邀请码。
     */
    private String inviteCode;

    /**
     * 用户。
     */
    private User user;

    /**
     * 获得邀请码。
     * 
     * @return String
     */
    public String getInviteCode()
    {
        return inviteCode;
    }

    /**
     * 获得用户。
     * 
     * @return User
     */
    public User getUser()
    {
        return user;
    }

    /**
     * 设置邀请码。
     * 
     * @param inviteCode 邀请码
     */
    public void setInviteCode(String inviteCode)
    {
        this.inviteCode = inviteCode;
    }

    /**
     * 设置用户。
     * 
     * @param user 用户
     */
    public void setUser(User user)
    {
        this.user = user;
    }
}
