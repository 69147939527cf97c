// Stand-in for the payment SDK type of the same name: no package registry serves that SDK.
package com.obvator.paylib.paylibnative.ui.config

/** The configuration the payment methods screen starts from. */
interface PayMethodsConfig
