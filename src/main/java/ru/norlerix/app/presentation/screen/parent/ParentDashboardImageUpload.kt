/*
 * Compresses a picked image to Base64 on the IO dispatcher, then passes the string to the view
 * model as the assignment image.
 */
package ru.norlerix.app.presentation.screen.parent

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.norlerix.app.presentation.util.ImageCompressor

internal suspend fun uploadAssignmentImage(
    viewModel: ParentDashboardViewModel,
    context: android.content.Context,
    uri: Uri
) {
    // Compression runs off the main thread
    val base64 = withContext(Dispatchers.IO) {
        ImageCompressor.compressToBase64(context, uri)
    }
    // On a null result the view model is not touched and no error surfaces.
    if (base64 != null) {
        viewModel.setAssignmentImage(base64)
    }
}
