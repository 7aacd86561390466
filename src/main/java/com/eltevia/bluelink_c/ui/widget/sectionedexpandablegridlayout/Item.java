/*
 * Abstract model of one key slot in the sectioned grid. The adapter casts each list entry that is
 * not a Section to this type and reads its key, account, status and contact fields while binding.
 */
package com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout;

public abstract class Item {

    public abstract Section getSection();

    public abstract String getName();

    public abstract boolean isKey();

    public abstract String getKeyName1();

    public abstract String getKeyName2();

    public abstract String getAccountType();

    public abstract int getId();

    public abstract String getVin();

    public abstract String getUserIdEmail();

    public abstract int getStatus();

    public abstract int getStatusType();

    public abstract String getUserPhone();


}
