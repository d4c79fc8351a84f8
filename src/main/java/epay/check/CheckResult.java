/*
 * One instance is shared by every check; the public errors list stays empty when no check adds a
 * problem.
 */
package epay.check;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors the checks add, in the order added.
 */
public class CheckResult {
    public List<ErrorInfo> errors = new ArrayList<>();

    public void addError(ErrorInfo errorInfo) {
        errors.add(errorInfo);
    }
}
