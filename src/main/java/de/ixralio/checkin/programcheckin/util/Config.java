/*
 * Holds one shared string constant, named as the app's log tag.
 */
package de.ixralio.checkin.programcheckin.util;

public class Config {
    public static final String LOG_TAG = "ProgramCheckin";
}
