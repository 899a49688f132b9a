/*
 * Holds one chat message's text, time string, optional picture path, read status and type. It is
 * Serializable so it can be passed in intent extras.
 */
package com.zalneria.whatschat;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Message struct
 */
class Msg implements Serializable {

    private String message, time, picture;

    /**
     * Defaults to 0, which the chat list shows as a single gray tick.
     */
    private int readStatus = 0;
    private int type = 0;

    /**
     * The default time is the current hour and minute in 24-hour "HH:mm", zero-padded.
     */
    Msg() {
        Calendar cal = Calendar.getInstance();
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        // E.g. 9:05 gives "09:05" and 14:30 gives "14:30".
        time = ((hr < 10) ? "0"+hr : ""+hr) + ":" + ((min < 10) ? "0"+min : ""+min);
    }

    /**
     * Leaves picture null and read status 0; the time string is kept as given rather than read
     * from the clock.
     */
    public Msg(String message, String time, int type) {
        this.message = message;
        this.time = time;
        this.type = type;
    }

    String getMessage() {
        return message;
    }

    String getTime() {
        return time;
    }

    int getType() {
        return type;
    }

    int getReadStatus() {
        return readStatus;
    }

    String getPicture() {
        return picture;
    }

    void setMessage(String message) {
        this.message = message;
    }

    void setTime(String time) {
        this.time = time;
    }

    void setType(int type) {
        this.type = type;
    }

    void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    void setPicture(String picture) {
        this.picture = picture;
    }
}
