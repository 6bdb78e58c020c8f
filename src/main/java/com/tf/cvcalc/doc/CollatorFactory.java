/*
 * Shares one instance that holds the installed change notifier, and one lazily built sort
 * collator. ColumnInfoList looks the notifier up each time it fires, so installing or removing it
 * takes effect on the next event.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.util.SortCollator;

/**
 * The shared source of the sort collator and of the change notifier the application installs.
 */
public class CollatorFactory {
    private static final CollatorFactory INSTANCE = new CollatorFactory();

    /**
     * The field lives on the single INSTANCE, so one notifier serves every caller in the process.
     */
    private ChangeNotifier notifier;

    public static CollatorFactory getInstance() {
        return INSTANCE;
    }

    /** The installed change notifier, or null. */
    public ChangeNotifier getNotifier() {
        return notifier;
    }

    /** Installs the change notifier (null removes it). */
    public void setNotifier(ChangeNotifier notifier) {
        this.notifier = notifier;
    }

    private static SortCollator collator;

    /** The shared sort collator, for the default locale. */
    public static synchronized SortCollator getCollator() {
        // Built on the first call using the default locale at that moment. Because the method is
        // static synchronized, concurrent first callers all get the same collator.
        if (collator == null)
            collator = new SortCollator(java.text.Collator.getInstance());
        return collator;
    }
}
