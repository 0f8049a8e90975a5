/*
 * Holds this package's custom permission name as a compile-time string constant.
 */
package com.nornelix.fateSbyx.uc;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.nornelix.fateSbyx.uc.permission.JPUSH_MESSAGE";
    }
}
