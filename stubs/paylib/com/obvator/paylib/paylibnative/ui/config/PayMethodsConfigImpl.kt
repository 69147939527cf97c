// Stand-in for the payment SDK type of the same name: no package registry serves that SDK.
package com.obvator.paylib.paylibnative.ui.config

import com.obvator.paylib.paylibnative.ui.di.AdditionalPaylibNativeDependencies
import com.obvator.paylib.paylibnative.ui.di.PaylibNativePayMethodsDependencies

/** Holds what the config was built from. */
data class PayMethodsConfigImpl(
    val payMethodsDependencies: PaylibNativePayMethodsDependencies?,
    val displayMode: DisplayMode,
    val additionalDependencies: AdditionalPaylibNativeDependencies?,
) : PayMethodsConfig
