/*
 * Renders a parent-dashboard card that splits wishlist items into those whose status is exactly
 * "pending" and all the others. Pending items show approve and reject buttons, and the others sit
 * in a collapsible list with a delete button. Approve does not call back at once: it stores the
 * item in approveItem, which opens ApproveWishlistDialog, and onApprove runs only when the parent
 * confirms a positive whole XP price. Reject and delete call their callbacks straight away.
 * Tapping a row opens its ozonUrl through the platform URI handler when that value is not blank.
 */
package ru.norlerix.app.presentation.components.dashboard

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.norlerix.app.domain.model.WishlistItem
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.AmberNeon
import ru.norlerix.app.presentation.theme.GreenNeon
import ru.norlerix.app.presentation.theme.RoseNeon
import ru.norlerix.app.presentation.theme.SpaceDark3
import ru.norlerix.app.presentation.theme.SpaceDark4
import ru.norlerix.app.presentation.theme.TextMain

/**
 * Карточка желаний (wishlist) на дашборде родителя.
 */
@Composable
fun WishlistRequestsCard(
    items: List<WishlistItem>,
    onApprove: (id: Int, xpPrice: Int) -> Unit,
    onReject: (id: Int, reason: String?) -> Unit,
    onDelete: (id: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The two filters use opposite conditions, so each item lands in exactly one list. The match
    // is an exact string comparison, so a status such as "Pending" goes to other.
    val pending = items.filter { it.status == "pending" }
    val other = items.filter { it.status != "pending" }
    // The processed list starts collapsed. The flag survives recomposition but resets when the
    // card leaves composition.
    var showOther by remember { mutableStateOf(false) }
    // Holds the item whose price dialog is open, and null means no dialog. It keeps the item
    // object as it was when tapped and is never checked against later items, so the dialog stays
    // open even if that item leaves the list.
    var approveItem by remember { mutableStateOf<WishlistItem?>(null) }

    // animateContentSize smooths the height change when the processed list expands or when the
    // number of rows changes.
    Surface(
        modifier = modifier.fillMaxWidth().animateContentSize(),
        shape = RoundedCornerShape(Dimens.cardCorner),
        color = SpaceDark3,
        border = BorderStroke(1.dp, SpaceDark4),
    ) {
        Column(modifier = Modifier.padding(Dimens.contentPadding)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("🎁", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.width(8.dp))
                Text(
                    "Список желаний",
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The badge appears only when at least one item is pending. For example, three
                // pending items show "3".
                if (pending.isNotEmpty()) {
                    Surface(shape = RoundedCornerShape(12.dp), color = AmberNeon.copy(alpha = 0.2f)) {
                        pendingCountBadge(pending)
                    }
                }
            }

            // The hint appears only when there are no items at all. If every item is processed,
            // the header and the collapsed toggle are shown instead.
            if (items.isEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    "Ребёнок ещё не добавил желания",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            if (pending.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    "Ожидают решения",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(8.dp))
                // The URI handler is read here because a CompositionLocal's current value can only
                // be read during composition, not inside the click lambdas that use it.
                val uriHandler = LocalUriHandler.current
                // Approving only records the item so the price dialog can collect an XP value
                // first. Rejecting passes a null reason because this row has no field to enter
                // one.
                pending.forEach { item ->
                    PendingWishlistRow(
                        item = item,
                        onApprove = { approveItem = item },
                        onReject = { onReject(item.id, null) },
                        onOpenUrl = { if (item.ozonUrl.isNotBlank()) uriHandler.openUri(item.ozonUrl) },
                    )
                    // A spacer follows every row, including the last.
                    Spacer(Modifier.height(8.dp))
                }
            }

            if (other.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                // Each click flips showOther, and the label reports how many processed items there
                // are whether the list is open or closed.
                TextButton(onClick = { showOther = !showOther }) {
                    otherToggleContent(other, showOther)
                }

                // Processed rows are composed only while the list is expanded.
                if (showOther) {
                    val uriHandler = LocalUriHandler.current
                    other.forEach { item ->
                        OtherWishlistRow(
                            item = item,
                            onDelete = { onDelete(item.id) },
                            onOpenUrl = { if (item.ozonUrl.isNotBlank()) uriHandler.openUri(item.ozonUrl) },
                        )
                        Spacer(Modifier.height(6.dp))
                    }
                }
            }
        }
    }

    // The dialog is declared outside the Surface because AlertDialog opens in its own window and
    // does not affect the card layout. Confirm reports the price and then clears approveItem,
    // while dismiss clears it without any callback. Clearing the state removes the dialog from
    // composition, so its remembered input is dropped as well.
    approveItem?.let { item ->
        ApproveWishlistDialog(
            itemName = item.productName,
            onDismiss = { approveItem = null },
            onConfirm = { xpPrice ->
                onApprove(item.id, xpPrice)
                approveItem = null
            },
        )
    }
}

/** Строка ожидающего желания с кнопками одобрения и отклонения. */
@Composable
private fun PendingWishlistRow(
    item: WishlistItem,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onOpenUrl: () -> Unit = {},
) {
    // The whole row opens the product link. Taps on the icon buttons inside it go to those buttons
    // instead.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenUrl),
        shape = RoundedCornerShape(12.dp),
        color = SpaceDark4,
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null imageUrl gets a 48dp cart placeholder of the same size, so the name column
            // lines up with rows that have images.
            if (item.imageUrl != null) {
                AsyncImage(
                    model = item.imageUrl,
                    contentDescription = item.productName,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.ShoppingCart,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            Spacer(Modifier.width(10.dp))

            // A blank name falls back to a generic label. Long names stop after two lines with an
            // ellipsis.
            Text(
                text = item.productName.ifBlank { "Товар" },
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )

            Spacer(Modifier.width(8.dp))

            // Both actions call the parent's lambdas, which only set dialog state or report a
            // rejection.
            IconButton(onClick = onApprove, modifier = Modifier.size(36.dp)) { approveIcon() }
            IconButton(onClick = onReject, modifier = Modifier.size(36.dp)) { rejectIcon() }
        }
    }
}

/** Строка обработанного желания (одобрено / отклонено / куплено). */
@Composable
private fun OtherWishlistRow(
    item: WishlistItem,
    onDelete: () -> Unit,
    onOpenUrl: () -> Unit = {},
) {
    // Pending items never reach this row, so only processed statuses are listed. Any other value
    // is drawn in the neutral onSurfaceVariant colour.
    val statusColor = when (item.status) {
        "purchased" -> GreenNeon
        "rejected" -> RoseNeon
        "approved" -> AmberNeon
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // An approved item shows its price: with xpPrice 100 the label reads "Одобрено: 100 XP". An
    // unrecognised status is shown as its raw string.
    val statusText = when (item.status) {
        "approved" -> "Одобрено: ${item.xpPrice} XP"
        "purchased" -> "Куплено"
        "rejected" -> "Отклонено"
        else -> item.status
    }

    // Unlike pending rows there is no background surface, just a light vertical padding.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpenUrl)
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            item.productName.ifBlank { "Товар" },
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(8.dp))
        Text(statusText, style = MaterialTheme.typography.labelSmall, color = statusColor, fontWeight = FontWeight.Medium)

        // Deletion calls onDelete immediately, with no confirmation step.
        IconButton(onClick = onDelete, modifier = Modifier.size(28.dp)) { deleteIcon() }
    }
}

