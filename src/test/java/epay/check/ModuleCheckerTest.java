/*
 * Runs module checkers into one CheckResult, with the device ABIs set through ShadowBuild, and
 * checks which errors they add and in what order.
 */
package epay.check;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ModuleCheckerTest {
    @Test
    public void absentModulesAddTheirErrors() {
        // With only arm64-v8a, the three checkers run in this order add exactly two errors, FC8803
        // and then FC8802, the second of type "function".
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        CheckResult result = new CheckResult();
        for (CheckCallback checker : new CheckCallback[]{new CheckerBase(RuntimeEnvironment.getApplication()),
                new BasicModuleChecker(), new FaceModuleChecker()}) {
            checker.check(result);
        }
        assertEquals(2, result.errors.size());
        assertEquals("FC8803", result.errors.get(0).code);
        assertEquals("FC8802", result.errors.get(1).code);
        assertEquals("function", result.errors.get(1).type);
    }

    /** Only the H5 face controller is on the test class path: the face-SDK branch misses its classes. */
    @Test
    public void faceCheckerNeedsTheClassesOfItsBranch() {
        // With x86_64 the face checker adds no error, since, as the method comment says, the
        // branch it would otherwise take lacks its classes on the test class path.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        CheckResult result = new CheckResult();
        new FaceModuleChecker().check(result);
        assertTrue(result.errors.isEmpty());
    }
}
