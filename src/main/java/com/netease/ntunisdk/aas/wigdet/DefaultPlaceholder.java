/*
 * Empty Placeholder implementation with no state or behaviour.
 */
package com.netease.ntunisdk.aas.wigdet;

public final class DefaultPlaceholder implements Placeholder {

}