/** Диалог одобрения желания: ввод XP-цены. */
@Composable
private fun ApproveWishlistDialog(
    itemName: String,
    onDismiss: () -> Unit,
    onConfirm: (xpPrice: Int) -> Unit,
) {
    // The input is kept as text so the field can be empty. It starts empty each time the dialog
    // opens, because the dialog leaves composition when it closes.
    var xpPrice by remember { mutableStateOf("") }
    // toIntOrNull returns null for empty input and for numbers beyond Int range. For example, ""
    // and "99999999999" give null, "0" gives 0 and fails the positive check, and "100" passes.
    val xpValue = xpPrice.toIntOrNull()
    val valid = xpValue != null && xpValue > 0

    // The confirm button is enabled only while valid is true. The let also skips onConfirm if
    // xpValue is null.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { xpValue?.let { onConfirm(it) } }, enabled = valid) {
                confirmButtonLabel()
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { dismissButtonLabel() } },
        title = { dialogTitle() },
        text = {
            Column {
                Text(itemName, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = xpPrice,
                    onValueChange = { xpPrice = it.filter { c -> c.isDigit() } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { fieldLabel() },
                    placeholder = { fieldPlaceholder() },
                    leadingIcon = { fieldLeadingIcon() },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
        },
        containerColor = SpaceDark3,
        titleContentColor = TextMain,
        textContentColor = TextMain,
    )
}

/** Число желаний, ожидающих решения. */
@Composable
private fun pendingCountBadge(pending: List<WishlistItem>) {
    // The label is the list size, drawn in amber on the caller's translucent amber surface.
    Text(
        "${pending.size}",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = AmberNeon,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** Содержимое кнопки, раскрывающей обработанные желания. */
@Composable
private fun otherToggleContent(other: List<WishlistItem>, expanded: Boolean) {
    // This is called inside TextButton's row content, so the text and the arrow sit side by side.
    // With two processed items it reads "Обработанные (2)".
    Text("Обработанные (${other.size})", style = MaterialTheme.typography.labelMedium)
    Spacer(Modifier.width(4.dp))
    // The arrow and its accessibility description both switch with expanded: up with "hide" when
    // open, down with "show" when closed.
    Icon(
        imageVector = if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
        contentDescription = if (expanded) "Скрыть обработанные" else "Показать обработанные",
        modifier = Modifier.size(18.dp),
    )
}

@Composable
private fun approveIcon() {
    // The green check sits inside a 36dp IconButton in the pending row.
    Icon(Icons.Filled.Check, contentDescription = "Одобрить", tint = GreenNeon, modifier = Modifier.size(20.dp))
}

@Composable
private fun rejectIcon() {
    // The rose cross matches the rejected status colour used in OtherWishlistRow.
    Icon(Icons.Filled.Close, contentDescription = "Отклонить", tint = RoseNeon, modifier = Modifier.size(20.dp))
}

@Composable
private fun deleteIcon() {
    // At 16dp the icon fits inside the 28dp button of the processed row.
    Icon(
        Icons.Filled.Delete,
        contentDescription = "Удалить",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.size(16.dp),
    )
}

@Composable
private fun confirmButtonLabel() {
    // Label of the confirm button, which is disabled until the price is valid.
    Text("Одобрить")
}

@Composable
private fun dismissButtonLabel() {
    Text("Отмена")
}

@Composable
private fun dialogTitle() {
    // Title shown above the product name in the approval dialog.
    Text("Цена желания")
}

@Composable
private fun fieldLabel() {
    Text("Цена в XP")
}

@Composable
private fun fieldPlaceholder() {
    // Example text shown only while the price field is empty.
    Text("Например, 100")
}

@Composable
private fun fieldLeadingIcon() {
    // The amber star matches the colour used for approved prices and the pending badge.
    Icon(Icons.Filled.Star, contentDescription = null, tint = AmberNeon)
}
