/*
 * Holds subscription flags; its defaults describe a user without premium, subscription or trial.
 */
package ru.norlerix.app.domain.model

data class SubscriptionStatus(
    val isPremium: Boolean = false,
    val isSubscribed: Boolean = false,
    val isTrial: Boolean = false,
    val trialDaysRemaining: Int = 0,
    val premiumTts: Boolean = false,
)
