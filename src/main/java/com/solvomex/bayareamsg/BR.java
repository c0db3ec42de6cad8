/*
 * Declares one integer constant, _all, fixed at zero, for other code to reference.
 */
package com.solvomex.bayareamsg;

public class BR {
    public static final int _all = 0;
}
