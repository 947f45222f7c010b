/*
 * Gson-mapped details of one meeting log entry: its meeting id, a numeric log key, and start and
 * end dates. Each is bound to a snake_case JSON key and exposed through a getter and setter.
 */
package com.talladex.mshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MeetingDetails {

    /**
     * Dates are kept as raw JSON strings; no format is parsed or checked, and a missing key leaves
     * null.
     */
    @SerializedName("end_date")
    @Expose
    private String endDate;
    @SerializedName("meeting_log_pkey")
    @Expose
    private Integer meetingLogPkey;
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("meeting_id")
    @Expose
    private String meetingId;

    public Integer getMeetingLogPkey() {
        return meetingLogPkey;
    }

    public void setMeetingLogPkey(Integer meetingLogPkey) {
        this.meetingLogPkey = meetingLogPkey;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

}
