/*
 * Stores a Context, but its check adds nothing, so it never reports an error.
 */
package epay.check;

import android.content.Context;

public class CheckerBase implements CheckCallback {

    private Context context;

    public CheckerBase(Context context) {
        this.context = context;
    }


    @Override
    public void check(CheckResult result) {

    }
}
