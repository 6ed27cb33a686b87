/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.sollalin.churchhandbook;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.sollalin.churchhandbook.permission.C2D_MESSAGE";
    }
}
