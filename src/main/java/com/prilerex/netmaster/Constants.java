/*
 * Package-wide constants, including the local broadcast action that MService listens on to stop
 * itself.
 */
package com.prilerex.netmaster;

@SuppressWarnings("WeakerAccess")
class Constants {

    static final String BR_KEY_STOP_SERVICE = "STOP_SERVICE";
    static final String TEST_AD_ID = "ca-app-pub-3940256099942544/1033173712";

    static final boolean IS_DEBUGGING_ENABLED = false;
}
