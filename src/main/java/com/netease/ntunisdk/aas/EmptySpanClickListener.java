/*
 * Span click listener whose real-name links do nothing; ZenvaRio's forced-quit alert passes it.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

public final class EmptySpanClickListener extends NtSdkTagParser.OnSpanClickListener {

    @Override public void onRealnameClicked() {

    }

    @Override public void onUrsRealnameClicked(String source) {

    }
}
