/*
 * Runs a tutoring chat for one subject. Everything it shows comes from TutorChatViewModel's
 * uiState flow, and user actions (send, mic, text-to-speech, voice choice, retry, leaving) go back
 * to that view model. Photos take a local route: the bottom sheet starts the camera or gallery
 * launcher, and the resulting URI is compressed to Base64 off the main thread and then passed to
 * sendMessageWithImage. The camera and microphone each sit behind a runtime permission state whose
 * grant callback does what the button would have done. Sheet visibility, the pending camera URI
 * and photo errors are the only state held in the composable; leaving by back arrow or system Back
 * calls endSession before onBack.
 */
package ru.norlerix.app.presentation.screen.chat

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.norlerix.app.presentation.components.chat.ChatBubble
import ru.norlerix.app.presentation.components.chat.InputToolbar
import ru.norlerix.app.presentation.components.chat.SocratRow
import ru.norlerix.app.presentation.components.chat.StreamingDots
import ru.norlerix.app.presentation.components.chat.VoicePickerDialog
import ru.norlerix.app.presentation.components.common.MaxWidthContainer
import ru.norlerix.app.presentation.components.common.PaywallDialog
import ru.norlerix.app.presentation.components.gamification.AssignmentCompleteCelebration
import ru.norlerix.app.presentation.components.gamification.ConfettiOverlay
import ru.norlerix.app.presentation.components.gamification.ConfettiPresets
import ru.norlerix.app.presentation.components.gamification.MissionCompleteCelebration
import ru.norlerix.app.presentation.theme.Gradients
import ru.norlerix.app.presentation.theme.LocalAdaptiveDimens
import ru.norlerix.app.presentation.theme.TomatoRed
import ru.norlerix.app.presentation.util.ImageCompressor

