// Stand-in for the payment SDK type of the same name: no package registry serves that SDK.
package com.obvator.paylib.paylibnative.ui.di

/** The dependencies the payment methods screen is built with. */
interface PaylibNativePayMethodsDependencies
