/*
 * Declares an empty public class with no fields or methods.
 */
package com.bratenix;

public class DataBindingInfo {

}
