/*
 * Declares one public integer constant, _all, set to zero.
 */
package com.bratenix;

public class BR {
  public static final int _all = 0;
}
