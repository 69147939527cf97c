/*
 * Renders a card for a list of wishlist items that are bought with experience points, plus its
 * add, confirm and detail overlays. WishlistCard owns the state for the add dialog and the
 * purchase and delete confirmations. The selected item for the detail sheet is hoisted to the
 * caller and comes in through selectedItem and onDismissDetail. Each item is drawn by
 * WishlistItemCard, and its buttons only stage an item into WishlistCard's state; the parent
 * callbacks fire only when a dialog is confirmed. Item status strings ("approved", "pending",
 * "purchased", "rejected") decide what each view shows and whether buying or deleting is offered.
 */
package ru.norlerix.app.presentation.components.gamification

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import ru.norlerix.app.domain.model.WishlistItem
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.AmberNeon
import ru.norlerix.app.presentation.theme.GreenNeon
import ru.norlerix.app.presentation.theme.PurpleNeon
import ru.norlerix.app.presentation.theme.RoseNeon
import ru.norlerix.app.presentation.theme.SpaceDark3
import ru.norlerix.app.presentation.theme.SpaceDark4
import ru.norlerix.app.presentation.theme.TextMain
import ru.norlerix.app.presentation.theme.TextMuted

/**
 * Hosts the item row and every overlay; onAddItem, onPurchase and onDelete are called only after
 * the user confirms in a dialog, while onItemClick passes the tapped item straight up so the
 * caller can set selectedItem.
 */
@Composable
fun WishlistCard(
    items: List<WishlistItem>,
    totalPoints: Int,
    onAddItem: (String) -> Unit,
    onPurchase: (WishlistItem) -> Unit,
    onDelete: (WishlistItem) -> Unit = {},
    selectedItem: WishlistItem? = null,
    onItemClick: (WishlistItem) -> Unit = {},
    onDismissDetail: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Local UI state, so the add dialog closes if this composable leaves composition; nothing is
    // persisted.
    var showAddDialog by remember { mutableStateOf(false) }
    // A non-null value doubles as the "dialog open" flag and as the item to buy, so the dialog can
    // never show without a target.
    var purchaseConfirmItem by remember { mutableStateOf<WishlistItem?>(null) }
    // Same pattern as purchaseConfirmItem; both dialogs could be non-null at once, in which case
    // both are composed.
    var deleteConfirmItem by remember { mutableStateOf<WishlistItem?>(null) }

    // animateContentSize smooths the height jump when the list switches between the empty hint and
    // the image row.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .animateContentSize(),
        shape = RoundedCornerShape(Dimens.cardCorner),
        color = SpaceDark3,
        border = BorderStroke(1.dp, SpaceDark4)
    ) {
        Column(modifier = Modifier.padding(Dimens.contentPadding)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("🎁", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "Мои желания",
                        color = TextMain,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                // Only opens the dialog; the URL reaches onAddItem later, from
                // AddWishlistItemDialog's confirm path.
                IconButton(onClick = { showAddDialog = true }) {
                    Icon(Icons.Filled.Add, contentDescription = "Добавить желание", tint = PurpleNeon)
                }
            }

            // An empty list shows a hint instead of an empty LazyRow, so the card keeps a small
            // height.
            if (items.isEmpty()) {
                Text(
                    "Найди товар на Ozon и добавь ссылку!",
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = TextMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                Spacer(modifier = Modifier.height(8.dp))
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(end = 4.dp)
                ) {
                    // Keys come from item ids so scroll position and item state follow the item
                    // across list changes; Compose requires these keys to be unique within the
                    // row.
                    items(items.size, key = { items[it].id }) { index ->
                        val item = items[index]
                        // The card's buy and delete taps only store the item in local state, which
                        // opens the matching confirmation dialog below instead of calling the
                        // parent directly.
                        WishlistItemCard(
                            item = item,
                            totalPoints = totalPoints,
                            onPurchase = { purchaseConfirmItem = item },
                            onDelete = { deleteConfirmItem = item },
                            onClick = { onItemClick(item) }
                        )
                    }
                }
            }
        }
    }

    // Composed outside the Surface, so the dialog shows as a window over the whole screen and not
    // inside the card.
    if (showAddDialog) {
        AddWishlistItemDialog(
            onDismiss = { showAddDialog = false },
            onConfirm = { url ->
                onAddItem(url)
                showAddDialog = false
            }
        )
    }

    // Confirming calls onPurchase first and then clears the state, so the dialog closes only after
    // the callback has run; dismissing by tapping outside or on cancel just clears the state.
    purchaseConfirmItem?.let { item ->
        AlertDialog(
            onDismissRequest = { purchaseConfirmItem = null },
            confirmButton = {
                Button(onClick = {
                    onPurchase(item)
                    purchaseConfirmItem = null
                }) { Text("Да, купить") }
            },
            dismissButton = {
                TextButton(onClick = { purchaseConfirmItem = null }) { Text("Отмена") }
            },
            title = { Text("Купить желание?") },
            text = {
                Text("Потратить ${item.xpPrice} XP на «${item.productName}»?")
            },
            containerColor = SpaceDark3,
            titleContentColor = TextMain,
            textContentColor = TextMain
        )
    }

    // Mirrors the purchase dialog, but the confirm button uses RoseNeon to mark the action as
    // destructive; the item is passed to onDelete exactly as it was staged.
    deleteConfirmItem?.let { item ->
        AlertDialog(
            onDismissRequest = { deleteConfirmItem = null },
            confirmButton = {
                Button(
                    onClick = {
                        onDelete(item)
                        deleteConfirmItem = null
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = RoseNeon)
                ) { Text("Удалить") }
            },
            dismissButton = {
                TextButton(onClick = { deleteConfirmItem = null }) { Text("Отмена") }
            },
            title = { Text("Удалить желание?") },
            text = {
                Text("«${item.productName}» будет убрано из списка.")
            },
            containerColor = SpaceDark3,
            titleContentColor = TextMain,
            textContentColor = TextMain
        )
    }

    // The sheet's buy button skips the confirmation dialog: it calls onPurchase and then
    // onDismissDetail, so the caller is expected to clear selectedItem and the sheet leaves
    // composition.
    selectedItem?.let { item ->
        WishlistDetailSheet(
            item = item,
            totalPoints = totalPoints,
            onDismiss = onDismissDetail,
            onPurchase = {
                onPurchase(item)
                onDismissDetail()
            }
        )
    }
}

