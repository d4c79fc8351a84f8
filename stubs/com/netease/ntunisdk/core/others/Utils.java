// Stand-in for the maker's SDK helpers (com.netease.ntunisdk.core.others.Utils).
package com.netease.ntunisdk.core.others;

public class Utils {

    /** True when the class can be loaded; it is not initialised. */
    public static boolean isClassInstalled(String className) {
        try {
            Class.forName(className, false, Utils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
