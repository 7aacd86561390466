/*
 * Groups the results of a login into car, notice, result, TMU and update parts behind getters and
 * setters. It also exposes a public expiryInfo string. toString renders all five parts for
 * logging.
 */
package com.eltevia.bluelink_c.network.model;

public class LoginResponse extends BaseModel {
    private CarInfo carInfo;
    private NoticeInfo noticeInfo;
    private ResultInfo resultInfo;
    private TmuInfo tmuInfo;
    private UpdateInfo updateInfo;
    /**
     * Public, with no accessor, and not included in toString.
     */
    public String expiryInfo;

    public CarInfo getCarInfo() {
        return this.carInfo;
    }

    public NoticeInfo getNoticeInfo() {
        return this.noticeInfo;
    }

    public ResultInfo getResultInfo() {
        return this.resultInfo;
    }

    public TmuInfo getTmuInfo() {
        return this.tmuInfo;
    }

    public UpdateInfo getUpdateInfo() {
        return this.updateInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    public void setTmuInfo(TmuInfo tmuInfo) {
        this.tmuInfo = tmuInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    public String toString() {
        // Prints the parts in a fixed order (car, TMU, result, update, notice), one per line and
        // each wrapped in brackets. A part that is null prints as "null". The TMU part is labelled
        // tmuInfo_CCS. The 512 only sets the buffer's starting capacity; it does not limit the
        // output length.
        return new StringBuffer(512).append("\n").append("carInfo[").append(this.carInfo).append("]").append(", \n").append("tmuInfo_CCS[").append(this.tmuInfo).append("]").append(", \n").append("resultInfo[").append(this.resultInfo).append("]").append(", \n").append("updateInfo[").append(this.updateInfo).append("]").append(", \n").append("noticeInfo[").append(this.noticeInfo).append("]").append("\n").toString();
    }
}
