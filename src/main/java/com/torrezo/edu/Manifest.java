/*
 * Holds the name of the app's custom push-message permission as a constant.
 */
package com.torrezo.edu;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.torrezo.edu.permission.JPUSH_MESSAGE";
    }
}
