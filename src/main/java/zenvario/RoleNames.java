package zenvario;

public final class RoleNames {
    /**
     * Maps codes 1–5 to names. Any other code returns the string "null", not a null reference.
     */
    public static String roleName(int i) {
        return i == 1 ? "ROLE_ENTER" : i == 2 ? "ROLE_QUIT" : i == 3 ? "SHOW_NO_TIME_LEFT" : i == 4 ? "NOTIFY_GAME_TIMEOUT" : i == 5 ? "FORCE_REAL_NAME" : "null";
    }
}
