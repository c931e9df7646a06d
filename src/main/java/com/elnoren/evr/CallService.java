/*
 * Runs one call as a foreground service. A start intent carrying invite and role extras posts a
 * silent ongoing notification with an end action, creates the state and cache directories, and
 * starts a MobileSession with this service as its observer. The session then drives the rest
 * through callbacks: every phase is mirrored into CallStateHolder.state, CONNECTED opens the
 * recorder and playback track and starts two AudioLoop threads, received audio lands in
 * audioQueue, and ENDED or FAILED tear everything down. The capturing flag and the object lock
 * shared by releaseAudio and onStateChanged keep device setup and release from overlapping or
 * running twice.
 */
package com.elnoren.evr;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import uniffi.evr_core.EndpointRole;
import uniffi.evr_core.MobileSession;
import uniffi.evr_core.MobileSessionException;
import uniffi.evr_core.SessionObserver;
import uniffi.evr_core.SessionPhase;

import unnamed.Api29Helper;
import unnamed.Api31Helper;
import unnamed.Api36Helper;
import unnamed.Api37Helper;
import unnamed.AudioLoop;
import unnamed.CallStateHolder;
import unnamed.CallUiState;
import unnamed.Failures;
import unnamed.IconCompat;
import unnamed.NotificationAction;
import unnamed.Threads;

/**
 * Foreground service that runs an encrypted call session together with its
 * microphone capture and speaker playback, and publishes the session state.
 */
public final class CallService extends Service implements SessionObserver {

    /**
     * Intent actions checked at the top of onStartCommand; the end action is also the one wired
     * into the notification's button.
     */
    public static final String ACTION_END = "com.example.evr.action.END";
    public static final String ACTION_TOGGLE_MUTE = "com.example.evr.action.TOGGLE_MUTE";
    private static final int NOTIFICATION_ID = 7001;
    /**
     * Longest title or body kept; a longer string is cut with subSequence, so a 6000-character
     * title shows only its first 5120 characters.
     */
    private static final int MAX_CHARSEQUENCE_LENGTH = 5120;
    private static final int SAMPLE_RATE_HZ = 48000;
    /**
     * At 48000 Hz, 16-bit mono, 3840 bytes is 1920 samples, or 40 ms; it is a floor for the
     * recorder buffer when the platform minimum is smaller.
     */
    private static final int MIN_RECORD_BUFFER_BYTES = 3840;
    /**
     * Fixed playback buffer: 7680 bytes is 3840 samples, or 80 ms, at this rate and format.
     */
    private static final int PLAYBACK_BUFFER_BYTES = 7680;

    /**
     * Assigned only after start() succeeds and destroyed in onDestroy; every use is null-checked
     * because an end request or a permission failure can come while it is still null.
     */
    public MobileSession session;
    /**
     * Set true when a CONNECTED phase claims audio setup and false when releaseAudio claims
     * teardown; both sides use compareAndSet, so each runs once per capture start.
     */
    public final AtomicBoolean capturing = new AtomicBoolean(false);
    /**
     * Flipped by the mute action; its new value is also copied into the UI state.
     */
    public final AtomicBoolean muted = new AtomicBoolean(false);
    /**
     * Holds at most 20 received frames; onAudio discards a frame when it is full, and releaseAudio
     * empties it.
     */
    public final ArrayBlockingQueue<short[]> audioQueue = new ArrayBlockingQueue<>(20);
    /**
     * Both devices are created in onStateChanged on CONNECTED and are released and set back to
     * null by releaseAudio.
     */
    public AudioRecord audioRecord;
    public AudioTrack audioTrack;

