package com.tf.calc.doc;

import com.tf.cvcalc.doc.mc;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The class has utility methods to load the string resources from the resource bundle.
 */
public class ResourceStrings {
    private static com.tf.common.util.Resources resources;
    private static String[] categoryNames;
    private static String[] userListItems;
    private static String[] findReplaceLabels;
    private static String[] headerFooterLabels;
    private static String[] horizontalAlignLabels;
    private static String[] verticalAlignLabels;
    private static String[] alternativeItemLabels;
    /**
     * This caches the loaded class so that it is looked up only once.
     */
    static Class mcClass;

    static {
        // The bundle is loaded when the class is initialized, using the class loader of mc. If mc
        // cannot be found, NoClassDefFoundError escapes this block and the class cannot be used.
        init((mcClass == null ? (mcClass = loadClass(
                "com.tf.cvcalc.doc.mc")) : mcClass).getClassLoader());
    }

    /**
     * Returns the value of the resource={@code key}.
     *
     * @param key the key of resource.
     *
     * @return the value of resource.
     */
    public static String lookup(String key) {
        // Any exception from the bundle, such as a missing key, falls back to mc.getString.
        String resource = null;
        try {
            resource = resources.getString(key);
        } catch (Exception e) {
            resource = mc.getString(key);
        }

        return resource;
    }

    /**
     *  Loads the string resources from the resource bundle.
     *
     *  @param cl the ClassLoader.
     */
    private static void init(java.lang.ClassLoader cl) {
        // The locale is read only here, once per class load, so later locale changes do not reload
        // the bundle.
        resources = com.tf.common.util.Resources.getBundle("com.tf.calc.doc.resources.Resource", com.tf.common.i18n.LocaleManager.getLocale(), cl);
    }

    /**
     *  Loads the string resources of the function category names from the resource bundle.
     *
     * @return the category names of functions.
     */
    public static String[] getCategoryNames() {
        // The array is built on the first call and then cached. Every caller gets the same array,
        // so a change made by one caller is seen by all.
        if (categoryNames == null) {
            // Positions are fixed at 0 to 11, and callers pick a category by its position.
            categoryNames = new String[12];

            categoryNames[0] = resources.getString("ID_DATA_MOST_RECENTLY_USED");
            categoryNames[1] = resources.getString("ID_DATA_ALL");
            categoryNames[2] = resources.getString("ID_DATA_DATE_AND_TIME");
            categoryNames[3] = resources.getString("ID_DATA_DATABASE");
            categoryNames[4] = resources.getString("ID_DATA_ENGINEERING");
            categoryNames[5] = resources.getString("ID_DATA_FINANCIAL");
            categoryNames[6] = resources.getString("ID_DATA_INFORMATION");
            categoryNames[7] = resources.getString("ID_DATA_LOGICAL");
            categoryNames[8] = resources.getString("ID_DATA_LOOKUP_AND_FIND");
            categoryNames[9] = resources.getString("ID_DATA_MATH_AND_TRIG");
            categoryNames[10] = resources.getString("ID_DATA_STATISTICAL");
            categoryNames[11] = resources.getString("ID_DATA_TEXT");
        }

        return categoryNames;
    }

    /**
     * Loads the string resources of the user-defined list items from the resource bundle.
     *
     * @return the user-defined list items.
     */
    public static String[] getUserListItems() {
        // If lookupList returns null, the field stays null and the lookup is repeated on the next
        // call.
        if (userListItems == null) userListItems = lookupList(resources, "ID_DATA_USER_DEFINED_LIST_ITEMS");
        return userListItems;
    }

    /**
     *  Loads the string resources of the Find & Replace labels from the resource bundle.
     *
     *  @return the labels of Find & Replace.
     */
    public static String[] getFindReplaceLabels() {
        if (findReplaceLabels == null) {
            findReplaceLabels = new String[4];
            findReplaceLabels[0] = resources.getString("ID_DATA_FINDREPLACEDLG_REPLACE");
            findReplaceLabels[1] = resources.getString("ID_DATA_FINDREPLACEDLG_FORMULAS");
            findReplaceLabels[2] = resources.getString("ID_DATA_FINDREPLACEDLG_VALUES");
            findReplaceLabels[3] = resources.getString("ID_DATA_FINDREPLACEDLG_FIND");
        }

        return findReplaceLabels;
    }

    /**
     * Loads the string resources of the header's and footer's symbols from the resource bundle.
     *
     * @return the header's and footer's symbols.
     */
    public static String[] getHeaderFooterLabels() {
        if (headerFooterLabels == null) {
            headerFooterLabels = new String[6];
            headerFooterLabels[0] = resources.getString("ID_DATA_HEADERFOOTERDLG_PAGE");
            headerFooterLabels[1] = resources.getString("ID_DATA_HEADERFOOTERDLG_PAGES");
            headerFooterLabels[2] = resources.getString("ID_DATA_HEADERFOOTERDLG_DATE");
            headerFooterLabels[3] = resources.getString("ID_DATA_HEADERFOOTERDLG_TIME");
            headerFooterLabels[4] = resources.getString("ID_DATA_HEADERFOOTERDLG_FILE");
            headerFooterLabels[5] = resources.getString("ID_DATA_HEADERFOOTERDLG_TAB");
        }

        return headerFooterLabels;
    }

