/*
 * Models a key request the current user sent to a vehicle owner: an ID, the owner's user info, a
 * request date string and a message. The public isOpen flag is screen state that callers read and
 * write directly. makeDummyData produces sample entries for testing or display.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.ArrayList;
import java.util.List;

public class BleKeyMyRequest {

    //REQUEST ID
    private String requestId;
    //OWNER USER INFO DETAILS
    private KeyShareUserInfo ownerUserInfo;

    /**
     * The date is kept as plain text and is never parsed here.
     */
    private String requestDate;
    private String requestMsg;

    /**
     * Defaults to false. makeDummyData never sets it.
     */
    public boolean isOpen;

    /**
     * Returns six new items with IDs "0" through "5". Each item gets the same fixed date and long
     * message, and its own owner name and ID carrying the loop index as a suffix.
     */
    public static List<BleKeyMyRequest> makeDummyData() {

        List<BleKeyMyRequest> data = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            BleKeyMyRequest item = new BleKeyMyRequest();

            item.setRequestId("" + i);
            KeyShareUserInfo primaryUserInfo = new KeyShareUserInfo();
            primaryUserInfo.setUserName("Owner Name" + i);
            primaryUserInfo.setUserId("Owner id" + i);
            // Only items 0, 2 and 4 get a phone number. For items 1, 3 and 5 the owner's phone
            // number stays unset, which lets a display handle a missing number.
            if (i % 2 == 0) {
                primaryUserInfo.setUserPhoneNum("01000000000");
            }
            item.setOwnerUserInfo(primaryUserInfo);


            item.setRequestDate("20190208155130");
            item.setRequestMsg("Hey ma, Do not ignore my request please, i really want to go to picnic, Just in case someone bumps into this like I did: " +
                    "1) I wouldn't use setLines in the first part but use setMaxLines(1) instead. " +
                    "2) The setEllipsize to null is very important in order to make the view expand in older android versions " +
                    "3) getLineCount (from the other answer) isn't very reliable from " +
                    "my experience");

            data.add(item);
        }

        return data;
    }

    public KeyShareUserInfo getOwnerUserInfo() {
        return ownerUserInfo;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public void setOwnerUserInfo(
            KeyShareUserInfo primaryUserInfo) {
        this.ownerUserInfo = primaryUserInfo;
    }

    public void setRequestDate(String data) {
        this.requestDate = data;
    }

    public void setRequestId(String data) {
        this.requestId = data;
    }

    public void setRequestMsg(String data) {
        this.requestMsg = data;
    }


}
