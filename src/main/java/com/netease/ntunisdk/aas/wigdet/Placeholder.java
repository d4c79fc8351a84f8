/*
 * Marker interface with no members, implemented by DefaultPlaceholder.
 */
package com.netease.ntunisdk.aas.wigdet;

public interface Placeholder {
}
