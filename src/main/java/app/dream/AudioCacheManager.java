/*
 * Decodes audio files to float PCM and manages the on-disk audio cache under the app's files
 * directory, with morning runs in audio/morning_runs and dream output in audio/dream. Path helpers
 * build the staging, temp and ready.wav locations that the writers fill. Cleanup has two steps.
 * activeAlarmRunNames and activeDreamRunNames gather the run names that must survive, drawing on
 * job stores, run logs, session state and the playback preferences. pruneOldRuns then deletes
 * unprotected run directories by age, count and total size. pruneTempDirs first maps dream names
 * onto temp_ directories, and cleanupStaleRuns ties both steps together after a prepared file has
 * been used.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.SetUtils;
import app.text.StringUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.chunking.ListUtils;
import kotlin.collections.EmptyList;
import app.chunking.MapUtils;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import kotlin.io.FilesKt;
import kotlin.io.FileWalkDirection;
import app.io.FileUtils;
import functions.Action;
import app.morning.MorningHub;
import app.prep.PreparationUtils;
import app.tuple.Failure;
import app.tuple.Pair;
import app.tuple.Result;
import kotlin.Unit;

import cn.alravio.chenhua.DreamPreparationService;
import cn.alravio.chenhua.MorningPreparationService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class AudioCacheManager {
    /** 日历事件查询的列。 */
    public static final String[] EVENT_FIELDS = {"title", "begin", "allDay", "visible"};
    /** Kotlin's companion handle: its members are this class's static ones. */
    public static final Object Companion = new Object();
    /**
     * Context used for the files directory, the stores and the preferences; the one-argument
     * constructor keeps the application context instead of the caller's.
     */
    public final Context appContext;

    public AudioCacheManager(Context context) {
        // Taking the application context keeps the manager from holding on to a short-lived
        // Activity or Service context.
        this.appContext = context.getApplicationContext();
    }

    /** 直接使用传入的 Context，不取 applicationContext。 */
    public AudioCacheManager(Context context, boolean useGivenContext) {
        this.appContext = context;
    }

    /**
     * 用 [MediaExtractor] + [MediaCodec] 解码为 16-bit PCM，并转为交错浮点样本。
     * @param maxDurationMs 非 null 时，按输出格式的 sample-rate × channels 换算的字节数达到该时长即停止解码；
     *   null 表示全量解码。
     * @param poll 解码过程中定期调用的取消检查
     */
    public static PcmAudio decodePcm(File source, Integer maxDurationMs, Action poll) {
        try {
            // getClass() on a null reference throws NullPointerException, so a null source or poll
            // fails before any decoding resource is opened.
            source.getClass();
            poll.getClass();
            poll.invoke();
            MediaExtractor extractor = new MediaExtractor();
            MediaCodec codec = null;
            try {
                extractor.setDataSource(source.getAbsolutePath());
                int audioTrack = -1;
                // Picks the first track whose MIME type starts with "audio/"; a track without a
                // mime key reads as empty and is skipped.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.containsKey("mime") ? format.getString("mime") : "";
                    if (mime.startsWith("audio/")) {
                        audioTrack = i;
                        break;
                    }
                }
                if (audioTrack < 0) {
                    throw new IllegalArgumentException(source.getName() + " has no audio track");
                }
                extractor.selectTrack(audioTrack);
                MediaFormat format = extractor.getTrackFormat(audioTrack);
                String mime = format.containsKey("mime") ? format.getString("mime") : null;
                if (mime == null) {
                    throw new IllegalArgumentException(source.getName() + " audio track has no MIME type");
                }
                // The decoder is chosen from the track's MIME type and configured with the track
                // format; poll runs again before start so a cancel does not start the codec.
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                poll.invoke();
                codec.start();

                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                // 只接受 16-bit PCM 输出。
                final int pcmLittleEndian = AudioFormat.ENCODING_PCM_16BIT;
                // 截断上限按输出 PCM 的字节数换算；输出格式变化时重新计算。
                Integer byteCap = maxDurationMs != null ? maxBytesFor(format, maxDurationMs) : null;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean inputDone = false;
                boolean done = false;

                // The loop ends only on an end-of-stream output buffer or when the byte cap is
                // reached; once end of stream has been queued, input feeding stops but output
                // draining goes on.
                while (!done) {
                    poll.invoke();
                    if (!inputDone) {
                        // Timeouts are in microseconds, so each dequeue waits up to 10 ms; a
                        // negative index means no input buffer is free yet, and this round only
                        // tries the output side.
                        int inputIndex = codec.dequeueInputBuffer(10_000L);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                            if (inputBuffer == null) {
                                throw new IllegalStateException("Decoder input buffer is unavailable");
                            }
                            inputBuffer.clear();
                            int read = extractor.readSampleData(inputBuffer, 0);
                            // A negative read means the extractor has no more samples, so an empty
                            // buffer flagged END_OF_STREAM tells the decoder to flush.
                            if (read < 0) {
                                codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                codec.queueInputBuffer(inputIndex, 0, read, extractor.getSampleTime(), 0);
                                // The extractor moves to the next sample only after the current
                                // one has been queued with its presentation time.
                                extractor.advance();
                            }
                        }
                    }
                    int outputIndex = codec.dequeueOutputBuffer(info, 10_000L);
                    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // format now holds the decoder's output format, and the byte cap and the
                        // final sample rate and channel count are read from it; if no change is
                        // ever reported, the track format stays in use.
                        format = codec.getOutputFormat();
                        // 非 16-bit PCM 的输出不支持。
                        if (format.containsKey("pcm-encoding")
                                && format.getInteger("pcm-encoding") != pcmLittleEndian) {
                            throw new IllegalArgumentException("音频格式暂不支持");
                        }
                        // 输出格式变化时按新的 sample-rate/channels 重算上限。
                        byteCap = maxDurationMs != null ? maxBytesFor(format, maxDurationMs) : null;
                    } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER || outputIndex < 0) {
                        // 稍后再试，或未知的输出缓冲索引。
                    } else {
                        ByteBuffer out = codec.getOutputBuffer(outputIndex);
                        if (out == null) {
                            throw new IllegalStateException("Decoder output buffer is unavailable");
                        }
                        if (info.size > 0) {
                            // Position and limit restrict the buffer to the valid bytes the
                            // decoder reported, so get copies from info.offset onward.
                            out.position(info.offset);
                            out.limit(info.offset + info.size);
                            // 有上限时只写入剩余可用的字节数。
                            Integer allowed = byteCap != null ? byteCap - pcm.size() : null;
                            // Example: with a cap of 1000 bytes and 900 already written, a
                            // 400-byte buffer gives allowed 100, so 100 bytes are copied and the
                            // size reaching 1000 ends the loop. Without a cap the whole buffer is
                            // copied.
                            int amount = allowed != null ? Math.min(info.size, allowed) : info.size;
                            if (amount > 0) {
                                byte[] chunk = new byte[amount];
                                out.get(chunk);
                                pcm.write(chunk);
                            }
                            if (byteCap != null && pcm.size() >= byteCap) {
                                done = true;
                            }
                        }
                        // Every dequeued output buffer goes back to the codec, including empty
                        // ones and the one that hit the cap.
                        codec.releaseOutputBuffer(outputIndex, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            done = true;
                        }
                    }
                }

                // 非 16-bit PCM 的输出不支持。
                if (format.containsKey("pcm-encoding") && format.getInteger("pcm-encoding") != pcmLittleEndian) {
                    throw new IllegalArgumentException("音频格式暂不支持");
                }
                // Sample rate and channel count come from the last format seen, whether that is
                // the output format or the track format.
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                byte[] raw = pcm.toByteArray();
                // 每 65536 个样本检查一次取消。
                int sampleCount = raw.length / 2;
                float[] samples = new float[sampleCount];
                int offset = 0;
                for (int i = 0; i < sampleCount; i++) {
                    if ((i & 0xFFFF) == 0) poll.invoke();
                    // Each sample is two little-endian bytes read as unsigned, then folded to
                    // signed. Bytes 0x00,0x80 give 0x8000, which becomes -32768 and -1.0f; bytes
                    // 0xFF,0x7F give 32767 and about 0.99997f. A trailing odd byte is dropped by
                    // the halving above.
                    int value = (raw[offset] & 0xFF) | ((raw[offset + 1] & 0xFF) << 8);
                    if (value >= 0x8000) {
                        value -= 0x10000;
                    }
                    samples[i] = value / 32768.0f;
                    offset += 2;
                }
                poll.invoke();
                return new PcmAudio(sampleRate, channels, samples);
            } finally {
                // stop can throw IllegalStateException when the codec never started; that is
                // ignored so release still runs, and the extractor is released whether or not a
                // codec was created.
                if (codec != null) {
                    try {
                        codec.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    codec.release();
                }
                extractor.release();
            }
        } catch (Throwable thrown) {
            // Failures, including checked IOException from setDataSource and anything thrown by
            // poll, are rethrown unchanged instead of wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** 删除时尽力而为，不抛出异常。 */
    public static void deleteQuietly(File file) {
        // A missing file is a no-op; any exception from the delete is captured as a Failure and
        // goes no further than this method.
        Object result;
        try {
            if (file.exists() && !FileUtils.deleteRecursively(file)) {
                file.getAbsolutePath();
            }
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = new Failure(e);
        }
        Throwable exceptionOrNull = Result.exceptionOrNull(result);
        if (exceptionOrNull != null) {
            file.getAbsolutePath();
            exceptionOrNull.getMessage();
        }
    }

    /**
     * 返回 file 规范化后相对 root 的第一段路径名；
     * file 不在 root 之下、等于 root 或规范化失败时返回 null。
     */
    public static String firstSegmentUnder(File file, File root) {
        // If either path cannot be canonicalized, the method returns null instead of throwing.
        Object rootResult;
        try {
            rootResult = root.getCanonicalFile().toPath();
        } catch (Throwable e) {
            rootResult = new Failure(e);
        }
        String segment = null;
        Path rootPath = (Path) (rootResult instanceof Failure ? null : rootResult);
        if (rootPath != null) {
            Object fileResult;
            try {
                fileResult = file.getCanonicalFile().toPath();
            } catch (Throwable e) {
                fileResult = new Failure(e);
            }
            Path filePath = (Path) (fileResult instanceof Failure ? null : fileResult);
            // Path.startsWith compares whole name elements, so morning_runs2/x is not under
            // morning_runs. Example: root .../morning_runs and file .../morning_runs/abc/ready.wav
            // relativize to abc/ready.wav, and the method returns "abc".
            if (filePath != null && filePath.startsWith(rootPath) && !filePath.equals(rootPath)) {
                Iterator<Path> parts = rootPath.relativize(filePath).iterator();
                Path first = parts.hasNext() ? parts.next() : null;
                if (first != null) {
                    segment = first.toString();
                }
            }
        }
        return segment;
    }

    /** 默认设置：first_event 为空，main_items 与 reminders 为空列表，modes 为给定列表。 */
    public static Map buildPayload(ArrayList modes) {
        // Both list entries share the same EmptyList instance, and modes is stored as passed.
        EmptyList empty;
        return MapUtils.mapOf(new Pair("first_event", ""), new Pair("main_items", empty = EmptyList.INSTANCE),
                new Pair("reminders", empty), new Pair("modes", modes));
    }

    /**
     * dir 规范化后的父目录是否就是规范化后的 parent（即 dir 是 parent 的直接子级）；
     * dir 为 null 或规范化失败时为 false。
     */
    public static boolean isChildOfDir(File dir, File parent) {
        if (dir == null) return false;
        Object result;
        try {
            // Example: dir audio/morning_runs/x has canonical parent audio/morning_runs, so it is
            // a child of morning_runs but not of audio. A dir without a parent compares null and
            // gives false, and so does any exception.
            result = Intrinsics.areEqual(dir.getCanonicalFile().getParentFile(), parent.getCanonicalFile());
        } catch (Throwable e) {
            result = new Failure(e);
        }
        Boolean b = Boolean.FALSE;
        return ((Boolean) (result instanceof Failure ? b : result)).booleanValue();
    }

    /** 截断上限字节数（sample-rate × channels × 2）；maxDurationMs 须为正。 */
    public static int maxBytesFor(MediaFormat format, int maxDurationMs) {
        // Example: 44,100 Hz stereo with 1000 ms gives 44,100 frames and 176,400 bytes. The long
        // math avoids overflow, and the result is clamped to Integer.MAX_VALUE.
        if (maxDurationMs > 0) {
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long frames = (long) sampleRate * maxDurationMs / 1000L;
            long bytes = frames * channels * 2L;
            return (int) Math.min(bytes, Integer.MAX_VALUE);
        }
        androidx.activity.e_2.throwIllegalArgument("maxDurationMs must be positive");
        return 0;
    }

    /** 字母数字、下划线与连字符以外的字符替换为 _，截到 96 字符，空白则回落 unknown。 */
    public static String sanitizeName(String value) {
        // Each character outside ASCII letters, digits, underscore and hyphen becomes one
        // underscore, including spaces, slashes and dots, so "run 1/a.b" becomes "run_1_a_b".
        Pattern compile = Pattern.compile("[^a-zA-Z0-9_-]");
        compile.getClass();
        value.getClass();
        String replaceAll = compile.matcher(value).replaceAll("_");
        replaceAll.getClass();
        // Truncation happens after replacement, so the result is at most 96 characters long.
        String take = StringUtils.take(96, replaceAll);
        return StringUtils.isBlank(take) ? "unknown" : take;
    }

    /**
     * 删除已用完的 prepare_/rescue_ 文件（仅当它位于 morning_runs 下的 staging_ 目录或 dream 下的 temp_ 目录中），
     * 目录随之变空时一并删除；然后清理不再受保护的过期运行目录。异常只被吞掉。
     */
    public void cleanupStaleRuns(File preparedFile) {
        // sweepResult starts as success and becomes a Failure only if the sweep throws; when
        // preparedFile is null the method does nothing at all.
        Object sweepResult = Unit.INSTANCE;
        if (preparedFile != null) {
            Object deleteResult;
            try {
                File canonicalFile = preparedFile.getCanonicalFile();
                File parent = canonicalFile.getParentFile();
                if (parent != null) {
                    String name = canonicalFile.getName();
                    // A file qualifies only when its name starts with prepare_ or rescue_ and its
                    // parent is morning_runs/<alias>/staging_* or dream/temp_*. For example,
                    // morning_runs/a/staging_5/prepare_x.wav qualifies.
                    // morning_runs/staging_5/prepare_x.wav does not, because the parent of
                    // staging_5 is morning_runs itself, not a child of it.
                    boolean prepared = name.startsWith("prepare_") || canonicalFile.getName().startsWith("rescue_");
                    String parentName = parent.getName();
                    boolean inStaging = parentName.startsWith("staging_")
                            && isChildOfDir(parent.getParentFile(), morningRunsDir());
                    boolean inTemp = parent.getName().startsWith("temp_") && isChildOfDir(parent, dreamDir());
                    if (prepared && (inStaging || inTemp)) {
                        if (canonicalFile.exists() && !FileUtils.deleteRecursively(canonicalFile)) {
                            canonicalFile.getAbsolutePath();
                        }
                        // The staging or temp directory is removed only when nothing else is left
                        // in it; a null listing counts as empty.
                        if (parent.isDirectory()) {
                            File[] files = parent.listFiles();
                            if ((files == null ? new File[0] : files).length == 0 && !parent.delete()) {
                                parent.getAbsolutePath();
                            }
                        }
                    } else {
                        canonicalFile.getAbsolutePath();
                    }
                }
                deleteResult = Unit.INSTANCE;
            } catch (Throwable e) {
                deleteResult = new Failure(e);
            }
            Throwable exceptionOrNull2 = Result.exceptionOrNull(deleteResult);
            if (exceptionOrNull2 != null) {
                exceptionOrNull2.getMessage();
            }
            // The stale sweep runs even when the prepared-file delete failed, because that failure
            // was captured separately.
            long now = System.currentTimeMillis();
            try {
                // The protected names are gathered first; then only directories directly under
                // morning_runs are offered to pruneOldRuns.
                LinkedHashSet active = activeAlarmRunNames(now);
                File runsDir = morningRunsDir();
                File[] listFiles = morningRunsDir().listFiles();
                if (listFiles == null) {
                    listFiles = new File[0];
                }
                ArrayList<File> arrayListC = new ArrayList<>();
                for (File file : listFiles) {
                    if (file.isDirectory()) {
                        arrayListC.add(file);
                    }
                }
                pruneOldRuns(runsDir, arrayListC, active, now);
                // Dream temp directories are pruned with their own protected set; an exception in
                // either step ends the sweep and is only swallowed.
                pruneTempDirs(activeDreamRunNames(now), now);
            } catch (Throwable e) {
                sweepResult = new Failure(e);
            }
            Throwable exceptionOrNull3 = Result.exceptionOrNull(sweepResult);
            if (exceptionOrNull3 != null) {
                exceptionOrNull3.getMessage();
            }
        }
    }

    /** 本次占位的 morning_runs/<别名>/staging_<ms>；createTempDir 建 dream/temp_<key>。两者 mkdirs 建完即返回。 */
    public File createStagingDir(String morningPrefix) {
        morningPrefix.getClass();
        // Example: prefix "my run" at 1234 ms gives audio/morning_runs/my_run/staging_1234.
        File dir = new File(audioRoot(), "morning_runs/" + sanitizeName(morningPrefix) + "/staging_" + System.currentTimeMillis());
        dir.mkdirs();
        return dir;
    }

    public File createTempDir(String dreamTempKey) {
        dreamTempKey.getClass();
        // Example: key "s1" gives audio/dream/temp_s1; the key is appended as given.
        File dir = new File(dreamDir(), "temp_".concat(dreamTempKey));
        dir.mkdirs();
        return dir;
    }

    public File audioRoot() {
        // Paths are rebuilt from getFilesDir on every call and nothing is created here;
        // directories appear only through the mkdirs calls in the other methods.
        return new File(appContext.getFilesDir(), "audio");
    }

    public File dreamDir() {
        return new File(audioRoot(), "dream");
    }

    public File morningRunsDir() {
        return new File(audioRoot(), "morning_runs");
    }

    public File readyWavFile(String runPrefix) {
        runPrefix.getClass();
        String prefix = sanitizeName(runPrefix);
        // Asking for the path also creates the run directory, so callers get a location whose
        // parent exists.
        File dir = new File(audioRoot(), "morning_runs/".concat(prefix));
        dir.mkdirs();
        return new File(dir, "ready.wav");
    }

    public File encodeDreamAudio(String jobId, File pcmInput, long totalDurationMs) {
        pcmInput.getClass();
        dreamDir().mkdirs();
        // The output file name uses jobId as given, while the sanitized form is passed separately;
        // a null jobId makes concat throw.
        return new androidx.emoji2.text.t_2(new File(dreamDir(), jobId.concat(".wav")), sanitizeName(jobId), 4)
                .E(pcmInput, totalDurationMs);
    }

    /**
     * 收集梦境侧受保护的运行别名：近 3 小时内仍处于活动状态且未结束播放的会话、
     * 其余仍需保留的会话，以及正在播放的梦境运行。
     */
    public LinkedHashSet activeDreamRunNames(long now) {
        LinkedHashSet<String> active = new LinkedHashSet<>();
        DreamSessionStore sessionStore = new DreamSessionStore(appContext);
        for (DreamSessionState state : sessionStore.getRecentSessions(10)) {
            Set ACTIVE = SetUtils.setOf(
                DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING, DreamSessionStatus.READY, DreamSessionStatus.PLAYING);
            DreamSessionStatus status = state.status;
            String sessionId = state.sessionId;
            long targetPlaybackMillis = state.targetPlaybackMillis;
            // A session is protected outright when its status is CREATED, PREPARING, READY or
            // PLAYING, its target is no more than 3 hours (10,800,000 ms) in the past and playback
            // has not ended. Example: with now at 20,000,000, a target of 9,000,000 is below
            // 9,200,000, so that session goes to the d0_2.o check, whose result alone decides
            // whether it stays.
            if (!ACTIVE.contains(status)
                    || targetPlaybackMillis < now - 3 * 60 * 60 * 1000L
                    || state.playbackEndedAtMillis > 0L) {
                // 触发 DreamPreparationService 的类初始化
                int serviceId = DreamPreparationService.NOTIFICATION_ID;
                if (!androidx.activity.d0_2.o(targetPlaybackMillis, sessionId)) {
                    continue;
                }
            }
            active.add(sanitizeName(sessionId));
        }
        SharedPreferences sp = appContext.getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE);
        // A dream playback in progress protects its run id from the playback preferences; a blank
        // id adds nothing.
        if (sp.getBoolean("playback_active", false) && "dream".equals(sp.getString("playback_mode", ""))) {
            String runId = sp.getString("playback_run_id", "");
            if (runId != null) {
                String protectedPrefix = StringUtils.isBlank(runId) ? null : runId;
                if (protectedPrefix != null) {
                    active.add(sanitizeName(protectedPrefix));
                }
            }
        }
        return active;
    }

    /**
     * 收集清晨侧受保护的运行别名：仍在准备中或 3 小时内待播放的任务、救援已完成但未播放或目标时间未到的历史记录、
     * 回顾分享与谈话音频所在的运行目录，以及正在播放的闹钟运行。
     */
    public LinkedHashSet activeAlarmRunNames(long now) {
        JobStore jobStore = new JobStore(appContext);
        Iterable allActiveJobs = jobStore.listActiveJobs();
        RunLogStore reviewRepository = new RunLogStore(appContext);
        List<MorningRunRecord> result = reviewRepository.listDistinctRuns();
        // Run records are indexed by runId for lookup from the jobs. The initial capacity is at
        // least 16, and a repeated runId keeps the later record.
        int capacity = MapUtils.mapCapacity(ListUtils.collectionSizeOrDefault(result));
        int initialCapacity = capacity;
        if (initialCapacity < 16) {
            initialCapacity = 16;
        }
        LinkedHashMap map = new LinkedHashMap<>(initialCapacity);
        for (MorningRunRecord element : result) {
            map.put(element.runId, element);
        }
        LinkedHashSet<String> active = new LinkedHashSet<>();
        // Review shares are protected by their first path segment under morning_runs, which is the
        // raw directory name and is not passed through sanitizeName.
        for (File share : new MorningHub(appContext, 19).collectReviewShares(result)) {
            String name = firstSegmentUnder(share, morningRunsDir());
            if (name != null) {
                active.add(name);
            }
        }
        for (MorningGenerationJob job : (Iterable<MorningGenerationJob>) allActiveJobs) {
            String jobId = job.runId;
            long targetPlaybackMillis = job.targetPlaybackMillis;
            MorningJobState stage = job.stage;
            MorningRunRecord runId = (MorningRunRecord) map.get(jobId);
            Set terminal = SetUtils.setOf(MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED);
            boolean prepRunning;
            // A job in READY, FAILED or SUPERSEDED stays protected only if
            // PreparationUtils.isMorningTaskActive says so; every other stage is protected
            // unconditionally.
            if (terminal.contains(stage)) {
                // 触发 MorningPreparationService 的类初始化
                Object companion = MorningPreparationService.Companion;
                prepRunning = PreparationUtils.isMorningTaskActive(targetPlaybackMillis, jobId);
            } else {
                prepRunning = true;
            }
            // A READY job is also protected while it waits to play. That needs no run record or a
            // record whose playback has not ended, a target no more than 3 hours in the past, and
            // no completed rescue. A missing record counts as rescue time 0.
            boolean pendingReady = stage == MorningJobState.READY
                && (runId == null || runId.playbackEndedAtMillis <= 0L)
                && targetPlaybackMillis >= now - 3 * 60 * 60 * 1000L
                && (runId != null ? runId.rescueCompletedAtMillis : 0L) <= 0L;
            boolean shouldProtect = prepRunning || pendingReady;
            if (shouldProtect) {
                active.add(sanitizeName(jobId));
            }
        }
        for (MorningRunRecord history : result) {
            long rescueDoneAt = history.rescueCompletedAtMillis;
            // In the run history, a completed rescue protects the run until playback ends, and a
            // target still in the future protects it when no rescue has completed.
            boolean rescuePending = rescueDoneAt > 0 && history.playbackEndedAtMillis <= 0;
            boolean targetAhead = history.targetPlaybackMillis >= now && rescueDoneAt <= 0;
            boolean protect2 = rescuePending || targetAhead;
            if (protect2) {
                active.add(sanitizeName(history.runId));
            }
        }
        MorningTalkState talkState = new MorningHub(appContext, 17).loadTalkState();
        String audioPath = talkState.audioPath;
        Set TALK_PROTECT_STATUSES = SetUtils.setOf(
            DreamStatus.GENERATING, DreamStatus.READY, DreamStatus.SCHEDULED);
        // Talk audio is protected only while the talk state is GENERATING, READY or SCHEDULED and
        // its path is not blank and lies under morning_runs.
        boolean talkProtect = TALK_PROTECT_STATUSES.contains(talkState.status)
            && !StringUtils.isBlank(audioPath);
        if (talkProtect) {
            String segment = firstSegmentUnder(new File(audioPath), morningRunsDir());
            if (segment != null) {
                active.add(segment);
            }
        }
        SharedPreferences sp = appContext.getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE);
        // These are the same preference keys the dream side reads, but only the "alarm" mode
        // counts here, so each collector protects only its own playing run.
        boolean playbackActive = sp.getBoolean("playback_active", false)
            && Intrinsics.areEqual(sp.getString("playback_mode", ""), "alarm");
        if (playbackActive) {
            String runId = sp.getString("playback_run_id", "");
            if (runId != null) {
                String protectedPrefix = StringUtils.isBlank(runId) ? null : runId;
                if (protectedPrefix != null) {
                    active.add(sanitizeName(protectedPrefix));
                }
            }
        }
        return active;
    }

    /**
     * 清理 guardParent 下的运行目录：candidates 中是其直接子目录、不在 activeNames 中且 48 小时未修改的直接删除；
     * 其余 30 分钟未修改的非活动子目录（不在 morning_runs 时只看 temp_ 目录）排序后最多保留 4 个、
     * 总计不超过 128 MiB，多出的删除。
     */
    public void pruneOldRuns(File guardParent, ArrayList candidates, LinkedHashSet activeNames, long now) throws IOException {
        // guardParent is canonicalized once, so the child test and the relisting below both use
        // the resolved path.
        File guardCanonical = guardParent.getCanonicalFile();
        ArrayList<File> deleteCandidates = new ArrayList<>();
        Iterator it = candidates.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            File parent = (File) next;
            guardCanonical.getClass();
            // Phase one deletes a candidate only when it is a direct child of guardParent, its
            // name is not protected, and it was last modified at least 48 hours (172,800,000 ms)
            // before now.
            if (isChildOfDir(parent, guardCanonical) && !activeNames.contains(parent.getName())) {
                deleteCandidates.add(parent);
            }
        }
        ArrayList<File> toDelete = new ArrayList<>();
        Iterator it2 = deleteCandidates.iterator();
        while (it2.hasNext()) {
            Object next2 = it2.next();
            if (now - ((File) next2).lastModified() >= 48 * 60 * 60 * 1000L) {
                toDelete.add((File) next2);
            }
        }
        Iterator it3 = toDelete.iterator();
        while (it3.hasNext()) {
            deleteQuietly((File) it3.next());
        }
        // Phase two lists guardParent again after phase one, so it sees only the survivors, plus
        // any entries that were not in candidates.
        File[] filesList2 = guardCanonical.listFiles();
        if (filesList2 == null) {
            filesList2 = new File[0];
        }
        ArrayList<File> list2 = new ArrayList<>();
        for (File file2 : filesList2) {
            if (file2.isDirectory() && !activeNames.contains(file2.getName())) {
                // Under morning_runs every unprotected subdirectory is eligible; under any other
                // guard only temp_ directories are. Anything modified in the last 30 minutes
                // (1,800,000 ms) is left alone.
                if (guardCanonical.equals(morningRunsDir().getCanonicalFile()) || file2.getName().startsWith("temp_")) {
                    if (now - file2.lastModified() >= 30 * 60 * 1000L) {
                        list2.add(file2);
                    }
                }
            }
        }
        // Directories are visited in the order SortComparator(0) gives, and earlier ones get first
        // claim on the keep budget.
        List sorted = ListUtils.sortedWith(list2, new SortComparator(0));
        int kept = 0;
        long bytes = 0;
        Iterator it5 = sorted.iterator();
        while (it5.hasNext()) {
            File runDir = (File) it5.next();
            Iterator fileTreeIterator = FilesKt.walk(runDir, FileWalkDirection.TOP_DOWN).iterator();
            long size = 0;
            while (fileTreeIterator.hasNext()) {
                File file4 = (File) fileTreeIterator.next();
                if (file4.isFile()) {
                    long len = file4.length();
                    if (len < 0) {
                        len = 0;
                    }
                    // Sizes are summed over every file in the tree, saturating at Long.MAX_VALUE;
                    // negative lengths count as zero.
                    size = size > Long.MAX_VALUE - len ? Long.MAX_VALUE : size + len;
                }
            }
            boolean overCount = kept >= 4;
            // The byte test is a subtraction to avoid overflow. With 100 MiB kept, a 40 MiB
            // directory fails because 100 > 88 and is deleted, yet a later 20 MiB one passes
            // because 100 <= 108 and is kept. A fifth directory that fits is still deleted by the
            // count limit.
            boolean overBytes = bytes > 128 * 1024 * 1024 - size;
            if (overCount || overBytes) {
                deleteQuietly(runDir);
            } else {
                kept++;
                bytes = size > Long.MAX_VALUE - bytes ? Long.MAX_VALUE : bytes + size;
            }
        }
    }

    /** 清理 dream 目录下的 temp_ 目录；activeDreamRunNames 中每个别名对应的 temp_<别名> 受保护。 */
    public void pruneTempDirs(LinkedHashSet activeDreamRunNames, long now) throws IOException {
        LinkedHashSet<String> activeNames = new LinkedHashSet<>();
        Iterator it = activeDreamRunNames.iterator();
        while (it.hasNext()) {
            // Example: protected name "s1" becomes "temp_s1", the directory name createTempDir
            // builds for key s1.
            activeNames.add("temp_" + ((String) it.next()));
        }
        File tempRoot = dreamDir();
        File[] filesList = dreamDir().listFiles();
        if (filesList == null) {
            filesList = new File[0];
        }
        ArrayList<File> list = new ArrayList<>();
        // Only temp_ subdirectories of dream are candidates; .wav files lying directly in dream
        // are not directories, so this pruning leaves them alone.
        for (File file : filesList) {
            if (file.isDirectory()) {
                String name = file.getName();
                if (name.startsWith("temp_")) {
                    list.add(file);
                }
            }
        }
        pruneOldRuns(tempRoot, list, activeNames, now);
    }

    public File copyDreamAudio(String jobId, File sourceWav, long expectedDurationMs) {
        sourceWav.getClass();
        dreamDir().mkdirs();
        // This is the same target path as encodeDreamAudio, dream/<jobId>.wav, so both write the
        // same file for a given jobId.
        return new androidx.emoji2.text.t_2(new File(dreamDir(), jobId.concat(".wav")), sanitizeName(jobId), 4)
                .P(sourceWav, expectedDurationMs);
    }

    public File writeReadyWav(String runPrefix, File sourceWav, long expectedDurationMs) {
        runPrefix.getClass();
        // The target is morning_runs/<sanitized prefix>/ready.wav, whose directory readyWavFile
        // has just created.
        return new androidx.emoji2.text.t_2(readyWavFile(runPrefix), null, 6).P(sourceWav, expectedDurationMs);
    }

    /** 不声明受检异常地重新抛出。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast to T unchecked, so any Throwable is thrown as is. The
        // declared RuntimeException is never returned; it only lets callers write throw
        // sneakyThrow(...) to end the control flow.
        throw (T) thrown;
    }
}
