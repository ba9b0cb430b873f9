package com.google.android.gms.internal.measurement;

import java.util.List;

/**
 * A batch of events of one app.
 */
public final class zzef {
    public final String appId;
    public final List<zzex> events;

    public zzef(String appId, List<zzex> events) {
        this.appId = appId;
        this.events = events;
    }
}
