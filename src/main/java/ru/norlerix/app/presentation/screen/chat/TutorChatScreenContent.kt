package ru.norlerix.app.presentation.screen.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted

import ru.norlerix.app.presentation.components.chat.ChatInputBar
import ru.norlerix.app.presentation.components.chat.ParentAudioBanner
import ru.norlerix.app.presentation.components.common.ErrorState
import ru.norlerix.app.presentation.components.common.LoadingState
import ru.norlerix.app.presentation.components.gamification.PointsPopup

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun TutorChatScreenContent(
    listState: LazyListState,
    uiState: ChatUiState,
    viewModel: TutorChatViewModel,
    micPermission: PermissionState,
    showPhotoSheet: MutableState<Boolean>,
) {
    Column(
        modifier            = Modifier
            .fillMaxSize()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Loading wins over error, and messages show only when neither is set. Every branch takes
        // weight(1f), so the rows below stay pinned to the bottom.
        when {
            uiState.isLoading -> Box(
                modifier         = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) { LoadingState() }

            uiState.error != null -> Box(
                modifier         = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // The elvis only satisfies the type, because this branch runs only when error is
                // non-null.
                ErrorState(
                    message  = uiState.error ?: "",
                    onRetry  = { viewModel.retry() },
                )
            }

            else -> LazyColumn(
                modifier            = Modifier.weight(1f).fillMaxWidth(),
                state               = listState,
                contentPadding      = PaddingValues(12.dp, 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keys must be unique message ids, or LazyColumn throws on duplicates. Each item
                // rescans all earlier messages for context. Example: for [peer "a", own, peer "b",
                // peer "c", own], item 4 gets ["b", "c"], and blank peer texts are skipped.
                items(
                    count = uiState.messages.size,
                    key   = { i -> uiState.messages[i].id },
                ) { i ->
                    val msg         = uiState.messages[i]
                    // Up to two most recent non-blank peer messages preceding this one
                    val peersBefore = uiState.messages
                        .take(i)
                        .filter { it.isPeerMessage && it.text.isNotBlank() }
                        .takeLast(2)
                        .map { it.text }

                    // Peer messages never receive peer context. Only the user's own messages get
                    // the preceding peer texts.
                    ChatMessageItem(
                        message          = msg,
                        isPlayingAudio   = uiState.isPlayingAudio,
                        isSending        = uiState.isSending,
                        contextComplexity = uiState.activeContextComplexity,
                        peerMessagesBefore = if (msg.isPeerMessage) emptyList() else peersBefore,
                    )
                }
            }
        }

        ParentAudioBanner(
            isPlaying = uiState.isPlayingParentAudio,
            modifier  = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        )

        // Zero or negative points hide the popup.
        PointsPopup(
            pointsEarned = uiState.lastAwardedPoints,
            visible      = uiState.lastAwardedPoints > 0,
            modifier     = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        )

        // Input is not ready until a session id exists.
        ChatInputBar(
            text          = uiState.inputText,
            onTextChange  = viewModel::onInputChanged,
            onSend        = viewModel::sendMessage,
            isSending     = uiState.isSending,
            isReady       = uiState.sessionId != null,
            isListening   = uiState.isListening,
            onMicToggle   = {
                if (micPermission.status.isGranted) {
                    // Listening toggles only once permission is granted.
                    viewModel.toggleMic()
                } else {
                    // Without permission, this tap only asks for it and does not start listening,
                    // so the user must tap again.
                    micPermission.launchPermissionRequest()
                }
            },
            onPhotoToggle = { showPhotoSheet.value = true },
        )
    }
}
