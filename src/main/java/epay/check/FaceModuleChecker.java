/*
 * Reports a missing face-recognition module with error FC8802. The classes required depend on
 * ControllerRouter.isSupportFaceSdk(): when it returns true, two external face SDK classes must
 * load, otherwise only the H5 face controller.
 */
package epay.check;

import com.netease.epay.sdk.controller.ControllerRouter;

public class FaceModuleChecker implements CheckCallback {


    @Override
    public void check(CheckResult result) {

        boolean ok = false;
        if (ControllerRouter.isSupportFaceSdk()) {
            try {
                Class.forName("com.sensetime.senseid.sdk.liveness.interactive.InteractiveLivenessApi");
                Class.forName("com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk");
                ok = true;
            } catch (ClassNotFoundException ignored) {
            }
        } else {
            try {
                Class.forName("com.netease.epay.sdk.face_base.controller.FaceH5Controller");
                ok = true;
            } catch (ClassNotFoundException ignored) {
            }
        }


        // ok stays false if any required class failed to load, in either branch.
        if (!ok) {

            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "function";
            errorInfo.code = "FC8802";
            errorInfo.title = "人脸识别模块缺失";
            errorInfo.message = "请检查人脸模块是否被exclude了";
            result.addError(errorInfo);
        }

    }
}
