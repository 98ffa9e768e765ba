package media.cache;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import app.voice.BgmTrack;
import app.voice.BundledAsset;
import app.voice.CacheEntry;
import app.voice.RawResource;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays one preview at a time (a voice or BGM sample) from res/raw, assets/bgm or a remote content
 * resource fetched through {@link ResourceCache}. A request is identified by its key (the picker,
 * e.g. "editor_voice") and slot (the row); the generation drops results of replaced requests.
 * Listeners registered here are told on the main thread whenever the preview state changes.
 */
public final class AudioPlayer {
    public final Context context;
    public final Function0 onStateChanged;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ResourceCache cache;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final LinkedHashSet<Function0> pending = new LinkedHashSet<>();
    public MediaPlayer player;
    public String currentKey = "";
    public int currentSlot = -1;
    public boolean preparing;
    public long generation;

    public AudioPlayer(Context context, Function0 onStateChanged) {
        this.context = context.getApplicationContext();
        this.onStateChanged = onStateChanged;
        this.cache = new ResourceCache(this.context);
    }

    /** Adds a state listener; the returned function removes it again. */
    public final Function0 register(Function0 listener) {
        pending.add(listener);
        return new CallbackDispatch(this, listener, 1);
    }

    public final boolean isPlayingFor(int slot, String key) {
        return slot == currentSlot && key.equals(currentKey) && !preparing && player != null;
    }

    public final boolean isLoadingFor(int slot, String key) {
        return slot == currentSlot && key.equals(currentKey) && preparing;
    }

    public final boolean isCurrent(int slot, long generation, String key) {
        return slot == currentSlot && generation == this.generation && key.equals(currentKey);
    }

    /**
     * Stops the preview playing for key and slot, or else starts this one. Returns true when a
     * new preview was started. onDownload runs when a remote track must be downloaded first;
     * onError gets any failure.
     */
    public final boolean togglePreview(String key, int slot, BgmTrack track, Function0 onDownload, Function1 onError) {
        if (slot == currentSlot && key.equals(currentKey)) {
            stop();
            return false;
        }
        stop();
        long gen = ++generation;
        currentKey = key;
        currentSlot = slot;
        preparing = true;
        notifyChanged();
        Function1 errorCallback = error -> {
            onError.invoke(error);
            notifyChanged();
            return Unit.INSTANCE;
        };
        if (track instanceof CacheEntry) {
            executor.execute(new FetchAndPlayTask(this, (CacheEntry) track, gen, key, slot, () -> {
                onDownload.invoke();
                notifyChanged();
                return Unit.INSTANCE;
            }, errorCallback));
            return true;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            if (track instanceof RawResource) {
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(((RawResource) track).resId);
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                AssetFileDescriptor afd = context.getAssets().openFd(((BundledAsset) track).assetPath);
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            mp.prepare();
            preparing = false;
            startPlayback(key, slot, mp, errorCallback);
        } catch (Exception e) {
            mp.release();
            currentKey = "";
            currentSlot = -1;
            preparing = false;
            errorCallback.invoke(e);
            return false;
        }
        return true;
    }

    /** Fetches a remote preview into the cache: onLoading if it must be downloaded, then onReady. */
    public final void loadPreview(BgmTrack track, Function0 onLoading, Function0 onReady, Function1 onError) {
        if (!(track instanceof CacheEntry)) {
            onReady.invoke();
            return;
        }
        executor.execute(new PrefetchTask(this, onReady, track, onLoading, onError));
    }

    public final void startPlayback(String key, int slot, MediaPlayer mp, Function1 errorCallback) {
        releasePlayer();
        player = mp;
        mp.setOnCompletionListener(new CompletionListener(this));
        mp.setOnErrorListener(new ErrorListener(this, new Ref.BooleanRef(), errorCallback));
        mp.start();
        notifyChanged();
    }

    public final void onPlaybackComplete() {
        releasePlayer();
        currentKey = "";
        currentSlot = -1;
        preparing = false;
        notifyChanged();
    }

    /** Stops any preview, including one still being fetched. */
    public final void stop() {
        generation++;
        boolean active = player != null || currentSlot != -1;
        releasePlayer();
        currentKey = "";
        currentSlot = -1;
        preparing = false;
        if (active) {
            notifyChanged();
        }
    }

    public final void releasePlayer() {
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
    }

    public final Object notifyChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::notifyChanged);
            return Unit.INSTANCE;
        }
        onStateChanged.invoke();
        for (Function0 listener : new ArrayList<>(pending)) {
            listener.invoke();
        }
        return Unit.INSTANCE;
    }
}
