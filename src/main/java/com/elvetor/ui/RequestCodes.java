/*
 * Fixed integer request codes, kept distinct so each use, such as the two day/night alarms in
 * DayNightManager, gets its own code.
 */
package com.elvetor.ui;

public class RequestCodes {

    public static final int REGISTRATION = 100;
    public static final int LOG_IN = 101;
    public static final int GET_PHOTO = 102;
    public static final int PROFILE = 104;
    public static final int SETTINGS = 105;
    public static final int EVENT_DETAILS = 106;
    public static final int DAY_TO_NIGHT_CHANGE = 107;
    public static final int NIGHT_TO_DAY_CHANGE = 108;
}
