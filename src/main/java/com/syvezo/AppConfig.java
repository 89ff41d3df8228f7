/*
 * Compile-time flags; REGIST_VERIFY is false whatever value DEBUG holds.
 */
package com.syvezo;

public class AppConfig {
	public static final boolean DEBUG = false;
	public static final boolean REGIST_VERIFY = DEBUG ? false : false;
	public static final boolean SPECIAL = true;
	public static final boolean DISPLAY_BUSID = false;
}
