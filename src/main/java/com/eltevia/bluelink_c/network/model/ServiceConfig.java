/*
 * Mutable holder for service settings: two packs, add and base, each described by name, start and
 * end strings, plus six int settings. Every accessor stores or returns its field unchanged, with
 * no parsing or range check, so any value set comes back as is. Unset strings read as null and
 * unset ints as 0.
 */
package com.eltevia.bluelink_c.network.model;

public class ServiceConfig extends BaseModel
{
    /**
     * Add-pack name, start and end are kept as raw text; nothing here parses them or checks that
     * start comes before end.
     */
    private String addPackEnd;
    private String addPackName;
    private String addPackStart;
    /**
     * This and the other int settings (autoDTC, ecoCoach, maintenanceAlert, scheduledDTC, svcLang)
     * carry no meaning in this class, and their setters accept any int, negatives included.
     */
    private int alarmNoti;
    private int autoDTC;
    /**
     * Base-pack fields follow the same raw-text rule as the add-pack ones.
     */
    private String basePackEnd;
    private String basePackName;
    private String basePackStart;
    private int ecoCoach;
    private int maintenanceAlert;
    private int scheduledDTC;
    private int svcLang;

    public String getAddPackEnd()
    {
        return addPackEnd;
    }

    public String getAddPackName()
    {
        return addPackName;
    }

    public String getAddPackStart()
    {
        return addPackStart;
    }

    public int getAlarmNoti()
    {
        return alarmNoti;
    }

    public int getAutoDTC()
    {
        return autoDTC;
    }

    public String getBasePackEnd()
    {
        return basePackEnd;
    }

    public String getBasePackName()
    {
        return basePackName;
    }

    public String getBasePackStart()
    {
        return basePackStart;
    }

    public int getEcoCoach()
    {
        return ecoCoach;
    }

    public int getMaintenanceAlert()
    {
        return maintenanceAlert;
    }

    public int getScheduledDTC()
    {
        return scheduledDTC;
    }

    public int getSvcLang()
    {
        return svcLang;
    }

    public void setAddPackEnd(String addPackEnd)
    {
        this.addPackEnd = addPackEnd;
    }

    public void setAddPackName(String addPackName)
    {
        this.addPackName = addPackName;
    }

    public void setAddPackStart(String addPackStart)
    {
        this.addPackStart = addPackStart;
    }

    public void setAlarmNoti(int alarmNoti)
    {
        this.alarmNoti = alarmNoti;
    }

    public void setAutoDTC(int autoDTC)
    {
        this.autoDTC = autoDTC;
    }

    public void setBasePackEnd(String basePackEnd)
    {
        this.basePackEnd = basePackEnd;
    }

    public void setBasePackName(String basePackName)
    {
        this.basePackName = basePackName;
    }

    public void setBasePackStart(String basePackStart)
    {
        this.basePackStart = basePackStart;
    }

    public void setEcoCoach(int ecoCoach)
    {
        this.ecoCoach = ecoCoach;
    }

    public void setMaintenanceAlert(int maintenanceAlert)
    {
        this.maintenanceAlert = maintenanceAlert;
    }

    public void setScheduledDTC(int scheduledDTC)
    {
        this.scheduledDTC = scheduledDTC;
    }

    public void setSvcLang(int svcLang)
    {
        this.svcLang = svcLang;
    }
}
