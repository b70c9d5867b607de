/*
 * Holds the C2D_MESSAGE permission name as a constant for this package.
 */
package com.dorvovio.larvaheroessocial.fb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorvovio.larvaheroessocial.fb.permission.C2D_MESSAGE";
    }
}
