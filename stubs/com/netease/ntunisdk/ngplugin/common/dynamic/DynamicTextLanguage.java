// Stand-in for the maker's plugin SDK dynamic-text language (com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage).
package com.netease.ntunisdk.ngplugin.common.dynamic;

public enum DynamicTextLanguage {
    ZH_CN
}