/**
 * Full-height bottom sheet with a large image, name, status, price, a link-out button and, when
 * allowed, a buy button; all of its state comes from its parameters.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WishlistDetailSheet(
    item: WishlistItem,
    totalPoints: Int,
    onDismiss: () -> Unit,
    onPurchase: () -> Unit
) {
    val uriHandler = LocalUriHandler.current
    // Buying needs an approved status, a known price and enough points, e.g. 250 points against a
    // 200 XP price passes, while 150 does not; the null check also lets the compiler treat xpPrice
    // as non-null in the comparison.
    val canBuy = item.status == "approved" && item.xpPrice != null && totalPoints >= item.xpPrice

    // skipPartiallyExpanded makes the sheet open straight to full height with no half-open stop.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = SpaceDark3,
        contentColor = TextMain
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 32.dp)
        ) {
            // Null, empty and whitespace-only URLs all take the placeholder branch, so the image
            // loader is never given a blank model.
            if (!item.imageUrl.isNullOrBlank()) {
                // Empty loading and error slots leave the 200dp area blank while the image loads
                // or if it fails, with no spinner or fallback icon.
                SubcomposeAsyncImage(
                    model = item.imageUrl,
                    contentDescription = item.productName,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .clip(RoundedCornerShape(16.dp)),
                    loading = { },
                    error = { },
                    contentScale = ContentScale.Fit
                )
            } else {
                ImagePlaceholder(size = 200.dp, iconSize = 48.dp)
            }

            Spacer(Modifier.height(16.dp))

            // A blank product name falls back to a fixed label, so the title line is never empty.
            Text(
                item.productName.ifBlank { "Товар" },
                color = TextMain,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )

            Spacer(Modifier.height(8.dp))

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Known statuses map to a label and colour; any other value is shown raw in
                // TextMuted, e.g. "archived" would appear as "archived".
                val (statusText, statusColor) = when (item.status) {
                    "approved" -> "Одобрено" to AmberNeon
                    "pending" -> "Ждём одобрения" to TextMuted
                    "purchased" -> "Куплено!" to GreenNeon
                    "rejected" -> "Отклонено" to RoseNeon
                    else -> item.status to TextMuted
                }
                Text(statusText, color = statusColor, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)

                // The price row is left out when the item has no price yet, which is also when
                // canBuy is false.
                if (item.xpPrice != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.Star,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = AmberNeon
                        )
                        Spacer(Modifier.width(4.dp))
                        Text("${item.xpPrice} XP", color = TextMain, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            Spacer(Modifier.height(20.dp))

            // Opens the item's stored URL through the platform URI handler, so the system picks
            // the app or browser that handles it.
            OutlinedButton(
                onClick = { uriHandler.openUri(item.ozonUrl) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, PurpleNeon)
            ) {
                Text("Открыть на Ozon", color = PurpleNeon)
            }

            // The buy button only appears under the same rule as the item card, so the sheet and
            // the card agree on when a purchase is possible.
            if (canBuy) {
                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = onPurchase,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GreenNeon)
                ) {
                    Text("Купить за ${item.xpPrice} XP", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Fixed-width tile for the LazyRow; tapping the tile calls onClick, while the buy and delete
 * controls call their own callbacks.
 */
