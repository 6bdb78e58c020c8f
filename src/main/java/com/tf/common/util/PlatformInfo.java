/*
 * Answers platform questions from system properties; the mnemonic check reads os.name and answers
 * false when it is unset.
 */
package com.tf.common.util;

/**
 * Facts about the platform the application runs on.
 */
public class PlatformInfo {
    /** Whether labels are shown without mnemonics such as "(C)": so on Mac OS. */
    public static boolean isMnemonicHidden() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
}
