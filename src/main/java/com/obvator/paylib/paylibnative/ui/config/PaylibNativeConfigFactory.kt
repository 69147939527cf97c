/*
 * Builds a PayMethodsConfig from optional pay-methods dependencies and a display mode, passing the
 * same object a second time, typed as AdditionalPaylibNativeDependencies, when it implements that
 * interface.
 */
package com.obvator.paylib.paylibnative.ui.config

import com.obvator.paylib.paylibnative.ui.di.AdditionalPaylibNativeDependencies
import com.obvator.paylib.paylibnative.ui.di.PaylibNativePayMethodsDependencies

internal object PaylibNativeConfigFactory {

    fun createConfig(
        payMethodsDependencies: PaylibNativePayMethodsDependencies?,
        displayMode: DisplayMode,
    ): PayMethodsConfig {
        // Additional dependencies are only available when the given dependencies provide them
        val additionalDependencies = payMethodsDependencies as? AdditionalPaylibNativeDependencies
        // For a null payMethodsDependencies, the as? cast also yields null, so both dependency
        // arguments are then null.
        return PayMethodsConfigImpl(
            payMethodsDependencies,
            displayMode,
            additionalDependencies
        )
    }
}
