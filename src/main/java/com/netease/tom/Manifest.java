/*
 * Permission name constants for the com.netease.tom package, held as plain strings in the nested
 * permission class for code that needs them.
 */
package com.netease.tom;

public final class Manifest {
  public static final class permission {
    public static final String PUSH_PROVIDER = "com.netease.tom.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.netease.tom.permission.PUSH_WRITE_PROVIDER";
    public static final String PROCESS_PUSH_MSG = "com.netease.tom.permission.PROCESS_PUSH_MSG";
    public static final String MIPUSH_RECEIVE = "com.netease.tom.permission.MIPUSH_RECEIVE";

    public static final String C2D_MESSAGE = "com.netease.tom.permission.C2D_MESSAGE";
    public static final String ngpush = "com.netease.tom.permission.ngpush";
    /**
     * Unlike the other names, this one has push before .permission.
     */
    public static final String MESSAGE = "com.netease.tom.push.permission.MESSAGE";

  }
}
