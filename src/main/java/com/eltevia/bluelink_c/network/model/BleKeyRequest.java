/*
 * Models a key request received from another user: an ID, the requester's user info, a date
 * string, a message and a status string. The public isOpen flag is view state that callers toggle
 * directly. makeDummyData builds sample entries.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.ArrayList;
import java.util.List;

public class BleKeyRequest {

    //REQUEST ID
    private String requestId;
    //REQUESTING USER INFO DETAILS
    private KeyShareUserInfo requestUserInfo;

    private String requestDate;
    private String requestMsg;

    /**
     * Stored as free text with no set of allowed values here. It stays null for the items
     * makeDummyData builds.
     */
    private String status;

    /**
     * Defaults to false and is not touched by any method here.
     */
    public boolean isOpen;

    /**
     * Builds six items with IDs "0" through "5". Each has a requester name and ID ending in the
     * loop index, and every item shares the same date and message strings.
     */
    public static List<BleKeyRequest> makeDummyData() {

        List<BleKeyRequest> data = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            BleKeyRequest item = new BleKeyRequest();

            item.setRequestId("" + i);
            KeyShareUserInfo primaryUserInfo = new KeyShareUserInfo();
            primaryUserInfo.setUserName("User Name" + i);
            primaryUserInfo.setUserId("userid" + i);

            // The even indices 0, 2 and 4 get a phone number, and the odd indices leave it unset.
            if (i % 2 == 0) {
                primaryUserInfo.setUserPhoneNum("01000000000");
            }

            item.setRequestUserInfo(primaryUserInfo);


            item.setRequestDate("20190208155129");
            item.setRequestMsg("Hey ma, Do not ignore my request please, i really want to go to picnic, Just in case someone bumps into this like I did: " +
                    "1) I wouldn't use setLines in the first part but use setMaxLines(1) instead. " +
                    "2) The setEllipsize to null is very important in order to make the view expand in older android versions " +
                    "3) getLineCount (from the other answer) isn't very reliable from " +
                    "my experience");


            data.add(item);
        }

        return data;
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

    public KeyShareUserInfo getRequestUserInfo() {
        return requestUserInfo;
    }

    public String getStatus() {
        return status;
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

    public void setRequestUserInfo(KeyShareUserInfo primaryUserInfo) {
        this.requestUserInfo = primaryUserInfo;
    }

    public void setStatus(String data) {
        this.status = data;
    }


}
