// Stand-in for the payment SDK type of the same name: no package registry serves that SDK.
package com.obvator.paylib.paylibnative.ui.config

/** How the payment sheet is shown. */
interface DisplayMode