@Composable
internal fun WishlistItemCard(
    item: WishlistItem,
    totalPoints: Int,
    onPurchase: () -> Unit,
    onDelete: () -> Unit,
    onClick: () -> Unit
) {
    // Same purchase rule as the detail sheet; it also picks the progress bar colour further down.
    val canBuy = item.status == "approved" && item.xpPrice != null && totalPoints >= item.xpPrice
    val isPurchased = item.status == "purchased"
    val isPending = item.status == "pending"
    // Deleting is only offered for pending or rejected items; approved and purchased items get no
    // close badge.
    val canDelete = item.status in listOf("pending", "rejected")

    // A fixed 140dp width keeps every tile in the horizontal row the same size whatever the name
    // length.
    Surface(
        modifier = Modifier
            .width(140.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = SpaceDark4
    ) {
        // The Box lets the delete badge sit over the top-end corner of the image without taking
        // room in the Column.
        Box {
            Column(modifier = Modifier.padding(8.dp)) {
                if (!item.imageUrl.isNullOrBlank()) {
                    SubcomposeAsyncImage(
                        model = item.imageUrl,
                        contentDescription = item.productName,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(90.dp)
                            .clip(RoundedCornerShape(12.dp)),
                        error = { },
                        contentScale = ContentScale.Crop
                    )
                } else {
                    ImagePlaceholder(size = 90.dp, iconSize = 32.dp)
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    item.productName.ifBlank { "Товар" },
                    color = TextMain,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                Spacer(Modifier.height(4.dp))

                // Branch order matters: purchased wins over everything, pending hides the price,
                // and only then is a known price shown; a rejected item with a price still shows
                // the price and progress bar, but no buy button, because canBuy needs "approved".
                when {
                    isPurchased -> {
                        Text(
                            "Куплено!",
                            color = GreenNeon,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    isPending -> {
                        Text(
                            "Ждём одобрения",
                            color = TextMuted,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    item.xpPrice != null -> {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Filled.Star,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = AmberNeon
                            )
                            Spacer(Modifier.width(2.dp))
                            Text(
                                "${item.xpPrice}",
                                color = TextMain,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                        // The ratio is clamped only when drawn, e.g. 150 points for a 200 XP item
                        // gives 0.75, while 300 points gives 1.5, which the bar draws as full.
                        val progress = totalPoints.toFloat() / item.xpPrice
                        Spacer(Modifier.height(4.dp))
                        LinearProgressIndicator(
                            progress = { progress.coerceIn(0f, 1f) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(4.dp)
                                .clip(RoundedCornerShape(2.dp)),
                            color = if (canBuy) GreenNeon else AmberNeon,
                            trackColor = SpaceDark3
                        )
                        // The bar turns green and this button appears together, since both depend
                        // on canBuy.
                        if (canBuy) {
                            Spacer(Modifier.height(6.dp))
                            Button(
                                onClick = onPurchase,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(28.dp),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = GreenNeon),
                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                            ) {
                                Text("Купить", style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }

            // Placed after the Column so it is drawn on top of the image.
            if (canDelete) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(2.dp)
                        .size(22.dp)
                        .clickable(onClick = onDelete),
                    shape = CircleShape,
                    color = Color.Black.copy(alpha = 0.6f)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Удалить «${item.productName}»",
                        modifier = Modifier.padding(4.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}

@Composable
private fun ImagePlaceholder(size: Dp, iconSize: Dp) {
    // The corner radius follows the height so it matches the real image's clip: 200dp in the sheet
    // gets 16dp and 90dp on the tile gets 12dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(size)
            .clip(RoundedCornerShape(if (size > 100.dp) 16.dp else 12.dp))
            .background(SpaceDark4),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.ShoppingCart,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = TextMuted
        )
    }
}

/**
 * Collects a product URL and hands the trimmed text to onConfirm; it does not close itself,
 * because the caller's onConfirm and onDismiss do that.
 */
@Composable
private fun AddWishlistItemDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // Starts empty each time the dialog enters composition, since WishlistCard removes it when
    // showAddDialog is false.
    var url by remember { mutableStateOf("") }
    // A plain substring check, case-insensitive, on the untrimmed text, so any input containing
    // "ozon.ru", such as "OZON.RU/x", enables the button.
    val isValid = url.contains("ozon.ru", ignoreCase = true)
    val uriHandler = LocalUriHandler.current

    // The confirm button stays disabled until isValid holds, and the trimmed URL is what gets
    // sent, so surrounding spaces never reach onAddItem.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onConfirm(url.trim()) },
                enabled = isValid
            ) {
                Text("Добавить")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Отмена")
            }
        },
        title = { Text("Добавить желание") },
        text = {
            Column {
                Text("Вставь ссылку на товар с Ozon:", color = TextMain, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(12.dp))
                // The error state and supporting text appear only once something has been typed,
                // so an empty field is not shown as an error.
                OutlinedTextField(
                    value = url,
                    onValueChange = { url = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Ссылка на товар") },
                    placeholder = { Text("https://www.ozon.ru/product/...") },
                    supportingText = if (url.isNotBlank() && !isValid) { { Text("Нужна ссылка с ozon.ru") } } else null,
                    isError = url.isNotBlank() && !isValid,
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextMain,
                        unfocusedTextColor = TextMain,
                        cursorColor = PurpleNeon,
                        focusedBorderColor = PurpleNeon,
                        unfocusedBorderColor = SpaceDark4
                    )
                )
                Spacer(Modifier.height(12.dp))
                // Opens the site's home page in the system handler so the user can find a product
                // and copy its link; the dialog stays open meanwhile.
                OutlinedButton(
                    onClick = { uriHandler.openUri("https://www.ozon.ru") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, PurpleNeon)
                ) {
                    Text("Открыть Ozon", color = PurpleNeon)
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    "Найди товар, нажми «Поделиться» и выбери Умку — или скопируй ссылку и вставь сюда",
                    color = TextMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        },
        containerColor = SpaceDark3,
        titleContentColor = TextMain,
        textContentColor = TextMain
    )
}
