/*
 * Holds the C2D_MESSAGE permission name as a nested string constant.
 */
package com.melterix.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.melterix.android.permission.C2D_MESSAGE";
    }
}
