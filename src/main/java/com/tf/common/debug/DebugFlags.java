package com.tf.common.debug;

/**
 * Global debug switches, off unless the system properties of the same names are "true".
 */
public class DebugFlags {
    /** Print stack traces and sort dumps. */
    public static boolean DEBUG = Boolean.getBoolean("com.tf.debug");
    /** Print sheet hide and unhide traces. */
    public static boolean ENABLED = Boolean.getBoolean("com.tf.debug.enabled");
}
