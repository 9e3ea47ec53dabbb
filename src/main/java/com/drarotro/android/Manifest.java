/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant string.
 */
package com.drarotro.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.drarotro.android.permission.C2D_MESSAGE";
    }
}
