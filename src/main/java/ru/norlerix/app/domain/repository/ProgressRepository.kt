/*
 * Declares child-side calls: profile, daily summary, badges, avatar change, assigned homework and
 * the child's own wishlist.
 */
package ru.norlerix.app.domain.repository

import ru.norlerix.app.domain.model.Badge
import ru.norlerix.app.domain.model.Child
import ru.norlerix.app.domain.model.DailySummary
import ru.norlerix.app.domain.model.HomeworkAssignment
import ru.norlerix.app.domain.model.WishlistItem

interface ProgressRepository {
    suspend fun getChildProgress(childId: Int): Child
    suspend fun getDailySummary(childId: Int): DailySummary
    suspend fun updateAvatar(childId: Int, avatarType: String)
    suspend fun getChildBadges(childId: Int): List<Badge>
    suspend fun getChildAssignments(childId: Int): List<HomeworkAssignment>
    suspend fun getChildWishlist(childId: Int): List<WishlistItem>
    /**
     * Adds an item from an Ozon link and returns a WishlistItem; ShareReceiverActivity calls it
     * with the selected child id.
     */
    suspend fun addWishlistItem(childId: Int, ozonUrl: String): WishlistItem
    suspend fun purchaseWishlistItem(itemId: Int, childId: Int)
    suspend fun deleteWishlistItem(itemId: Int, childId: Int)
}
