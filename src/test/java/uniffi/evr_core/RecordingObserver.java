/*
 * Collects a session's callbacks for tests. Phases go into a list under this object's lock, with
 * notifyAll waking await; codes, audio frames and errors go into blocking queues that tests read
 * with a 10 s limit. Static helpers give a loopback relay address, a sine tone and a paced fake
 * microphone.
 */
package uniffi.evr_core;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowAudioRecord;

/** Test observer: keeps every callback, and waits for the ones a test expects. */
public final class RecordingObserver implements SessionObserver {
    public final List<SessionPhase> phases = new ArrayList<>();
    public final BlockingQueue<String> codes = new LinkedBlockingQueue<>();
    public final BlockingQueue<List<Short>> audio = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> errors = new LinkedBlockingQueue<>();

    @Override
    public synchronized void onStateChanged(SessionPhase phase) {
        phases.add(phase);
        notifyAll();
    }

    @Override
    public void onVerificationCode(String code) {
        codes.add(code);
    }

    @Override
    public void onAudio(List<Short> samples) {
        audio.add(samples);
    }

    @Override
    public void onError(String message) {
        errors.add(message);
    }

    /** Waits up to 10 s for phase, and returns the phases seen so far. */
    public synchronized List<SessionPhase> await(SessionPhase phase) throws InterruptedException {
        // Waits in 100 ms steps, each of which releases the lock so onStateChanged can add phases,
        // until the phase appears or 10 s pass.
        long end = System.currentTimeMillis() + 10_000;
        while (!phases.contains(phase) && System.currentTimeMillis() < end) {
            wait(100);
        }
        if (!phases.contains(phase)) {
            throw new AssertionError("no " + phase + " in " + phases);
        }
        // A copy, so later callbacks do not change the list the caller holds.
        return new ArrayList<>(phases);
    }

    public static String poll(BlockingQueue<String> queue) throws InterruptedException {
        // Gives null if nothing arrives within 10 s.
        return queue.poll(10, TimeUnit.SECONDS);
    }

    /** A loopback relay on a port that is free now. */
    public static String freeRelay() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes on return, so the port is
        // free but not reserved.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    public static List<Short> tone(int length) {
        List<Short> samples = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // Amplitude 8000 with a period of 16π, about 50 samples; i = 12 gives about 7980.
            samples.add((short) (8000 * Math.sin(i / 8.0)));
        }
        return samples;
    }

    /** A microphone that gives a frame of tone every 20 ms, as a real one paces its reads. */
    public static ShadowAudioRecord.AudioRecordSource microphone() {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int length, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read returns no samples.
                    return 0;
                }
                List<Short> samples = tone(length);
                for (int i = 0; i < length; i++) {
                    buffer[offset + i] = samples.get(i);
                }
                return length;
            }
        };
    }
}
