/*
 * Supplies one instance of each of the five remote API interfaces to the singleton component, each
 * generated by Retrofit.create from the shared Retrofit built in NetworkModule, so all of them
 * share one base URL, HTTP client and JSON converter.
 */
package ru.norlerix.app.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import retrofit2.Retrofit

import ru.norlerix.app.data.remote.AuthApi
import ru.norlerix.app.data.remote.ParentApi
import ru.norlerix.app.data.remote.ProgressApi
import ru.norlerix.app.data.remote.SubscriptionApi
import ru.norlerix.app.data.remote.VoiceApi

@Module
@InstallIn(SingletonComponent::class)
object ApiModule {

    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideVoiceApi(retrofit: Retrofit): VoiceApi = retrofit.create(VoiceApi::class.java)

    @Provides
    @Singleton
    fun provideProgressApi(retrofit: Retrofit): ProgressApi = retrofit.create(ProgressApi::class.java)

    @Provides
    @Singleton
    fun provideParentApi(retrofit: Retrofit): ParentApi = retrofit.create(ParentApi::class.java)

    /**
     * Injected into SubscriptionRepositoryImpl, which wraps these calls.
     */
    @Provides
    @Singleton
    fun provideSubscriptionApi(retrofit: Retrofit): SubscriptionApi = retrofit.create(SubscriptionApi::class.java)
}
