/*
 * Holds a plug type and target level, both set through the only constructor, plus an optional
 * DrvDistance.
 */
package com.eltevia.bluelink_c.network.model;

public class TargetSOC extends BaseModel
{
    private DrvDistance dte;
    private int plugType;
    private int targetSOClevel;

    /**
     * No no-argument constructor exists, so every instance needs both ints; dte stays null until
     * setDte is called.
     */
    public TargetSOC(int plugType, int targetSOClevel)
    {
        this.plugType = plugType;
        this.targetSOClevel = targetSOClevel;
    }

    public DrvDistance getDte()
    {
        return dte;
    }

    public int getPlugType()
    {
        return plugType;
    }

    public int getTargetSOClevel()
    {
        return targetSOClevel;
    }

    public void setDte(DrvDistance dte)
    {
        this.dte = dte;
    }

    public void setPlugType(int plugType)
    {
        this.plugType = plugType;
    }

    public void setTargetSOClevel(int targetSOClevel)
    {
        this.targetSOClevel = targetSOClevel;
    }
}
