/*
 * Carries one notice as a title, id, message and URL string, each with a getter and setter.
 */
package com.eltevia.bluelink_c.network.model;

public class NoticeInfo extends BaseModel {
    /**
     * Backs getNoticeTitle and setNoticeTitle; the accessors do not use a field named noticeTitle.
     */
    private String noitceTitle;
    private String noticeID;
    private String noticeMessage;
    private String noticeURL;

    public String getNoticeID() {
        return this.noticeID;
    }

    public String getNoticeMessage() {
        return this.noticeMessage;
    }

    public String getNoticeTitle() {
        return this.noitceTitle;
    }

    public String getNoticeURL() {
        return this.noticeURL;
    }

    public void setNoticeID(String noticeID) {
        this.noticeID = noticeID;
    }

    public void setNoticeMessage(String noticeMessage) {
        this.noticeMessage = noticeMessage;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noitceTitle = noticeTitle;
    }

    public void setNoticeURL(String noticeURL) {
        this.noticeURL = noticeURL;
    }
}
