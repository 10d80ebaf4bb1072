/*
 * Permission names under this package, kept as constants in the nested permission class so code
 * can refer to them as Manifest.permission.MESSAGE and so on.
 */
package com.gardafen.loodi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE =  "com.gardafen.loodi.permission.C2D_MESSAGE";
	public static final String MESSAGE = "com.gardafen.loodi.push.permission.MESSAGE";
	public static final String MIPUSH_RECEIVE = "com.gardafen.loodi.permission.MIPUSH_RECEIVE";
	public static final String PROCESS_PUSH_MSG = "com.gardafen.loodi.permission.PROCESS_PUSH_MSG";
  }
  }
