/*
 * Reports a missing base payment module. check loads six controller classes by name and, if any is
 * absent, adds one function error with code FC8803 to the result. When all load, the result is
 * left untouched.
 */
package epay.check;

public class BasicModuleChecker implements CheckCallback {


    @Override
    public void check(CheckResult result) {

        boolean ok = false;
        try {
            // Class.forName also initializes each class. The first missing one throws and skips
            // the rest, so ok stays false.
            Class.forName("com.netease.epay.sdk.pay.PayController");
            Class.forName("com.netease.epay.sdk.card.AddOrVerifyCardController");
            Class.forName("com.netease.epay.sdk.psw.SetShortPwdController");
            Class.forName("com.netease.epay.sdk.risk.RiskController");
            Class.forName("com.netease.epay.sdk.router.H5RouterController");
            Class.forName("com.netease.epay.sdk.rephone.ModifyPhoneController");
            ok = true;
        } catch (ClassNotFoundException ignored) {
        }

        if (!ok) {

            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "function";
            errorInfo.code = "FC8803";
            errorInfo.title = "基础模块缺失";
            errorInfo.message = "请检查epay模块是否被exclude了";
            result.addError(errorInfo);
        }
    }
}
