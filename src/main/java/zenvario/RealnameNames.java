package zenvario;

public final class RealnameNames {
    /**
     * Maps codes 1–4 to names. Other codes return the string "null", not a null reference.
     */
    public static String realnameActionName(int i) {
        return i == 1 ? "FORCE_REALNAME" : i == 2 ? "GUIDE_REALNAME" : i == 3 ? "GUIDE_REALNAME_DIALOG" : i == 4 ? "QUERY_NEED_REALNAME" : "null";
    }
}
