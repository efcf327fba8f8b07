/*
 * Names the app's C2D_MESSAGE permission string as a constant.
 */
package com.quanovex.mafia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quanovex.mafia.permission.C2D_MESSAGE";
    }
}
