/*
 * Lets any injected component signal, with no payload, that a wishlist item was added.
 */
package ru.norlerix.app.domain.event

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Событие добавления элемента в список пожеланий.
 */
@Singleton
class WishlistEvents @Inject constructor() {
    /**
     * One extra buffer slot lets tryEmit succeed without suspending while a collector lags.
     */
    private val _itemAdded = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val itemAdded: SharedFlow<Unit> = _itemAdded.asSharedFlow()

    fun notifyItemAdded() {
        _itemAdded.tryEmit(Unit)
    }
}
