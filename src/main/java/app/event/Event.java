/*
 * An event carries a type, an action, an optional payload, a settable tag and a string-keyed map
 * of extra values. Equality and hash code use only eventType and action, so two events that differ
 * in payload, tag or values compare equal.
 */
package app.event;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class Event implements AppEvent {
    public final Object getValue(String key) {
        return this.values.get(key);
    }

    public final String getAction() {
        return this.action;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void putValue(String key, Object data) {
        this.values.put(key, data);
    }

    public final void putInt(String key, int data) {
        this.values.put(key, data);
    }


    /**
     * Returns -1 both for a missing key and for a value that is not an Integer, so a caller cannot
     * tell a stored -1 from absence.
     */
    public final int getInt(String key) {
        Object val = this.values.get(key);
        if((val != null)) {
            if(val instanceof Integer) {
                return ((Integer)val).intValue();
            }
        }

        return -1;
    }

    /**
     * Only a boxed Long matches: a value stored with putInt is an Integer, so getLong returns -1L
     * for it.
     */
    public final long getLong(String key) {
        Object val = this.values.get(key);
        if((val != null)) {
            if(val instanceof Long) {
                return ((Long)val).longValue();
            }
        }

        return -1L;

    }

    public final Object getPayload() {
        return this.payload;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        else if (other instanceof Event) {
            Event that = (Event)other;
            if (Intrinsics.areEqual(this.eventType, that.eventType) && Intrinsics.areEqual(this.action, that.action)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Computes 31 * hash(eventType) + hash(action), with null counting as 0, matching the fields
     * that equals compares.
     */
    public int hashCode() {
        String field = this.eventType;
        int result = field != null ? field.hashCode() : 0;
        result = 31 * result;
        field = this.action;
        result += field != null ? field.hashCode() : 0;
        return result;
    }

    public String toString() {
        return "Event(eventType=" + this.eventType + ", action=" + this.action + ")";
    }

    public final String getEventType() {
        return this.eventType;
    }

    /**
     * Delegates to the two-argument constructor so that values gets its map, then sets payload;
     * the repeated eventType and action assignments store the same values again.
     */
    public Event(String eventType,String action, Object data) {
        this(eventType, action);
        this.eventType = eventType;
        this.action = action;
        this.payload = data;
    }

    public Event(String eventType,String action) {
        super();
        this.eventType = eventType;
        this.action = action;
        this.values = new HashMap();
    }

    private String eventType;
    private String action;
    private String tag;

    private Object payload;

    private HashMap<String,Object> values;
}
