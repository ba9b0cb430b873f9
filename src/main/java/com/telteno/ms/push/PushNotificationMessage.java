/*
 * Parcelable holder of a push message's fields, written to and read from a parcel as five strings.
 */
package com.telteno.ms.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message: its type, link, campaign, title and body.
 */
public class PushNotificationMessage implements Parcelable {
    public String type;
    public String url;
    public String campaignId;
    public String title;
    public String body;

    public PushNotificationMessage() {
    }

    /**
     * Must read the strings in the order writeToParcel writes them: type, url, campaign id, title,
     * body; swapping two would put values in the wrong fields.
     */
    protected PushNotificationMessage(Parcel in) {
        type = in.readString();
        url = in.readString();
        campaignId = in.readString();
        title = in.readString();
        body = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any null field is written as a null string and reads back as null.
        out.writeString(type);
        out.writeString(url);
        out.writeString(campaignId);
        out.writeString(title);
        out.writeString(body);
    }

    /**
     * Parcel readers find this creator through the static CREATOR field to rebuild single messages
     * and arrays.
     */
    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel in) {
            return new PushNotificationMessage(in);
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
