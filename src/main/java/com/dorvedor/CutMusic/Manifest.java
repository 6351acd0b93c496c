/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.dorvedor.CutMusic;

/**
 * Wrapper class that exposes the Manifest attributes we need.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorvedor.CutMusic.permission.C2D_MESSAGE";
    }
}
