/*
 * Drives CallService under Robolectric against a real second session from the core library. Each
 * test creates an invite on a free relay address, feeds the shadow microphone from
 * RecordingObserver and starts the service through a ServiceController, while peer takes the other
 * role with peerSide as its observer, so the test can wait on the peer's phases, codes and
 * received audio. Results are read from CallStateHolder's static state, which is reset before each
 * test and polled through await, since some changes arrive after the start command returns.
 * tearDown ends the peer and destroys the service so no call outlives its test.
 */
package com.elnoren.evr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uniffi.evr_core.RecordingObserver.freeRelay;
import static uniffi.evr_core.RecordingObserver.poll;
import static uniffi.evr_core.RecordingObserver.tone;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;


import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import uniffi.evr_core.EndpointRole;
import uniffi.evr_core.Evr_coreKt;
import uniffi.evr_core.MobileSession;
import uniffi.evr_core.RecordingObserver;
import uniffi.evr_core.SessionPhase;
import unnamed.CallStateHolder;
import unnamed.CallUiState;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    /**
     * Passed as both directory arguments of peer.start.
     */
    private static final String DIR = System.getProperty("java.io.tmpdir");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by Speaker.write; tests poll it with a timeout, so a frame that never plays fails the
     * test instead of hanging it.
     */
    private final LinkedBlockingQueue<short[]> played = new LinkedBlockingQueue<>();
    private final MobileSession peer = new MobileSession();
    private final RecordingObserver peerSide = new RecordingObserver();
    private ServiceController<CallService> controller;
    private String invite;

    @Before
    public void setUp() throws Exception {
        // The state is static and outlives each test; mask 14 leaves bit 0 clear, so the IDLE
        // passed is kept and the other fields take their defaults.
        CallStateHolder.state.setValue(new CallUiState(SessionPhase.IDLE, 14));
        // A fresh invite on a free relay address for every test, so no two tests share one.
        invite = Evr_coreKt.createInvite(freeRelay()).getEncoded();
        // Microphone reads by the service's AudioRecord get their samples from this source, and
        // clearSource in tearDown keeps it from reaching later tests.
        ShadowAudioRecord.setSource(RecordingObserver.microphone());
    }

    @After
    public void tearDown() {
        peer.end();
        if (controller != null) {
            controller.destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    /** A speaker that keeps what is played on it (Robolectric's AudioTrack drops 16-bit writes). */
    private final class Speaker extends AudioTrack {
        Speaker() {
            // 48 kHz mono 16-bit with a 7680-byte buffer: 3840 samples, or 80 ms, which is four
            // 960-sample frames.
            super(new AudioAttributes.Builder().build(), new AudioFormat.Builder().setSampleRate(48000)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build(),
                7680, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
        }

        @Override
        public int write(short[] audioData, int offsetInShorts, int sizeInShorts) {
            // Copies just the written range, so later changes to the caller's array don't alter
            // what the test sees.
            played.add(java.util.Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts));
            // Reporting the full count tells the caller the whole frame was written.
            return sizeInShorts;
        }
    }

    /** Holds the call's audio setup at its first device call until the test lets it go, or for a second. */
    @Implements(AudioRecord.class)
    public static final class HeldAudioSetup {
        /**
         * entered opens when the setup reaches the device query; proceed is opened by the test,
         * and the one-second wait bounds the hold if it never is.
         */
        static final CountDownLatch entered = new CountDownLatch(1);
        static final CountDownLatch proceed = new CountDownLatch(1);

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int format) throws InterruptedException {
            entered.countDown();
            proceed.await(1, TimeUnit.SECONDS);
            // A fixed positive size lets the setup go on as if the device had answered.
            return 3840;
        }
    }

    /**
     * Builds the service with a start intent carrying invite and role, then runs onCreate and
     * onStartCommand with start id 1.
     */
    private CallService start(String role) {
        controller = Robolectric.buildService(CallService.class,
            new Intent(app, CallService.class).putExtra("invite", invite).putExtra("role", role));
        return controller.create().startCommand(0, 1).get();
    }

    /**
     * withIntent swaps the controller's intent, so the action is delivered as a new start command
     * to the same service.
     */
    private void send(String action) {
        controller.withIntent(new Intent(app, CallService.class).setAction(action)).startCommand(0, 2);
    }

    private static CallUiState await(Predicate<CallUiState> condition) throws InterruptedException {
        // Checks every 20 ms for up to ten seconds, then asserts once more so a timeout reports
        // the last phase and error.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.test(CallStateHolder.state.getValue()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        CallUiState state = CallStateHolder.state.getValue();
        assertTrue("state " + state.getPhase() + " " + state.getError(), condition.test(state));
        return state;
    }

    private CallService connect(boolean micGranted) throws Exception {
        // The grant must come before start, since the permission is checked when the call
        // connects, as withoutMicrophonePermissionTheCallEnds shows.
        if (micGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        CallService service = start("CREATOR");
        peer.start(invite, EndpointRole.JOINER, DIR, DIR, peerSide);
        // Waits only for the peer's side; callers still await the service's own state where they
        // need it.
        peerSide.await(SessionPhase.CONNECTED);
        return service;
    }

    @Test
    public void startsACallInTheForegroundAndConnects() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CallService service = start("CREATOR");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("encrypted_calls", notification.getChannelId());
        assertEquals(app.getString(R.string.call_notification_title),
            notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.call_notification_text),
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_call_secure, notification.getSmallIcon().getResId());
        assertEquals(1, notification.actions.length);
        assertEquals("End call", notification.actions[0].title.toString());
        Intent end = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(CallService.ACTION_END, end.getAction());
        assertEquals(CallService.class.getName(), end.getComponent().getClassName());
        // Right after start the phase may still be either early phase, so both are accepted before
        // waiting for WAITING_FOR_PEER.
        assertTrue(CallStateHolder.state.getValue().getPhase() == SessionPhase.BOOTSTRAPPING_TOR
            || CallStateHolder.state.getValue().getPhase() == SessionPhase.WAITING_FOR_PEER);
        await(state -> state.getPhase() == SessionPhase.WAITING_FOR_PEER);

        peer.start(invite, EndpointRole.JOINER, DIR, DIR, peerSide);
        CallUiState connected = await(state -> state.getPhase() == SessionPhase.CONNECTED
            && state.getVerificationCode() != null);
        String code = poll(peerSide.codes);
        // The screen's code is the peer's code split into groups of two, two and the rest, for
        // example 123456 shown as 12 34 56.
        assertEquals(code.substring(0, 2) + " " + code.substring(2, 4) + " " + code.substring(4), connected.getVerificationCode());
    }

    @Test
    public void carriesAudioBothWays() throws Exception {
        CallService service = connect(true);
        await(state -> state.getPhase() == SessionPhase.CONNECTED);
        // A frame at the peer shows the capture loop runs; capturing is checked right after.
        assertNotNull("microphone frame at the peer", peerSide.audio.poll(10, TimeUnit.SECONDS));
        assertTrue(service.capturing.get());
        // Installed after connecting, it is still used because the playback loop reads
        // service.audioTrack again for every frame.
        service.audioTrack = new Speaker();
        peer.sendPcm(tone(960));
        short[] written = played.poll(10, TimeUnit.SECONDS);
        assertNotNull("peer audio on the speaker", written);
        // One 960-sample tone arrives as one whole frame of the same length.
        assertEquals(960, written.length);
    }

    @Test
    public void muteStopsTheMicrophoneUntilUnmuted() throws Exception {
        connect(true);
        assertNotNull(peerSide.audio.poll(10, TimeUnit.SECONDS));
        send(CallService.ACTION_TOGGLE_MUTE);
        // The toggle updates the state within the start command, so no await is needed here.
        assertTrue(CallStateHolder.state.getValue().getMuted());
        // The pause lets frames sent before the mute arrive, and clearing them leaves only frames
        // sent while muted to fail the next check.
        Thread.sleep(200);
        peerSide.audio.clear();
        assertNull("no frame while muted", peerSide.audio.poll(500, TimeUnit.MILLISECONDS));
        send(CallService.ACTION_TOGGLE_MUTE);
        assertFalse(CallStateHolder.state.getValue().getMuted());
        assertNotNull(peerSide.audio.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void endActionEndsTheCallOnBothSides() throws Exception {
        CallService service = connect(true);
        await(state -> state.getPhase() == SessionPhase.CONNECTED);
        assertNotNull("microphone frame at the peer", peerSide.audio.poll(10, TimeUnit.SECONDS));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Fires the notification's own saved intent, so the End button's wiring is what gets
        // tested.
        controller.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        // ENDED and capturing false are set before the start command returns; releasing the
        // devices may come later, hence the await below.
        assertEquals(SessionPhase.ENDED, CallStateHolder.state.getValue().getPhase());
        assertFalse(service.capturing.get());
        // the session's own ENDED callback may be the one that releases the devices
        await(state -> service.audioRecord == null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        peerSide.await(SessionPhase.ENDED);
    }

    @Test
    @Config(shadows = HeldAudioSetup.class)
    public void endDuringAudioSetupReleasesTheDevicesItCreates() throws Exception {
        CallService service = connect(true);
        // The setup is now held inside the device query with the call connected.
        assertTrue(HeldAudioSetup.entered.await(10, TimeUnit.SECONDS));
        send(CallService.ACTION_END);
        // The setup is released only after END was handled, so any device it then creates must
        // still be freed.
        HeldAudioSetup.proceed.countDown();
        // the peer sees the end only once the setup has returned
        peerSide.await(SessionPhase.ENDED);
        assertNull(service.audioRecord);
        assertNull(service.audioTrack);
    }

    @Test
    public void peerHangingUpEndsTheCall() throws Exception {
        CallService service = connect(true);
        // Waiting on capturing too makes the hang-up land while the audio loops run.
        await(state -> state.getPhase() == SessionPhase.CONNECTED && service.capturing.get());
        peer.end();
        // The service must stop itself on the peer's end with no action from the test.
        await(state -> state.getPhase() == SessionPhase.ENDED && shadowOf(service).isStoppedBySelf());
        assertFalse(service.capturing.get());
        assertNull(service.audioTrack);
    }

    @Test
    public void startsNothingWithoutInviteAndRole() {
        // Each start intent lacks one extra; the second carries the invite but no role, and extras
        // from the first are not merged in.
        controller = Robolectric.buildService(CallService.class, new Intent(app, CallService.class).putExtra("role", "CREATOR"));
        CallService service = controller.create().startCommand(0, 1).get();
        controller.withIntent(new Intent(app, CallService.class).putExtra("invite", invite)).startCommand(0, 2);
        // Neither start brings the service to the foreground, creates a session or moves the phase
        // from IDLE.
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertNull(service.session);
        assertEquals(SessionPhase.IDLE, CallStateHolder.state.getValue().getPhase());
    }

    @Test
    public void garbledInviteShowsAnErrorAndStops() {
        invite = "garbled";
        CallService service = start("JOINER");
        // The error is set before the start command returns, and the service stops itself without
        // a session.
        assertEquals("Could not start the encrypted call.", CallStateHolder.state.getValue().getError());
        assertNull(service.session);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutMicrophonePermissionTheCallEnds() throws Exception {
        CallService service = connect(false);
        // Without the grant the call still connects, then the service ends it with this message
        // and the peer sees ENDED.
        await(state -> "Microphone permission is required.".equals(state.getError()) && shadowOf(service).isStoppedBySelf());
        assertFalse(service.capturing.get());
        peerSide.await(SessionPhase.ENDED);
    }

    @Test
    public void secondStartWhileActiveIsIgnored() throws Exception {
        CallService service = start("CREATOR");
        MobileSession first = service.session;
        await(state -> state.getPhase() == SessionPhase.WAITING_FOR_PEER);
        // A different invite and role while the first call waits must not replace its session or
        // change its phase.
        controller.withIntent(new Intent(app, CallService.class)
            .putExtra("invite", Evr_coreKt.createInvite(freeRelay()).getEncoded()).putExtra("role", "JOINER"))
            .startCommand(0, 2);
        assertEquals(first, service.session);
        assertEquals(SessionPhase.WAITING_FOR_PEER, CallStateHolder.state.getValue().getPhase());
    }

    @Test
    public void sessionErrorReachesTheState() throws Exception {
        String relay = freeRelay();
        invite = Evr_coreKt.createInvite(relay).getEncoded();
        // the relay's port is taken, so the creator cannot listen on it
        try (ServerSocket taken = new ServerSocket(Integer.parseInt(relay.split(":")[1]), 1, InetAddress.getLoopbackAddress())) {
            CallService service = start("CREATOR");
            // FAILED must come with an error text and with the service stopping itself.
            CallUiState failed = await(state -> state.getPhase() == SessionPhase.FAILED && shadowOf(service).isStoppedBySelf());
            assertNotNull(failed.getError());
        }
    }
}
