/*
 * Tells Hilt which implementation to inject wherever one of the five domain repository interfaces
 * is requested; each @Binds method has no body and only maps an interface to its implementation.
 * Because the bindings are @Singleton in the singleton component, every consumer of an interface
 * shares one instance for the app's lifetime.
 */
package ru.norlerix.app.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import ru.norlerix.app.data.repository.AuthRepositoryImpl
import ru.norlerix.app.data.repository.ChatRepositoryImpl
import ru.norlerix.app.data.repository.ParentRepositoryImpl
import ru.norlerix.app.data.repository.ProgressRepositoryImpl
import ru.norlerix.app.data.repository.SubscriptionRepositoryImpl
import ru.norlerix.app.domain.repository.AuthRepository
import ru.norlerix.app.domain.repository.ChatRepository
import ru.norlerix.app.domain.repository.ParentRepository
import ru.norlerix.app.domain.repository.ProgressRepository
import ru.norlerix.app.domain.repository.SubscriptionRepository

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindAuthRepository(impl: AuthRepositoryImpl): AuthRepository

    @Binds
    @Singleton
    abstract fun bindChatRepository(impl: ChatRepositoryImpl): ChatRepository

    @Binds
    @Singleton
    abstract fun bindProgressRepository(impl: ProgressRepositoryImpl): ProgressRepository

    @Binds
    @Singleton
    abstract fun bindSubscriptionRepository(impl: SubscriptionRepositoryImpl): SubscriptionRepository

    @Binds
    @Singleton
    abstract fun bindParentRepository(impl: ParentRepositoryImpl): ParentRepository
}
