/*
 * Checks that createConfig puts the dependencies and display mode into PayMethodsConfigImpl. The
 * same object is reused as the third argument when it also implements
 * AdditionalPaylibNativeDependencies, and null is used otherwise.
 */
package com.obvator.paylib.paylibnative.ui.config

import com.obvator.paylib.paylibnative.ui.di.AdditionalPaylibNativeDependencies
import com.obvator.paylib.paylibnative.ui.di.PaylibNativePayMethodsDependencies
import org.junit.Assert.assertEquals
import org.junit.Test

/** The config carries the dependencies and display mode; additional dependencies only when the object provides them. */
class PaylibNativeConfigFactoryTest {
    private object Sheet : DisplayMode
    private object Plain : PaylibNativePayMethodsDependencies
    /**
     * Implements both interfaces, so the expected config repeats it in the third slot.
     */
    private object Both : PaylibNativePayMethodsDependencies, AdditionalPaylibNativeDependencies

    @Test
    fun configFromDependenciesAndDisplayMode() {
        assertEquals(PayMethodsConfigImpl(Both, Sheet, Both), PaylibNativeConfigFactory.createConfig(Both, Sheet))
        // Plain has no additional dependencies, so the third slot is expected to be null.
        assertEquals(PayMethodsConfigImpl(Plain, Sheet, null), PaylibNativeConfigFactory.createConfig(Plain, Sheet))
    }
}
