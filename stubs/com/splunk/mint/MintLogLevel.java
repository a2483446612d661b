/*
 * Stand-in for the Splunk MINT SDK's log levels (see Mint.java): each maps to a device log priority.
 */
package com.splunk.mint;

import android.util.Log;

public enum MintLogLevel {
    /**
     * Only Error exists here; the real SDK has more levels.
     */
    Error(Log.ERROR);

    final int priority;

    MintLogLevel(int priority) {
        this.priority = priority;
    }
}
