/*
 * Renders the app's one Compose screen and turns its buttons into core library calls and intents
 * to CallService. Create invite and Join both end in the start lambda, which stores the token and
 * role, asks for the microphone permission and, in the launcher's callback, starts the service in
 * the foreground. The call panel only reads CallStateHolder's flow, and Mute and End reach the
 * service as intent actions.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnoren.evr.CallService
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import uniffi.evr_core.CoreApiException
import uniffi.evr_core.EndpointRole
import uniffi.evr_core.Evr_coreKt
import uniffi.evr_core.SessionPhase

/**
 * The app's screen: create an invite and start a call as its creator, or join one with a pasted
 * invite; while a call runs, its phase, verification code and error, with Mute and End.
 */
object MainContent {
    @JvmField
    val content: @Composable () -> Unit = { Screen() }
}

/**
 * Shared by every text on the screen; buttons and the error line copy it with another color.
 */
private val textStyle = TextStyle(fontSize = 18.sp, color = Color.Black)

@Composable
private fun Screen() {
    val context = LocalContext.current
    var relay by remember { mutableStateOf("") }
    var invite by remember { mutableStateOf("") }
    var created by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    // pendingRole and pendingInvite carry the choice across the permission request, because the
    // launcher's callback receives only the grant result.
    var pendingRole by remember { mutableStateOf<EndpointRole?>(null) }
    var pendingInvite by remember { mutableStateOf("") }
    val call by CallStateHolder.state.collectAsState()
    // The call starts once the microphone permission was asked for; without it, CallService ends the
    // call when it connects and says why.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        // The grant result is not looked at; a callback with no pending role starts nothing, and
        // clearing the role afterwards keeps a later result from starting the same call again.
        pendingRole?.let { startCall(context, pendingInvite, it) }
        pendingRole = null
    }
    // Stores the token and role before launching, since the callback reads them; a second tap
    // before the result overwrites the first choice.
    val start = { token: String, role: EndpointRole ->
        pendingInvite = token
        pendingRole = role
        permission.launch(Manifest.permission.RECORD_AUDIO)
    }
    Column(Modifier.fillMaxWidth().background(Color.White).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Field("Relay (host:port)", relay) { relay = it }
        Button("Create invite") {
            // Clearing both first means a failed create leaves neither the old token's Start call
            // button nor the old message on screen.
            created = null
            message = null
            try {
                val summary = Evr_coreKt.createInvite(relay)
                created = summary.encoded
                message = "Invite: ${summary.encoded}\nRelay: ${summary.relay}\nExpires: ${localTime(summary.expiresAt)}"
            } catch (e: CoreApiException) {
                message = describe(e)
            }
        }
        created?.let { token -> Button("Start call") { start(token, EndpointRole.CREATOR) } }
        Field("Invite", invite) { invite = it }
        Button("Join") {
            message = null
            try {
                // Its result is ignored; if it throws, start is skipped and only the message
                // changes, and the same trimmed text is what the service receives.
                Evr_coreKt.inspectInvite(invite.trim())
                start(invite.trim(), EndpointRole.JOINER)
            } catch (e: CoreApiException) {
                message = describe(e)
            }
        }
        message?.let { SelectionContainer { BasicText(it, Modifier.padding(vertical = 8.dp), style = textStyle) } }
        // The panel stays while an error is set even when the phase is IDLE, so a call that failed
        // to start still shows its error and buttons.
        if (call.phase != SessionPhase.IDLE || call.error != null) {
            BasicText("Call: ${call.phase}", Modifier.padding(top = 16.dp), style = textStyle)
            call.verificationCode?.let { BasicText("Verification code: $it", style = textStyle) }
            call.error?.let { BasicText(it, style = textStyle.copy(color = Color(0xFFB00020))) }
            Row(Modifier.padding(top = 8.dp)) {
                Button(if (call.muted) "Unmute" else "Mute") { sendAction(context, CallService.ACTION_TOGGLE_MUTE) }
                Spacer(Modifier.width(8.dp))
                Button("End") { sendAction(context, CallService.ACTION_END) }
            }
        }
    }
}

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit) {
    BasicText(label, Modifier.padding(top = 12.dp), style = textStyle)
    // The field is controlled: it shows value and every edit comes back through onChange, so a
    // handler that ignored its argument would freeze the text.
    BasicTextField(
        value, onChange,
        Modifier.fillMaxWidth().border(1.dp, Color.Gray).padding(8.dp),
        textStyle = textStyle,
    )
}

@Composable
private fun Button(text: String, onClick: () -> Unit) {
    Spacer(Modifier.height(8.dp))
    BasicText(
        text,
        Modifier.clickable(onClick = onClick).background(Color(0xFF1B5E20)).padding(horizontal = 16.dp, vertical = 10.dp),
        style = textStyle.copy(color = Color.White),
    )
}

private fun describe(e: CoreApiException): String = when (e) {
    is CoreApiException.InvalidRelay -> "Invalid relay: give host:port."
    is CoreApiException.InvalidInvite -> "Invalid or expired invite."
    else -> "Error: ${e.javaClass.simpleName}"
}

/**
 * Formats in the device's zone and locale with the MEDIUM style; for instance 0 in a UTC zone with
 * US English gives a text such as Jan 1, 1970, 12:00:00 AM.
 */
private fun localTime(epochSeconds: Long): String =
    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
        .format(Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()))

private fun startCall(context: Context, invite: String, role: EndpointRole) {
    // The service gets the invite and the role's enum name, such as CREATOR, as extras; a service
    // started this way must soon call startForeground or the system stops the app.
    context.startForegroundService(
        Intent(context, CallService::class.java).putExtra("invite", invite).putExtra("role", role.name)
    )
}

private fun sendAction(context: Context, action: String) {
    context.startService(Intent(context, CallService::class.java).setAction(action))
}
