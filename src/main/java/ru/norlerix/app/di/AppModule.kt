/*
 * Supplies the app-wide SharedPreferences through Hilt as a single encrypted instance. It is built
 * on first injection and then shared by every consumer in the singleton component.
 */
package ru.norlerix.app.di

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * The preferences PreferencesManager wraps: keys and values are encrypted with a master key kept
 * in the Android keystore.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideEncryptedPrefs(@ApplicationContext context: Context): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // Preference names are encrypted with deterministic AES256-SIV, so the same key always
        // maps to the same stored entry, while values use AES256-GCM. "secure_prefs" names the
        // underlying file, which must stay the same for existing data to remain readable.
        return EncryptedSharedPreferences.create(
            context,
            "secure_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}
