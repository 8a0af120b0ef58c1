/*
 * Holds a pair of integer ids, id and unionID, with plain getters and setters and no logic linking
 * the two.
 */
package cn.com.pelrara.oauth2.bean;

/**
 * @ClassName:cn.com.pelrara.oauth2.bean.UnionIDMapper
 * @Description:union id 对应表
 */ 
public class UnionIDMapper
{
    private Integer id ;
    private Integer unionID;
    public Integer getId()
    {
        return id;
    }
    public void setId(Integer id)
    {
        this.id = id;
    }
    public Integer getUnionID()
    {
        return unionID;
    }
    public void setUnionID(Integer unionID)
    {
        this.unionID = unionID;
    }
    
    
}
