// Stand-in for the payment SDK type of the same name: no package registry serves that SDK.
package com.obvator.paylib.paylibnative.ui.di

/** Optional extra dependencies; an object may provide them next to the pay methods dependencies. */
interface AdditionalPaylibNativeDependencies
