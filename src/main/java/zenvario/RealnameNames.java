/*
 * Turns a real-name action code from 1 to 4 into its name; any other code gives "null".
 */
package zenvario;

public final class RealnameNames {
    public static String realnameActionName(int type) {
        return type == 1 ? "FORCE_REALNAME" : type == 2 ? "GUIDE_REALNAME" : type == 3 ? "GUIDE_REALNAME_DIALOG" : type == 4 ? "QUERY_NEED_REALNAME" : "null";
    }
}
