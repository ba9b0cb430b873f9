/*
 * Parcelable record of one scan finding, sent between components as path, name, app flag,
 * detection, type and record id.
 */
package com.telteno.ufo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An infection found by a scan.
 */
public final class Infection implements Parcelable {
    public String path;
    // the package name of an app, or the name of the threat kind
    public String name;
    public boolean isApp;
    // the detection (threat) name
    public String detection;
    // 1 malware, 2 potentially unwanted
    public int type;
    // the id of its stored record
    public long classification;

    public Infection(String path, String name, boolean isApp) {
        this.path = path;
        this.name = name;
        this.isApp = isApp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(name);
        // The flag goes into the parcel as 1 or 0 and reads back as true for any non-zero value.
        out.writeInt(isApp ? 1 : 0);
        out.writeString(detection);
        out.writeInt(type);
        out.writeLong(classification);
    }

    public static final Creator<Infection> CREATOR = new Creator<Infection>() {
        @Override
        public Infection createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads keep the order
            // writeToParcel used; the field reads after them must keep that order too.
            Infection infection = new Infection(in.readString(), in.readString(), in.readInt() != 0);
            infection.detection = in.readString();
            infection.type = in.readInt();
            infection.classification = in.readLong();
            return infection;
        }

        @Override
        public Infection[] newArray(int size) {
            return new Infection[size];
        }
    };
}
