/*
 * Carries an update prompt: the message text, whether updating is mandatory, and a list of
 * per-store download entries.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.ArrayList;

//업데이트 정보 클래스
public class UpdateInfo extends BaseModel {

    private String updateMessage;//업데이트 메시지
    private boolean obligation;//강제 업데이트 여부
    private ArrayList<AppStoreInfo> updateURL; //앱스토어별 다운로드경로

    public String getUpdateMessage() {
        return updateMessage;
    }

    public ArrayList<AppStoreInfo> getUpdateURL() {
        return updateURL;
    }

    public boolean isObligation() {
        return obligation;
    }

    public void setObligation(boolean obligation) {
        this.obligation = obligation;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setUpdateURL(ArrayList<AppStoreInfo> updateURL) {
        // The list is kept by reference, so later changes the caller makes to it show through
        // getUpdateURL.
        this.updateURL = updateURL;
    }
}