/**
 * The subject key picks the title. The view model defaults to the Hilt instance from the nearest
 * ViewModelStoreOwner, so it outlives recompositions of this function.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun TutorChatScreen(
    childId: Int,
    subject: String,
    onBack: () -> Unit,
    viewModel: TutorChatViewModel = hiltViewModel()
) {
    // collectAsState recomposes on every new state the view model emits, and each branch below
    // reads this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // The auto-scroll effect below moves this list state to the last message.
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // When the user grants microphone access in the system dialog, the callback starts the mic at
    // once, so the first tap needs no second tap; a denial does nothing.
    val micPermission = rememberPermissionState(Manifest.permission.RECORD_AUDIO) { granted ->
        if (granted) viewModel.toggleMic()
    }

    // --- Photo / Camera state ---
    var showPhotoSheet by remember { mutableStateOf(false) }
    // Holds a photo failure message, which the snackbar below shows and its three-second timer
    // clears.
    var photoError by remember { mutableStateOf<String?>(null) }
    // This scope belongs to the composition, so image work started here is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Saved with the screen's state, so a camera result that arrives after recreation finds it.
    var cameraPhotoUri by rememberSaveable { mutableStateOf<Uri?>(null) }

    // Encodes the picked image off the main thread and sends it, reporting failures via photoError
    fun processAndSendImage(uri: Uri) {
        // Compression runs on Dispatchers.IO. The code then continues on the scope's own
        // dispatcher to call the view model and write photoError.
        scope.launch {
            try {
                val base64 = withContext(Dispatchers.IO) {
                    // A null result becomes an empty string, so null and empty both fall into the
                    // failure branch below.
                    ImageCompressor.compressToBase64(context, uri).orEmpty()
                }
                // Only a non-empty payload is sent. For example, if the compressor returns null
                // for an unreadable URI, the user sees the processing message and nothing is sent.
                if (base64.isNotEmpty()) {
                    viewModel.sendMessageWithImage(base64)
                } else {
                    photoError = "Не удалось обработать фото"
                }
            } catch (e: Exception) {
                // Any exception from compression or sending lands here. It gets a different
                // message than the empty-result case, so the two failures read differently on
                // screen.
                photoError = "Ошибка при отправке фото"
            }
        }
    }

    // TakePicture writes the photo into the URI passed to launch and reports only a boolean, so
    // the callback has to read the URI back from cameraPhotoUri.
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            // If cameraPhotoUri is null, the captured photo is not sent and no error is shown.
            cameraPhotoUri?.let { processAndSendImage(it) }
        }
    }

    // GetContent returns the chosen content URI, or null when the user backs out; the null case is
    // ignored.
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            processAndSendImage(uri)
        }
    }

    // On grant, this repeats the camera button's granted branch: it creates a cache file, wraps it
    // in a FileProvider URI, stores the URI and launches the camera.
    val cameraPermission = rememberPermissionState(Manifest.permission.CAMERA) { granted ->
        if (granted) {
            // The millisecond timestamp gives each capture its own file name in the cache
            // directory.
            val photoFile = File(context.cacheDir, "umka_photo_${System.currentTimeMillis()}.jpg")
            // The authority is the package name plus ".fileprovider". It must match a provider
            // declared in the manifest, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photoFile)
            // The URI is stored before launch because the launcher's result carries only success
            // or failure.
            cameraPhotoUri = uri
            cameraLauncher.launch(uri)
        }
    }

    // Auto-scroll on new messages or content updates
    LaunchedEffect(uiState.messages.size, uiState.messages.lastOrNull()?.content) {
        // This guards against an empty list, where size - 1 would give an index of -1.
        if (uiState.messages.isNotEmpty()) {
            // The effect is keyed on both the size and the last message's content, so text
            // streaming into an existing message also scrolls. For example, with five messages it
            // scrolls to index 4.
            listState.animateScrollToItem(uiState.messages.size - 1)
        }
    }

    // The system Back leaves as the top bar's back arrow does, ending the session first.
    BackHandler {
        viewModel.endSession()
        onBack()
    }

    // While the limit flag is set, a paywall dialog is shown. Both dismissing it and choosing
    // plans clear the error and leave the screen; neither path calls endSession.
    if (uiState.sessionLimitReached) {
        PaywallDialog(
            onDismiss = { viewModel.dismissError(); onBack() },
            onViewPlans = { viewModel.dismissError(); onBack() }
        )
    }

    // Maps the subject key to a Russian title. Any other key, including an empty one, gets the
    // default title.
    val subjectTitle = when (subject) {
        "math" -> "Математика"
        "russian" -> "Русский язык"
        "reading" -> "Чтение"
        "nature" -> "Окружающий мир"
        else -> "Сократ"
    }

    Scaffold(
        modifier = Modifier.background(Gradients.homeBackground),
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = subjectTitle, style = TextStyle(fontWeight = FontWeight.SemiBold))
                        // The streak badge appears only from two days upward; at one day only the
                        // title shows.
                        if (uiState.streakDays > 1) {
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = "\uD83D\uDD25${uiState.streakDays}",
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                color = TomatoRed
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = {
                        viewModel.endSession()
                        onBack()
                    }) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Назад",
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.toggleTts() }) {
                        // The icon and its accessibility label both switch on isTtsEnabled, so the
                        // label names the action a tap will take.
                        Icon(
                            if (uiState.isTtsEnabled) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
                            contentDescription = if (uiState.isTtsEnabled) "Выключить озвучку" else "Включить озвучку",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    IconButton(onClick = { viewModel.openVoicePicker() }) {
                        // This only asks the view model to open the picker; the dialog itself
                        // appears further down once showVoicePicker turns true.
                        Icon(
                            Icons.Default.Mic,
                            contentDescription = "Голос",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    IconButton(onClick = { if (!uiState.isSending) viewModel.retry() }) {
                        // The tap calls retry only when nothing is sending. While a message is
                        // sending, the button stays clickable but does nothing.
                        Icon(
                            Icons.Default.Refresh,
                            contentDescription = "Отмена",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        containerColor = Color.Transparent
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
          // Limits the chat to the adaptive chat width and applies the Scaffold padding, so
          // content starts below the top bar.
          MaxWidthContainer(
            modifier = Modifier.padding(padding),
            maxWidth = LocalAdaptiveDimens.current.chatMaxWidth
          ) {
            // The 88dp bottom padding lets the last bubble scroll clear of the input toolbar laid
            // over the bottom of the same box.
            LazyColumn(
                state = listState,
                contentPadding = PaddingValues(top = 8.dp, bottom = 88.dp),
                modifier = Modifier.fillMaxSize()
            ) {
                // A bubble shows as playing only when its id equals playingMessageId, so at most
                // one bubble is marked at a time.
                items(uiState.messages) { message ->
                    ChatBubble(
                        message = message,
                        isPlaying = uiState.playingMessageId == message.id,
                        onPlayTTS = { viewModel.playMessageTTS(message.id, message.content) },
                        onStopTTS = { viewModel.stopTTS() }
                    )
                }

                // Streaming cursor
                if (uiState.isSending && uiState.messages.lastOrNull()?.role == "assistant" &&
                    uiState.messages.last().content.isEmpty()
                ) {
                    // The dots fill the gap between adding an empty assistant message and the
                    // arrival of its first text. Once content is non-empty, the bubble shows the
                    // text and the dots go away.
                    item {
                        Row(
                            modifier = Modifier
                                .padding(horizontal = 16.dp, vertical = 4.dp)
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start
                        ) {
                            StreamingDots()
                        }
                    }
                }

                // Quick replies after last Socrates message
                if (!uiState.isSending && uiState.messages.isNotEmpty() &&
                    uiState.messages.last().role != "user" && uiState.subjectColor != null
                ) {
                    // Quick replies appear only after sending has finished, when the last message
                    // is not from the user and subjectColor is set. A tapped reply goes through
                    // sendMessage like typed text.
                    item {
                        SocratRow(
                            text = "",
                            subjectColor = uiState.subjectColor ?: "#D94F38",
                            replies = uiState.quickReplies,
                            contentPadding = PaddingValues(start = 66.dp),
                            onReplyClick = { viewModel.sendMessage(it) }
                        )
                    }
                }
            }

            // Error display
            uiState.errorMessage?.let { error ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 32.dp)
                ) {
                    // The error text is centred over the whole chat area, drawn on top of the
                    // list.
                    Text(
                        text = error,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }

            // Input toolbar
            Box(modifier = Modifier.fillMaxSize().padding(5.dp), contentAlignment = Alignment.BottomCenter) {
                // The whole toolbar is disabled while sending, and the mic is also disabled while
                // already listening, so recording cannot start twice.
                InputToolbar(
                    value = uiState.inputText,
                    onValueChange = viewModel::onInputChanged,
                    onSend = viewModel::sendMessage,
                    isRecording = uiState.isListening,
                    enableMic = !uiState.isSending && !uiState.isListening,
                    onMicClick = {
                        if (micPermission.status.isGranted) {
                            viewModel.toggleMic()
                        } else {
                            // Without permission, a tap only asks for it; the grant callback on
                            // micPermission then starts the mic.
                            micPermission.launchPermissionRequest()
                        }
                    },
                    onPhotoClick = { showPhotoSheet = true },
                    enabled = !uiState.isSending
                )
            }
          }

            // Gamification celebrations
            if (uiState.lastPoints >= 10) {
                // Confetti shows whenever the latest point award is 10 or more, and stays for as
                // long as lastPoints holds such a value.
                ConfettiOverlay(ConfettiPresets.celebratePoints())
            }
            if (uiState.showMissionComplete) {
                // Each celebration stays on screen until its onDismiss clears the flag in the view
                // model.
                MissionCompleteCelebration(
                    message = uiState.missionRewardText,
                    onDismiss = viewModel::dismissMissionComplete
                )
            }
            if (uiState.showAssignmentComplete) {
                AssignmentCompleteCelebration(
                    xp = uiState.assignmentCompleteXp,
                    message = uiState.assignmentCompleteMessage,
                    onDismiss = viewModel::dismissAssignmentComplete
                )
            }

            // Error snackbar
            val displayError = uiState.speechError ?: photoError
            // A speech error takes precedence over a photo error when both are set.
            if (displayError != null) {
                // The effect is keyed on the message, so a new error restarts the three-second
                // timer. When the timer fires it clears only photoError, so a speech error stays
                // until the view model clears it.
                LaunchedEffect(displayError) {
                    kotlinx.coroutines.delay(3000)
                    photoError = null
                }
                Snackbar(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp)
                ) { Text(displayError) }
            }
        }

        // Voice picker dialog
        if (uiState.showVoicePicker) {
            // All dialog state comes from uiState; selection, preview, stop and close are
            // forwarded to the view model.
            VoicePickerDialog(
                voices = uiState.voices,
                selectedVoiceId = uiState.selectedVoiceId,
                isLoading = uiState.isLoadingVoices,
                previewingVoiceId = uiState.previewingVoiceId,
                onVoiceSelected = { viewModel.selectVoice(it) },
                onPreviewVoice = { viewModel.previewVoice(it) },
                onStopPreview = { viewModel.stopPreview() },
                onDismiss = { viewModel.closeVoicePicker() }
            )
        }

        // Camera picker bottom sheet
        if (showPhotoSheet) {
            // skipPartiallyExpanded makes the sheet open fully in one step instead of stopping
            // halfway.
            ModalBottomSheet(
                onDismissRequest = { showPhotoSheet = false },
                sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "Отправить фото",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The sheet closes before acting. With permission the camera starts at once;
                    // otherwise the request runs, and its callback starts the camera on grant.
                    Button(
                        onClick = {
                            showPhotoSheet = false
                            if (cameraPermission.status.isGranted) {
                                // This is the same file and URI setup as in the permission
                                // callback, so both routes leave cameraPhotoUri set before launch.
                                val photoFile = File(context.cacheDir, "umka_photo_${System.currentTimeMillis()}.jpg")
                                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photoFile)
                                cameraPhotoUri = uri
                                cameraLauncher.launch(uri)
                            } else {
                                cameraPermission.launchPermissionRequest()
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Icon(Icons.Default.CameraAlt, contentDescription = null)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Сделать фото")
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    // The gallery launch passes an image MIME filter, so the picker offers images
                    // only; no runtime permission is requested on this route.
                    OutlinedButton(
                        onClick = {
                            showPhotoSheet = false
                            galleryLauncher.launch("image/*")
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Icon(Icons.Default.PhotoLibrary, contentDescription = null)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Выбрать из галереи")
                    }
                    Spacer(modifier = Modifier.height(32.dp))
                }
            }
        }
    }
}
