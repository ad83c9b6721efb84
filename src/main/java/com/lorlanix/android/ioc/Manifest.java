package com.lorlanix.android.ioc;

public final class Manifest { 
    public static final class permission { 
        /**
         * Holds the same permission string as com.lorlanix.Manifest.permission.
         */
        public static final String C2D_MESSAGE="com.example.apps_forum.permission.C2D_MESSAGE"; 
    } 
}
