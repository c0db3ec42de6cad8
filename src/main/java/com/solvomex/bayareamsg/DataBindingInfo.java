/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvomex.bayareamsg;

public class DataBindingInfo {
}
