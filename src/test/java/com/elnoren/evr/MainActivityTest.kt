/*
 * Drives MainActivity under Robolectric through its Compose semantics tree rather than through
 * views. The Compose root is found once by walking the window's view tree, texts are read from
 * merged semantics nodes, and clicks and typing invoke the nodes' OnClick and SetText actions
 * directly. Each helper that acts on the screen idles the main looper afterwards, so recomposition
 * has run before the next read. Starting a call passes through the microphone permission request;
 * its granted result yields the CallService intent, which the test feeds to a service it builds,
 * while a second MobileSession plays the other end.
 */
package com.elnoren.evr

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import uniffi.evr_core.EndpointRole
import uniffi.evr_core.Evr_coreKt
import uniffi.evr_core.MobileSession
import uniffi.evr_core.RecordingObserver
import uniffi.evr_core.SessionPhase
import unnamed.CallStateHolder
import unnamed.CallUiState

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * Each test runs on a new instance, so each gets its own activity, already created, started,
     * resumed and made visible by setup().
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Looked up on first use, after setup has attached the content; the test fails with "no
     * compose root" if no view in the window is a RootForTest.
     */
    private val root: RootForTest by lazy { composeRoot(activity.window.decorView) ?: error("no compose root") }
    private var service: ServiceController<CallService>? = null
    /**
     * Plays the joining end in showsTheCallAndControlsIt; it is ended after every test, whether or
     * not that test started it.
     */
    private val peer = MobileSession()

    @Before
    fun idle() {
        // Call state is read through CallStateHolder rather than the activity, so it is set back
        // to IDLE before each test.
        CallStateHolder.state.value = CallUiState(SessionPhase.IDLE, 14)
        ShadowAudioRecord.setSource(RecordingObserver.microphone())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun endCall() {
        peer.end()
        service?.destroy()
        ShadowAudioRecord.clearSource()
    }

    private fun composeRoot(v: View): RootForTest? {
        if (v is RootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) composeRoot(v.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Display text and the content of editable fields both count, so a typed value can be found
     * like a label.
     */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun texts(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).flatMap { it.texts() }
    }

    /**
     * Matches a whole text exactly, not a substring, and throws NoSuchElementException when no
     * node has it; it does not idle first, so it sees the screen as last idled.
     */
    private fun node(text: String) = root.semanticsOwner.getAllSemanticsNodes(true).first { text in it.texts() }

    private fun click(text: String) {
        node(text).config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types into the field under the label: the fields are the editable nodes, in screen order. */
    private fun type(field: Int, text: String) {
        // Editable nodes are told apart by their SetText action; in these tests index 0 is the
        // relay field and index 1 the invite field.
        val fields = root.semanticsOwner.getAllSemanticsNodes(true).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        fields[field].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the microphone request as a user who allows it; returns the service the screen then started. */
    private fun allowMicrophone(): Intent {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // The permission is granted in the shadow before the result is delivered, so a later
        // permission check by the activity agrees with that result.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity.application).nextStartedService
    }

    /** A finger (or a mouse with its button held) put down at [from], moved to [to] and lifted there. */
    private fun drag(from: Offset, to: Offset, mouse: Boolean = false) {
        val down = SystemClock.uptimeMillis()
        val pointer = MotionEvent.PointerProperties().apply { toolType = if (mouse) MotionEvent.TOOL_TYPE_MOUSE else MotionEvent.TOOL_TYPE_FINGER }
        // Twelve events: a DOWN at from, ten MOVEs and an UP; minOf(i, 10) / 10 puts move 5
        // halfway and both move 10 and the UP exactly at to.
        for (i in 0..11) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val at = MotionEvent.PointerCoords().apply { (from + (to - from) * (minOf(i, 10) / 10f)).let { x = it.x; y = it.y } }
            val buttons = if (mouse && i < 11) MotionEvent.BUTTON_PRIMARY else 0
            val source = if (mouse) InputDevice.SOURCE_MOUSE else InputDevice.SOURCE_TOUCHSCREEN
            activity.window.decorView.dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, arrayOf(pointer), arrayOf(at), 0, buttons, 1f, 1f, 0, 0, source, 0)
            )
            // Advances the clock by about one frame per event, so a whole gesture spans about 190
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    /**
     * Polls in real time, idling the looper on each texts() call, so changes that arrive off the
     * main thread get up to 10 s to show; a substring match is enough.
     */
    private fun awaitText(text: String) {
        val end = System.currentTimeMillis() + 10_000
        while (texts().none { text in it } && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue("no '$text' in ${texts()}", texts().any { text in it })
    }

    @Test
    fun opensTheApp() {
        val shown = texts()
        for (text in listOf("Relay (host:port)", "Create invite", "Invite", "Join")) assertTrue(text, text in shown)
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/evr-screen.png").absoluteFile
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $png")
    }

    @Test
    fun createsAnInviteOrSaysWhyNot() {
        click("Create invite")
        assertTrue(texts().contains("Invalid relay: give host:port."))
        type(0, "127.0.0.1:4433")
        click("Create invite")
        val shown = texts().first { it.startsWith("Invite: ") }
        // The invite message has three lines: the token after "Invite: ", then the relay, then the
        // expiry.
        val token = shown.lines()[0].removePrefix("Invite: ")
        assertEquals("127.0.0.1:4433", Evr_coreKt.inspectInvite(token).relay)
        assertTrue(shown, shown.lines()[1] == "Relay: 127.0.0.1:4433" && shown.lines()[2].startsWith("Expires: "))
        // The creator selects the whole message with a mouse and copies it, to hand it to the one who joins.
        val message = node(shown).boundsInWindow
        // Both ends are inset 2 px from the message bounds so the press and the release fall
        // inside the text.
        drag(message.topLeft + Offset(2f, 2f), message.bottomRight - Offset(0f, 2f), mouse = true)
        activity.window.decorView.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0, KeyEvent.META_CTRL_ON))
        assertEquals(shown, activity.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text?.toString())
    }

    @Test
    fun startsACallAsCreatorOrJoiner() {
        type(0, RecordingObserver.freeRelay())
        click("Create invite")
        val token = texts().first { it.startsWith("Invite: ") }.lines()[0].removePrefix("Invite: ")
        click("Start call")
        val creator = allowMicrophone()
        assertEquals(CallService::class.java.name, creator.component!!.className)
        assertEquals(token, creator.getStringExtra("invite"))
        assertEquals("CREATOR", creator.getStringExtra("role"))

        type(1, "garbled")
        click("Join")
        assertTrue(texts().contains("Invalid or expired invite."))
        // allowMicrophone already took the creator's intent, so any intent found here would come
        // from the garbled join.
        assertNull(shadowOf(activity.application).nextStartedService)

        type(1, token)
        click("Join")
        val joiner = allowMicrophone()
        assertEquals(token, joiner.getStringExtra("invite"))
        assertEquals("JOINER", joiner.getStringExtra("role"))
    }

    @Test
    fun showsTheCallAndControlsIt() {
        val relay = RecordingObserver.freeRelay()
        type(0, relay)
        click("Create invite")
        val token = texts().first { it.startsWith("Invite: ") }.lines()[0].removePrefix("Invite: ")
        click("Start call")
        // Robolectric does not run started services itself, so the test builds CallService from
        // the screen's intent and delivers it as start id 1; later commands use ids 2 to 4.
        service = Robolectric.buildService(CallService::class.java, allowMicrophone()).create().startCommand(0, 1)
        awaitText("Call: WAITING_FOR_PEER")
        val peerSide = RecordingObserver()
        peer.start(token, EndpointRole.JOINER, activity.cacheDir.path, activity.cacheDir.path, peerSide)
        awaitText("Call: CONNECTED")
        val code = RecordingObserver.poll(peerSide.codes)
        // The peer's six digits show in pairs, so a code of 123456 reads "12 34 56".
        awaitText("Verification code: ${code.chunked(2).joinToString(" ")}")
        // On a short window the controls lie below its edge until the user swipes the screen up.
        val height = activity.window.decorView.height.toFloat()
        val endBottom = { node("End").let { it.positionInWindow.y + it.size.height } }
        assertTrue(endBottom() > height)
        drag(Offset(4f, height * 0.9f), Offset(4f, height * 0.1f))
        assertTrue(endBottom() <= height)

        click("Mute")
        // The Mute click only starts a service intent; the button reads Unmute only after the test
        // delivers that intent to the service.
        service!!.withIntent(shadowOf(activity.application).nextStartedService).startCommand(0, 2)
        assertTrue(texts().contains("Unmute"))
        click("Unmute")
        val unmute = shadowOf(activity.application).nextStartedService
        assertEquals(CallService.ACTION_TOGGLE_MUTE, unmute.action)
        service!!.withIntent(unmute).startCommand(0, 3)
        assertTrue(texts().contains("Mute"))

        click("End")
        val end = shadowOf(activity.application).nextStartedService
        assertEquals(CallService.ACTION_END, end.action)
        service!!.withIntent(end).startCommand(0, 4)
        // The app must show ENDED and the peer must reach ENDED too, so ending one side ends the
        // other.
        awaitText("Call: ENDED")
        peerSide.await(SessionPhase.ENDED)
    }
}
