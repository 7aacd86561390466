/*
 * Pairs an SpSvcAuth with a phone number string and is the type that SpFATCRequest embeds; values
 * are stored and returned unchanged.
 */
package com.eltevia.bluelink_c.network.model;

public class SpSvcRequest extends BaseModel
{
    private SpSvcAuth authInfo;
    private String phoneNo;

    public SpSvcAuth getAuthInfo()
    {
        return authInfo;
    }

    public String getPhoneNo()
    {
        return phoneNo;
    }

    public void setAuthInfo(SpSvcAuth authInfo)
    {
        this.authInfo = authInfo;
    }

    public void setPhoneNo(String phoneNo)
    {
        this.phoneNo = phoneNo;
    }
}