    /**
     * Loads the string resources of the horizontal alignment labels from the resource bundle.
     *
     * @return the labels of the horizontal alignment.
     */
    public static String[] getHAlignLabels() {
        if (horizontalAlignLabels == null) {
            horizontalAlignLabels = new String[7];
            horizontalAlignLabels[0] = resources.getString("ID_DATA_FORMATCELL_HALIGN_GENERAL");
            horizontalAlignLabels[1] = resources.getString("ID_DATA_FORMATCELL_HALIGN_LEFT");
            horizontalAlignLabels[2] = resources.getString("ID_DATA_FORMATCELL_HALIGN_CENTER");
            horizontalAlignLabels[3] = resources.getString("ID_DATA_FORMATCELL_HALIGN_RIGHT");
            horizontalAlignLabels[4] = resources.getString("ID_DATA_FORMATCELL_HALIGN_FILL");
            horizontalAlignLabels[5] = resources.getString("ID_DATA_FORMATCELL_HALIGN_JUSTIFY");
            horizontalAlignLabels[6] = resources.getString("ID_DATA_FORMATCELL_HALIGN_CENTER_ACROSS_SELECTION");
        }

        return horizontalAlignLabels;
    }

    /**
     * Loads the string resources of the vertical alignment labels from the resource bundle.
     *
     * @return the labels of the vertical alignment.
     */
    public static String[] getVAlignLabels() {
        if (verticalAlignLabels == null) {
            verticalAlignLabels = new String[4];
            verticalAlignLabels[0] = resources.getString("ID_DATA_FORMATCELL_VALIGN_TOP");
            verticalAlignLabels[1] = resources.getString("ID_DATA_FORMATCELL_VALIGN_CENTER");
            verticalAlignLabels[2] = resources.getString("ID_DATA_FORMATCELL_VALIGN_BOTTOM");
            verticalAlignLabels[3] = resources.getString("ID_DATA_FORMATCELL_VALIGN_JUSTIFY");
        }

        return verticalAlignLabels;
    }

    /**
     * Loads the string resources of the alternative items from the resource bundle.
     *
     * @param index the index of the alternative item.
     *
     * @return the item, or an empty string if the index is out of range.
     */
    public static String getAlternativeItem(int index) {
        // Like the other label arrays, this one is built once and shared.
        if (alternativeItemLabels == null) {
            alternativeItemLabels = new String[7];
            alternativeItemLabels[0] = resources.getString("ID_DATA_ALTERNATIVE_ITEM_COPIED_CELLS");
            alternativeItemLabels[1] = resources.getString("ID_DATA_ALTERNATIVE_ITEM_CUT_CELLS");
            alternativeItemLabels[2] = resources.getString("ID_DATA_ALTERNATIVE_ITEM_INSERT_COPIED_CELLS");
            alternativeItemLabels[3] = resources.getString("ID_DATA_ALTERNATIVE_ITEM_INSERT_CUT_CELLS");
            alternativeItemLabels[4] = resources.getString("ID_DATA_ALTERNATIVE_ITEM_INSERT_ROW");
            alternativeItemLabels[5] = resources.getString("ID_DATA_ALTERNATIVE_ITEM_DELETE_ROW");
            alternativeItemLabels[6] = resources.getString("ID_DATA_ALTERNATIVE_ITEM_INSERT_COPIED_ROW");
        }

        // An index of 7 or more returns an empty string.
        if (alternativeItemLabels == null || index >= alternativeItemLabels.length) return "";
        // When mnemonics are hidden, a parenthesized letter is removed: "Copy (C)" becomes "Copy
        // ", keeping the space.
        return (com.tf.common.util.PlatformInfo.isMnemonicHidden())? stripParenthesized(alternativeItemLabels[index]) : alternativeItemLabels[index];
    }

    /**
     *  Looks up the value of the key in the given resources.
     *
     * @param source the resources.
     * @param key the key.
     *
     * @return the value of the key.
     */
    private static String lookupIn(com.tf.common.util.Resources source, String key) {
        return source.getString(key);
    }

    /**
     * Looks up the value of the key in the given resources and splits it into a string array.
     *
     * @param source the resources.
     * @param key the key.
     *
     * @return the string array, or null if there is no value.
     */
    private static String[] lookupList(com.tf.common.util.Resources source, String key) {
        String value;
        value = lookupIn(source, key);

        // A null value is returned as is instead of being split.
        if (value == null) return null;
        else return split(value);
    }
    /**
     * Splits the value into tokens separated by '|'.
     * @param list the string of list.
     *
     * @return separated tokens array.
     */
    private static String[] split(String list) {
        Vector elements = new Vector();
        // StringTokenizer skips empty tokens, so "a||b" gives two items, and a value made only of
        // '|' gives an empty array.
        StringTokenizer tk = new StringTokenizer(list, "|");
        while (tk.hasMoreTokens()) {
            elements.addElement(tk.nextToken());
        }
        String[] results = new String[elements.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = (String) elements.elementAt(i);
        }
        return results;
    }

    /**
     * Strips a single letter enclosed in parentheses, such as "(A)", from the option.
     *
     * @param option String with a parenthesized letter.
     */
    public static final String stripParenthesized(String option) {
        // Only the first "(" and the first ")" are looked at. Text is removed only when exactly
        // one ASCII letter, of either case, lies between them. With no parentheses the difference
        // is 0 and the option is returned unchanged.
        int start = option.indexOf("(");
        int end = option.indexOf(")");
        if (end - start == 2) {
            char c = option.charAt(start + 1);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                option = option.substring(0, start) + option.substring(end + 1);
            }
        }
        return option;
    }

    /**
     * Helper method for calling Class.forName.
     *
     * @param className The name of class.
     *
     * @return The loaded class.
     */
    static Class loadClass(String className) {
        // The checked exception becomes an Error so that it can propagate from the static
        // initializer.
        try { return Class.forName(className); }
        catch (ClassNotFoundException x) {  throw new NoClassDefFoundError(x.getMessage()); }
    }
}
