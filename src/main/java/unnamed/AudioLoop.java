package unnamed;

import android.media.AudioRecord;
import android.media.AudioTrack;

import com.elnoren.evr.CallService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uniffi.evr_core.MobileSession;
import uniffi.evr_core.MobileSessionException;

/**
 * One of the call's audio threads, for as long as the service is capturing: mode 0 sends
 * microphone frames to the session, mode 1 plays the frames the session received.
 */
public final class AudioLoop implements Runnable {
    /**
     * 20 ms of mono audio at 48 kHz, the frame the session sends.
     */
    private static final int FRAME_SAMPLES = 960;

    private final CallService service;
    private final int mode;

    public AudioLoop(CallService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) {
            capture();
        } else {
            play();
        }
    }

    private void capture() {
        short[] frame = new short[FRAME_SAMPLES];
        while (service.capturing.get()) {
            AudioRecord record = service.audioRecord;
            MobileSession session = service.session;
            if (record == null || record.read(frame, 0, FRAME_SAMPLES) != FRAME_SAMPLES
                || session == null || service.muted.get()) {
                continue;
            }
            List<Short> samples = new ArrayList<>(FRAME_SAMPLES);
            for (short sample : frame) {
                samples.add(sample);
            }
            try {
                session.sendPcm(samples);
            } catch (MobileSessionException refused) {
                // A frame the session refuses, for example while its queue is full, is dropped.
            }
        }
    }

    private void play() {
        while (service.capturing.get()) {
            short[] frame;
            try {
                frame = service.audioQueue.poll(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interrupted) {
                return;
            }
            AudioTrack track = service.audioTrack;
            if (frame != null && track != null) {
                track.write(frame, 0, frame.length);
            }
        }
    }
}
