/*
 * Immutable value pairing a key press's down time with its device id; two presses are equal
 * exactly when both fields match.
 */
package app.epg3;

public final class KeyPress {
    public final long downTime;
    public final int deviceId;

    public KeyPress(long downTime, int deviceId) {
        this.downTime = downTime;
        this.deviceId = deviceId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyPress)) {
            return false;
        }
        KeyPress keyPress = (KeyPress) obj;
        if (this.downTime != keyPress.downTime) {
            return false;
        }
        return this.deviceId == keyPress.deviceId;
    }

    public final int hashCode() {
        // Hash is 31 times the down time's hash plus the device id, consistent with equals; for
        // downTime 5 and deviceId 2 it is 5*31+2 = 157.
        return Integer.hashCode(this.deviceId) + (Long.hashCode(this.downTime) * 31);
    }

    public final String toString() {
        return new StringBuilder("Press(downTime=").append(this.downTime).append(", deviceId=").append(this.deviceId).append(")").toString();
    }
}
