/*
 * Has no setters and no constructor, so its notice and update info can be filled only through
 * reflection, such as a JSON mapper.
 */
package com.eltevia.bluelink_c.network.model;

public class CCSPLoginResponse {
    private NoticeInfo noticeInfo;
    private UpdateInfo updateInfo;

    public NoticeInfo getNoticeInfo() {
        return this.noticeInfo;
    }

    public UpdateInfo getUpdateInfo() {
        return this.updateInfo;
    }
}
