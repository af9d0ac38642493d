/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.solrolio.lvorderreceiver;

public final class Manifest {
    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.solrolio.lvorderreceiver.permission.JPUSH_MESSAGE";
    }
}
