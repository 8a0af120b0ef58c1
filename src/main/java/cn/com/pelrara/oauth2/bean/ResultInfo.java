/*
 * Wraps the outcome of a batch call. The tests read getSuccess after deletes and link changes; it
 * is false, for example, when a role to delete is already gone.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;

/**
 * 批量操作及口令校验的执行结果
 */
public class ResultInfo<T> implements Serializable
{
    private static final long serialVersionUID = 2918736451093265510L;

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 结果内容
     */
    private T data;

    public boolean getSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public T getData()
    {
        return data;
    }

    public void setData(T data)
    {
        this.data = data;
    }
}
