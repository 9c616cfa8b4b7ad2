// Stand-in for the host map application (not its code): a point in time in milliseconds since the epoch.
package com.galdetix.coremap.maps.time;

import java.time.Instant;

public class CoordinatedTime {
    private final long milliseconds;

    public CoordinatedTime() {
        this(System.currentTimeMillis());
    }

    public CoordinatedTime(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CoordinatedTime && ((CoordinatedTime) other).milliseconds == milliseconds;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(milliseconds);
    }

    @Override
    public String toString() {
        return Instant.ofEpochMilli(milliseconds).toString();
    }
}
