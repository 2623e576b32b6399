package com.torreto.torreto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from a permission declared in the app manifest. Change it there, not here.
         */
        public static final String torreto="getui.permission.GetuiService.com.torreto.torreto";
    }
}
