/*
 * Exposes the app-scoped C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.weldavel.my_passengers_bus;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.weldavel.my_passengers_bus.permission.C2D_MESSAGE";
    }
}
