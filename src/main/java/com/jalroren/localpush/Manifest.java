/*
 * Holds a single string constant naming a message permission, nested under a permission class.
 */
package com.jalroren.localpush;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.braronex.fruitmatch.casual.permission.C2D_MESSAGE";
  }
}
