package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the Vitamio player engine's loader (a native video engine that can't be had): the
 * stand-in player needs no native libraries, so it is always ready.
 */
public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