    /**
     * Registers the low-importance channel that the call notification is posted to; creating a
     * channel whose id already exists does not reset the user's settings for it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        NotificationChannel channel = new NotificationChannel(
            "encrypted_calls",
            getString(R.string.call_channel_name),
            NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Foreground status for active private calls");
        channel.setShowBadge(false);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    /**
     * The end and mute actions are handled first; any other intent is a start request, ignored
     * when a session is already active or when the invite or role extra is missing. The normal
     * paths return START_NOT_STICKY, so the system does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            switch (action) {
                case ACTION_END:
                    try {
                        // Failures from end() are swallowed so that audio release, the ENDED state
                        // and stopping still happen.
                        if (session != null) session.end();
                    } catch (Throwable ignored) {}
                    releaseAudio();
                    CallStateHolder.state.setValue(CallUiState.copy(
                        CallStateHolder.state.getValue(), SessionPhase.ENDED, null, null, false, 14));
                    // onDestroy follows stopSelf; it finds capturing already false and the session
                    // still set, so it is there that the session is destroyed.
                    stopForeground(STOP_FOREGROUND_REMOVE);
                    stopSelf();
                    return START_NOT_STICKY;
                case ACTION_TOGGLE_MUTE:
                    // This branch touches neither the session nor the audio devices; only the flag
                    // and the UI state change.
                    boolean newMuted = !muted.get();
                    muted.set(newMuted);
                    CallStateHolder.state.setValue(CallUiState.copy(
                        CallStateHolder.state.getValue(), null, null, null, newMuted, 7));
                    return START_NOT_STICKY;
                default:
                    break;
            }
        }
        // A second start while a call is live is ignored rather than replacing the running
        // session.
        if (session != null && session.isActive()) {
            return START_NOT_STICKY;
        }
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String invite = intent.getStringExtra("invite");
        String roleName = intent.getStringExtra("role");
        if (invite == null || roleName == null) {
            return START_NOT_STICKY;
        }
        // The role extra must be the exact name of an EndpointRole constant.
        EndpointRole role = EndpointRole.valueOf(roleName);

        // Ongoing call notification with a single end-call action.
        ArrayList<NotificationAction> actions = new ArrayList<>();
        // Only the actions list gets an entry below; the extender, invisible-action and people
        // lists stay empty, so the loops over them have nothing to process.
        ArrayList<Object> extenders = new ArrayList<>();
        ArrayList<NotificationAction> invisibleActions = new ArrayList<>();
        // The template Notification only supplies field values (when, icon, flags, defaults) that
        // are copied into the builder.
        Notification template = new Notification();
        template.when = System.currentTimeMillis();
        template.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList<String> people = new ArrayList<>();
        template.icon = R.drawable.ic_call_secure;
        String titleText = getString(R.string.call_notification_title);
        CharSequence title = titleText != null && titleText.length() > MAX_CHARSEQUENCE_LENGTH
            ? titleText.subSequence(0, MAX_CHARSEQUENCE_LENGTH) : titleText;
        String bodyText = getString(R.string.call_notification_text);
        CharSequence body = bodyText != null && bodyText.length() > MAX_CHARSEQUENCE_LENGTH
            ? bodyText.subSequence(0, MAX_CHARSEQUENCE_LENGTH) : bodyText;
        template.flags |= Notification.FLAG_ONGOING_EVENT;
        Intent endIntent = new Intent(this, CallService.class).setAction(ACTION_END);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the end action
        // across starts, and FLAG_IMMUTABLE keeps the sender's intent from being changed.
        actions.add(new NotificationAction(PendingIntent.getService(
            this, 1, endIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)));
        Bundle extras = new Bundle();
        Notification.Builder builder = new Notification.Builder(this, "encrypted_calls");
        // Fields never set on the template, such as contentView, vibrate and the LED values, pass
        // their null or zero defaults.
        builder.setWhen(template.when)
            .setSmallIcon(template.icon, template.iconLevel)
            .setContent(template.contentView)
            .setTicker(template.tickerText, null)
            .setVibrate(template.vibrate)
            .setLights(template.ledARGB, template.ledOnMS, template.ledOffMS)
            .setOngoing((template.flags & Notification.FLAG_ONGOING_EVENT) != 0)
            .setOnlyAlertOnce((template.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            .setAutoCancel((template.flags & Notification.FLAG_AUTO_CANCEL) != 0)
            .setDefaults(template.defaults)
            .setContentTitle(title)
            .setContentText(body)
            .setContentInfo(null)
            .setContentIntent(null)
            .setDeleteIntent(template.deleteIntent)
            .setFullScreenIntent(null, (template.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
            .setNumber(0)
            .setProgress(0, 0, false);
        builder.setLargeIcon((Icon) null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
        // Converts each queued action into a platform Notification.Action, creating its IconCompat
        // from iconResId when none is set yet.
        for (int index = 0; index < actions.size(); index++) {
            NotificationAction notificationAction = actions.get(index);
            if (notificationAction.icon == null && notificationAction.iconResId != 0) {
                notificationAction.icon = IconCompat.createWithResource(notificationAction.iconResId);
            }
            IconCompat icon = notificationAction.icon;
            Icon actionIcon;
            if (icon == null) {
                actionIcon = null;
            } else if (icon.mType == -1) {
                // Already wraps a platform icon; its tint is left untouched.
                actionIcon = (Icon) icon.mObj1;
            } else {
                // Rebuilds a platform Icon from the IconCompat fields according to its type, then
                // copies any tint list and any non-default tint mode onto it.
                switch (icon.mType) {
                    case Icon.TYPE_BITMAP:
                        actionIcon = Icon.createWithBitmap((Bitmap) icon.mObj1);
                        break;
                    case Icon.TYPE_RESOURCE: {
                        String resPackage;
                        if (icon.mType == -1) {
                            resPackage = ((Icon) icon.mObj1).getResPackage();
                        } else if (icon.mType != Icon.TYPE_RESOURCE) {
                            throw new IllegalStateException("called getResPackage() on " + icon);
                        } else {
                            // The package comes from mString1, or else from the part of the
                            // resource name before the first colon, so "pkg:drawable/x" gives
                            // "pkg".
                            resPackage = !TextUtils.isEmpty(icon.mString1)
                                ? icon.mString1 : ((String) icon.mObj1).split(":", -1)[0];
                        }
                        actionIcon = Icon.createWithResource(resPackage, icon.mInt1);
                        break;
                    }
                    case Icon.TYPE_DATA:
                        actionIcon = Icon.createWithData((byte[]) icon.mObj1, icon.mInt1, icon.mInt2);
                        break;
                    case Icon.TYPE_URI:
                        actionIcon = Icon.createWithContentUri((String) icon.mObj1);
                        break;
                    case Icon.TYPE_ADAPTIVE_BITMAP:
                        actionIcon = Icon.createWithAdaptiveBitmap((Bitmap) icon.mObj1);
                        break;
                    case Icon.TYPE_URI_ADAPTIVE_BITMAP:
                        // Adaptive icons from a content URI need API 30; on older systems this
                        // path throws instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            throw new IllegalArgumentException(
                                "Context is required to resolve the file uri of the icon: " + icon.getUri());
                        }
                        actionIcon = Icon.createWithAdaptiveBitmapContentUri(icon.getUri());
                        break;
                    default:
                        Failures.raise("Unknown type");
                        return 0;
                }
                if (icon.mTintList != null) {
                    actionIcon.setTintList(icon.mTintList);
                }
                if (icon.mTintMode != IconCompat.DEFAULT_TINT_MODE) {
                    actionIcon.setTintMode(icon.mTintMode);
                }
            }
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(
                actionIcon, notificationAction.title, notificationAction.actionIntent);
            // The extras are copied so the keys written next do not change the action's own
            // bundle.
            Bundle actionExtras = notificationAction.extras != null
                ? new Bundle(notificationAction.extras) : new Bundle();
            // Each setting goes both to the builder and under an android.support key in the
            // extras, so readers of either see the same value.
            actionExtras.putBoolean("android.support.allowGeneratedReplies", notificationAction.allowGeneratedReplies);
            actionBuilder.setAllowGeneratedReplies(notificationAction.allowGeneratedReplies);
            actionExtras.putInt("android.support.action.semanticAction", 0);
            actionBuilder.setSemanticAction(0);
            // The version helpers apply cumulatively: on SDK 37 or newer all three run, the API 29
            // one first.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.Q) {
                Api29Helper.applyActionDefaults(actionBuilder);
            }
            if (sdk >= Build.VERSION_CODES.S) {
                Api31Helper.applyActionDefaults(actionBuilder);
            }
            if (sdk >= 37) {
                Api37Helper.applyActionDefaults(actionBuilder);
                Api37Helper.applyActionFlags(actionBuilder);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", notificationAction.showsUserInterface);
            actionBuilder.addExtras(actionExtras);
            builder.addAction(actionBuilder.build());
        }
        builder.setShowWhen(true);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        builder.setCategory(null);
        builder.setColor(0);
        // Private visibility keeps the notification shown on a secure lock screen while hiding its
        // content there.
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        builder.setPublicVersion(null);
        // The template's sound and audio attributes are null; sound is cleared again further down.
        builder.setSound(template.sound, template.audioAttributes);
        for (String person : people) {
            builder.addPerson(person);
        }
        Bundle carExtras;
        // The car extension bundle is built only when invisible actions exist; each becomes a
        // bundle keyed by its index ("0", "1", ...) under invisible_actions.
        if (invisibleActions.size() > 0) {
            carExtras = new Bundle();
            Bundle carExtensions = carExtras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleBundle = new Bundle();
            for (int index = 0; index < invisibleActions.size(); index++) {
                NotificationAction invisibleAction = invisibleActions.get(index);
                if (invisibleAction.icon == null && invisibleAction.iconResId != 0) {
                    invisibleAction.icon = IconCompat.createWithResource(invisibleAction.iconResId);
                }
                Bundle actionBundle = new Bundle();
                actionBundle.putInt("icon", invisibleAction.icon != null ? invisibleAction.icon.getResId() : 0);
                actionBundle.putCharSequence("title", invisibleAction.title);
                actionBundle.putParcelable("actionIntent", invisibleAction.actionIntent);
                Bundle actionExtras = invisibleAction.extras != null
                    ? new Bundle(invisibleAction.extras) : new Bundle();
                actionExtras.putBoolean("android.support.allowGeneratedReplies", invisibleAction.allowGeneratedReplies);
                actionBundle.putBundle("extras", actionExtras);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", invisibleAction.showsUserInterface);
                actionBundle.putInt("semanticAction", 0);
                invisibleBundle.putBundle(Integer.toString(index), actionBundle);
            }
            carExtensions.putBundle("invisible_actions", invisibleBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleBundle);
            carExtras.putBundle("android.car.EXTENSIONS", carExtensions);
            extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        } else {
            // With no invisible actions, setExtras below receives null.
            carExtras = null;
        }
        builder.setExtras(carExtras);
        builder.setRemoteInputHistory((CharSequence[]) null);
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
        builder.setSettingsText(null);
        builder.setShortcutId(null);
        builder.setTimeoutAfter(0L);
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
        // The channel id is non-empty, so sound, defaults, lights and vibration are all cleared
        // here.
        if (!TextUtils.isEmpty("encrypted_calls")) {
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        // Any extender stops the build: Failures.raiseUnexpected is called and 0 is returned with
        // no notification posted.
        Iterator<Object> extenderIterator = extenders.iterator();
        if (extenderIterator.hasNext()) {
            extenderIterator.next();
            Failures.raiseUnexpected();
            return 0;
        }
        // Notification-level helpers also run cumulatively, the API 29 ones before the API 36 one.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.Q) {
            Api29Helper.applyNotificationDefaults(builder);
            Api29Helper.applyNotificationMetadata(builder);
        }
        if (sdk >= 36) {
            Api36Helper.applyNotificationDefaults(builder);
        }
        // Silent notification: no sound or vibration, alerts only through a group summary.
        builder.setVibrate(null);
        builder.setSound(null);
        // The sound and vibrate bits are cleared from the template defaults before they are handed
        // to the builder again.
        template.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setDefaults(template.defaults);
        // isEmpty(null) is true, so the notification always joins the group named silent.
        if (TextUtils.isEmpty(null)) {
            builder.setGroup("silent");
        }
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
        Notification notification = builder.build();
        // The service becomes foreground before the session starts, so it is already foreground
        // while the call is being set up.
        startForeground(NOTIFICATION_ID, notification);

        // A fresh CallUiState replaces the previous call's state instead of copying it.
        CallStateHolder.state.setValue(new CallUiState(SessionPhase.BOOTSTRAPPING_TOR, 14));
        // Persistent state goes under the files directory and the transient cache under the cache
        // directory; mkdirs results are ignored, and a directory that already exists is kept as
        // is.
        File stateDir = new File(getFilesDir(), "arti-state");
        File cacheDir = new File(getCacheDir(), "arti-cache");
        //noinspection ResultOfMethodCallIgnored
        stateDir.mkdirs();
        //noinspection ResultOfMethodCallIgnored
        cacheDir.mkdirs();
        MobileSession newSession = new MobileSession();
        try {
            // Passing this registers the service for the session's phase, audio, verification-code
            // and error callbacks.
            newSession.start(
                invite,
                role,
                stateDir.getAbsolutePath(),
                cacheDir.getAbsolutePath(),
                this);
            // Assigned only after start() returns. After a failed start the field stays null and
            // that session is destroyed here.
            session = newSession;
        } catch (MobileSessionException startFailure) {
            // The half-started session is destroyed, the error is published and the service stops.
            newSession.destroy();
            CallStateHolder.reportError("Could not start the encrypted call.");
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    /**
     * Binding is not supported; the service is driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * destroy() is called even after end() has run, then the field is cleared; releaseAudio
     * returns at once if teardown already happened.
     */
    @Override
    public void onDestroy() {
        releaseAudio();
        if (session != null) session.destroy();
        session = null;
        super.onDestroy();
    }

