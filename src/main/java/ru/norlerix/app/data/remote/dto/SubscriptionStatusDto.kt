/*
 * Carries subscription status decoded from snake_case JSON keys via kotlinx.serialization.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a missing key decodes as false, zero or null instead of failing.
 */
@Serializable
data class SubscriptionStatusDto(
    @SerialName("is_premium") val isPremium: Boolean = false,
    @SerialName("is_subscribed") val isSubscribed: Boolean = false,
    @SerialName("is_trial") val isTrial: Boolean = false,
    @SerialName("trial_days_remaining") val trialDaysRemaining: Int = 0,
    @SerialName("premium_tts") val premiumTts: Boolean = false,
    val subscription: ActiveSubscriptionDto? = null,
)
