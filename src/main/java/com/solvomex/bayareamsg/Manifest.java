/*
 * Exposes one permission name string as a constant inside a nested permission class.
 */
package com.solvomex.bayareamsg;

public final class Manifest {
    public static final class permission {
        public static final String bridge = "com.touchtv.nanshan.andpermission.bridge";
    }
}
