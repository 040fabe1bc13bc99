package com.galleVio;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest. GCM expects this permission to be the package name followed
         * by ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE="com.galleVio.permission.C2D_MESSAGE";
    }
}
