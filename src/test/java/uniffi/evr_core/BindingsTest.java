/*
 * Exercises the core's generated bindings directly, without the app's screens. Invites are created
 * and decoded back, bad relays and invites are refused with typed exceptions, a VoiceSession is
 * stepped through its phases, and the audio codec is checked on round trips and on wrong sizes.
 * Two MobileSessions on one invite then connect through a relay on a free loopback port, exchange
 * one frame each way and end, with RecordingObserver collecting their callbacks and waiting on
 * them. The last test shows which calls a MobileSession refuses before and during a run.
 */
package uniffi.evr_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static uniffi.evr_core.RecordingObserver.freeRelay;
import static uniffi.evr_core.RecordingObserver.poll;
import static uniffi.evr_core.RecordingObserver.tone;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * The system temp directory, passed as both directory arguments of start.
     */
    private static final String DIR = System.getProperty("java.io.tmpdir");

    @Test
    public void createdInviteInspectsToTheSameSummary() {
        String relay = "127.0.0.1:4433";
        InviteSummary created = Evr_coreKt.createInvite(relay);
        assertEquals(relay, created.getRelay());
        // expiresAt is in seconds since the epoch, hence the division by 1000; it must lie more
        // than one hour and at most seven days ahead.
        long ahead = created.getExpiresAt() - System.currentTimeMillis() / 1000;
        assertTrue("expiry " + ahead + " s ahead", ahead > 3600 && ahead <= 7 * 24 * 3600);

        InviteSummary inspected = Evr_coreKt.inspectInvite(created.getEncoded());
        assertEquals(created.getEncoded(), inspected.getEncoded());
        assertEquals(relay, inspected.getRelay());
        assertEquals(created.getExpiresAt(), inspected.getExpiresAt());
        // the library loads through UniffiLib with no contract or checksum mismatch logged
        UniffiLib.Companion.loadInstance();
        // Any log line containing "mismatch" during loading fails the test.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("mismatch")));
    }

    @Test
    public void badRelaysAndInvitesAreRefused() {
        // Empty, no port, port 0, port 65536 just past the 16-bit range, and an empty host must
        // each give InvalidRelay.
        for (String relay : new String[] {"", "127.0.0.1", "127.0.0.1:0", "127.0.0.1:65536", ":4433"}) {
            assertThrows(relay, CoreApiException.InvalidRelay.class, () -> Evr_coreKt.createInvite(relay));
        }
        String token = Evr_coreKt.createInvite("127.0.0.1:4433").getEncoded();
        // A valid token cut short by three characters is refused like an empty or garbled one.
        for (String invite : new String[] {"", "garbled", token.substring(0, token.length() - 3)}) {
            assertThrows(invite, CoreApiException.InvalidInvite.class, () -> Evr_coreKt.inspectInvite(invite));
        }
    }

    @Test
    public void voiceSessionMovesThroughItsPhases() {
        VoiceSession session = new VoiceSession();
        assertEquals(SessionPhase.IDLE, session.phase());
        session.beginBootstrap();
        assertEquals(SessionPhase.BOOTSTRAPPING_TOR, session.phase());
        session.waitForPeer();
        assertEquals(SessionPhase.WAITING_FOR_PEER, session.phase());
        session.beginConnecting();
        assertEquals(SessionPhase.CONNECTING, session.phase());
        session.markConnected();
        assertEquals(SessionPhase.CONNECTED, session.phase());
        session.beginReconnecting();
        assertEquals(SessionPhase.RECONNECTING, session.phase());
        session.fail();
        assertEquals(SessionPhase.FAILED, session.phase());
        session.end();
        assertEquals(SessionPhase.ENDED, session.phase());
        session.destroy();
    }

    @Test
    public void codecRoundTripsAFrame() throws AudioException {
        AudioCodec codec = new AudioCodec();
        List<Short> pcm = tone(960);
        // 960 samples is the frame length the codec accepts, as codecRefusesWrongSizes shows.
        byte[] packet = codec.encodePcm(pcm);
        List<Short> decoded = codec.decodePacket(packet);
        assertEquals(960, decoded.size());
        for (int i = 0; i < pcm.size(); i++) {
            // mu-law keeps each sample within a few percent of its size
            assertEquals(pcm.get(i), decoded.get(i), 16 + Math.abs(pcm.get(i)) / 16.0);
        }
    }

    @Test
    public void codecRefusesWrongSizes() throws AudioException {
        AudioCodec codec = new AudioCodec();
        AudioException.InvalidPcmLength shortFrame =
            assertThrows(AudioException.InvalidPcmLength.class, () -> codec.encodePcm(tone(480)));
        assertEquals(960, shortFrame.getExpected());
        assertEquals(480, shortFrame.getActual());
        // 1276 bytes is refused as too large, an empty packet fails inside the codec, and 100
        // bytes decode to 100 samples rather than 960.
        assertThrows(AudioException.PacketTooLarge.class, () -> codec.decodePacket(new byte[1276]));
        assertThrows(AudioException.CodecFailure.class, () -> codec.decodePacket(new byte[0]));
        AudioException.InvalidDecodedLength wrongLength =
            assertThrows(AudioException.InvalidDecodedLength.class, () -> codec.decodePacket(new byte[100]));
        assertEquals(960, wrongLength.getExpected());
        assertEquals(100, wrongLength.getActual());
    }

    @Test
    public void twoSessionsConnectTalkAndHangUp() throws Exception {
        String invite = Evr_coreKt.createInvite(freeRelay()).getEncoded();
        RecordingObserver creatorSide = new RecordingObserver();
        RecordingObserver joinerSide = new RecordingObserver();
        MobileSession creator = new MobileSession();
        MobileSession joiner = new MobileSession();
        creator.start(invite, EndpointRole.CREATOR, DIR, DIR, creatorSide);
        joiner.start(invite, EndpointRole.JOINER, DIR, DIR, joinerSide);

        // await returns every phase recorded so far, so these lists fix each side's exact path:
        // the creator waits for a peer, while the joiner connects.
        assertEquals(Arrays.asList(SessionPhase.BOOTSTRAPPING_TOR, SessionPhase.WAITING_FOR_PEER, SessionPhase.CONNECTED),
            creatorSide.await(SessionPhase.CONNECTED));
        assertEquals(Arrays.asList(SessionPhase.BOOTSTRAPPING_TOR, SessionPhase.CONNECTING, SessionPhase.CONNECTED),
            joinerSide.await(SessionPhase.CONNECTED));
        String code = poll(creatorSide.codes);
        assertTrue(code, code.matches("\\d{6}"));
        assertEquals(code, poll(joinerSide.codes));
        assertTrue(creator.isActive() && joiner.isActive());

        creator.sendPcm(tone(960));
        // One 960-sample frame sent by the creator must reach the joiner's onAudio with its length
        // kept.
        List<Short> heard = joinerSide.audio.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(heard);
        assertEquals(960, heard.size());
        joiner.sendPcm(tone(960));
        assertNotNull(creatorSide.audio.poll(10, java.util.concurrent.TimeUnit.SECONDS));

        // Only the creator ends, yet both sides must reach ENDED and stop being active.
        creator.end();
        creatorSide.await(SessionPhase.ENDED);
        joinerSide.await(SessionPhase.ENDED);
        assertFalse(creator.isActive());
        assertFalse(joiner.isActive());
    }

    @Test
    public void sessionRefusesWhatItCannotDo() throws Exception {
        MobileSession session = new MobileSession();
        RecordingObserver observer = new RecordingObserver();
        assertThrows(MobileSessionException.InvalidInvite.class,
            () -> session.start("garbled", EndpointRole.JOINER, DIR, DIR, observer));
        String invite = Evr_coreKt.createInvite(freeRelay()).getEncoded();
        // A directory that does not exist, given as the first directory argument, makes start fail
        // with StateUnavailable.
        String missing = new File(DIR, "evr-no-such-dir").getPath();
        assertThrows(MobileSessionException.StateUnavailable.class,
            () -> session.start(invite, EndpointRole.CREATOR, missing, DIR, observer));
        // sendPcm is refused before start, and still refused while the session only waits for a
        // peer.
        assertThrows(MobileSessionException.NotRunning.class, () -> session.sendPcm(tone(960)));

        session.start(invite, EndpointRole.CREATOR, DIR, DIR, observer);
        observer.await(SessionPhase.WAITING_FOR_PEER);
        assertThrows(MobileSessionException.NotRunning.class, () -> session.sendPcm(tone(960)));
        // A second start on a running session is refused, even with a new observer.
        assertThrows(MobileSessionException.AlreadyRunning.class,
            () -> session.start(invite, EndpointRole.CREATOR, DIR, DIR, new RecordingObserver()));
        session.end();
        observer.await(SessionPhase.ENDED);
        assertFalse(session.isActive());
    }
}
