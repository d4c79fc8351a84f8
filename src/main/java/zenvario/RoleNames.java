/*
 * Turns a role operation code from 1 to 5 into its name; any other code gives "null".
 */
package zenvario;

public final class RoleNames {
    public static String roleName(int operation) {
        return operation == 1 ? "ROLE_ENTER" : operation == 2 ? "ROLE_QUIT" : operation == 3 ? "SHOW_NO_TIME_LEFT" : operation == 4 ? "NOTIFY_GAME_TIMEOUT" : operation == 5 ? "FORCE_REAL_NAME" : "null";
    }
}