    /**
     * Stops and releases both audio devices and drops any queued frames. It runs only once per
     * capture start, because the compareAndSet lets only one caller through. It waits for an audio
     * setup in onStateChanged to finish, so the devices that setup creates are released too.
     */
    public synchronized void releaseAudio() {
        // A false flag means no capture was started or teardown already ran, so a second call from
        // ACTION_END, a phase callback or onDestroy returns here.
        if (!capturing.compareAndSet(true, false)) {
            return;
        }
        // stop() failures, such as on a recorder that never started recording, are ignored so that
        // release() still runs.
        try {
            if (audioRecord != null) audioRecord.stop();
        } catch (Throwable ignored) {}
        if (audioRecord != null) audioRecord.release();
        audioRecord = null;
        try {
            if (audioTrack != null) audioTrack.stop();
        } catch (Throwable ignored) {}
        if (audioTrack != null) audioTrack.release();
        audioTrack = null;
        // Frames left from this capture are dropped so a later capture start does not begin with
        // them.
        audioQueue.clear();
    }

    /**
     * Every phase is mirrored into the UI state before CONNECTED, ENDED and FAILED are acted on.
     * The lock shared with releaseAudio makes a release from another thread wait until device
     * setup has finished; the calls from inside this method re-enter the lock.
     */
    @Override
    public synchronized void onStateChanged(SessionPhase phase) {
        CallStateHolder.state.setValue(CallUiState.copy(
            CallStateHolder.state.getValue(), phase, null, null, false, 14));
        switch (phase) {
            case CONNECTED:
                // A repeated CONNECTED finds capturing already true and returns, so the devices
                // are built once; setting the flag first also lets the releaseAudio calls below
                // pass their own compareAndSet.
                if (!capturing.compareAndSet(false, true)) {
                    return;
                }
                // Without RECORD_AUDIO the call is ended; releaseAudio here finds no devices yet
                // and only resets the flag and clears the queue.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                    releaseAudio();
                    try {
                        if (session != null) session.end();
                    } catch (Throwable ignored) {}
                    CallStateHolder.reportError("Microphone permission is required.");
                    stopSelf();
                    return;
                }
                try {
                    AudioFormat format = new AudioFormat.Builder()
                        .setSampleRate(SAMPLE_RATE_HZ)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                        .build();
                    // The recorder buffer is the platform minimum or 3840 bytes, whichever is
                    // larger; if getMinBufferSize returns a negative error code, 3840 is used.
                    int capacity = Math.max(
                        AudioRecord.getMinBufferSize(
                            SAMPLE_RATE_HZ,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT),
                        MIN_RECORD_BUFFER_BYTES);
                    audioRecord = new AudioRecord.Builder()
                        .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                        .setAudioFormat(format)
                        .setBufferSizeInBytes(capacity)
                        .build();
                    AudioTrack track = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                        .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(SAMPLE_RATE_HZ)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                        .setBufferSizeInBytes(PLAYBACK_BUFFER_BYTES)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .build();
                    // Stored before the state check so that a failure below still lets
                    // releaseAudio release this track.
                    audioTrack = track;
                    // A builder can return an object that failed to initialize; this check turns
                    // that case into the RuntimeException handled below.
                    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED
                        || track.getState() != AudioTrack.STATE_INITIALIZED) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // Recording and playback start before the two AudioLoop threads are launched,
                    // each given this service and a 0 or 1 argument.
                    audioRecord.startRecording();
                    track.play();
                    Threads.startNamed("evr-capture", new AudioLoop(this, 0));
                    Threads.startNamed("evr-playback", new AudioLoop(this, 1));
                } catch (RuntimeException audioFailure) {
                    releaseAudio();
                    try {
                        if (session != null) session.end();
                    } catch (Throwable ignored) {}
                    CallStateHolder.reportError("Could not start the audio device.");
                    stopSelf();
                }
                break;
            // A terminal phase tears down audio and stops the service; the session itself is
            // destroyed in onDestroy.
            case ENDED:
            case FAILED:
                releaseAudio();
                stopSelf();
                break;
            default:
                break;
        }
    }

    /**
     * Unboxes the samples into a new frame and enqueues it without blocking; when 20 frames are
     * already waiting, offer returns false and this frame is discarded. An empty list yields a
     * zero-length frame.
     */
    @Override
    public void onAudio(List<Short> samples) {
        short[] frame = new short[samples.size()];
        int index = 0;
        for (Short sample : samples) {
            frame[index++] = sample;
        }
        audioQueue.offer(frame);
    }

    /**
     * "ABCDE" becomes "AB CD E", with the odd last character left alone, and an empty code gives
     * an empty string in the UI state.
     */
    @Override
    public void onVerificationCode(String code) {
        // Show the code in groups of two characters.
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < code.length(); i += 2) {
            if (grouped.length() != 0) grouped.append(' ');
            int end = Math.min(i + 2, code.length());
            grouped.append(code, i, end);
        }
        CallStateHolder.state.setValue(CallUiState.copy(
            CallStateHolder.state.getValue(), null, grouped.toString(), null, false, 13));
    }

    /**
     * The message is only published; this callback neither ends the session nor stops the service.
     */
    @Override
    public void onError(String message) {
        CallStateHolder.reportError(message);
    }

}
