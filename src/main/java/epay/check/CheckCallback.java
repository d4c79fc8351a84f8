/*
 * Each check receives the one shared CheckResult and adds nothing when it finds no problem.
 */
package epay.check;

/**
 * One module check; adds an ErrorInfo to the result for each problem it finds.
 */
public interface CheckCallback {
    void check(CheckResult result);
}
