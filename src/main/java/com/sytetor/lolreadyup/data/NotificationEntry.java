/*
 * Immutable value holder: every field is final and is set once by the constructor.
 */
package com.sytetor.lolreadyup.data;

/**
 * One scheduled notification as NotificationHelper stores it.
 */
public class NotificationEntry {
    public final int id;
    /** Time to show the notification, in epoch milliseconds. */
    public final long when;
    /** Repeat interval in milliseconds. */
    public final long interval;
    public final String message;
    /** Deep link the notification opens. */
    public final String action;
    /** Name of the raw sound resource. */
    public final String sound;
    public final boolean recurring;

    /**
     * Arguments are stored as given, without checks, so null strings are kept as null.
     */
    public NotificationEntry(int id, long when, long interval, String message, String action, String sound, boolean recurring) {
        this.id = id;
        this.when = when;
        this.interval = interval;
        this.message = message;
        this.action = action;
        this.sound = sound;
        this.recurring = recurring;
    }
}
