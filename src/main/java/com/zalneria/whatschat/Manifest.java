/*
 * Declares the C2D_MESSAGE permission name as a public string constant.
 */
package com.zalneria.whatschat;

public final class Manifest {
    public static final class permission {
      public static final String C2D_MESSAGE="com.zalneria.whatschat.permission.C2D_MESSAGE";
    }
}
