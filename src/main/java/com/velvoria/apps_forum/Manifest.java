/*
 * Declares the app's C2D_MESSAGE permission name as a nested string constant.
 */
package com.velvoria.apps_forum;

public final class Manifest {
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.velvoria.apps_forum.permission.C2D_MESSAGE";
	}
}
