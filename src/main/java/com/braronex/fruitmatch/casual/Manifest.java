/*
 * Exposes one package-prefixed permission name as a compile-time string constant.
 */
package com.braronex.fruitmatch.casual;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE =
                "com.braronex.fruitmatch.casual.permission.C2D_MESSAGE";
    }
}
