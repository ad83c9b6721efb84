/*
 * Holds a permission name as a compile-time string constant, grouped under a nested class.
 */
package com.lorlanix;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.example.apps_forum.permission.C2D_MESSAGE"; 
    } 
}
