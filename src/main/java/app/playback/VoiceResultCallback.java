/*
 * Receives a cloud dream result for the voice stage and stores its provider error text in
 * resultRef, with null turned into an empty string. It then calls DreamPreparer.updateStage with
 * the stage name voice. The other captured values are passed to that call unchanged, and invoke
 * always returns Unit.
 */
package app.playback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.dream.CloudDreamResult;
import app.dream.WakeStore;
import app.dream.session.DreamSessionStore;

public final class VoiceResultCallback implements functions.Mapper {

    public final AtomicReference resultRef;

    public final AtomicBoolean pendingFlag;

    public final AtomicReference holder;

    public final DreamSessionStore repository;

    public final String voiceKey;

    public final long timeout;

    public final DreamPreparer helper;

    public final long retryDelay;

    public final WakeStore config;

    public VoiceResultCallback(
            AtomicReference resultRef,
            AtomicBoolean pendingFlag,
            AtomicReference holder,
            DreamSessionStore repository,
            String voiceKey,
            long timeout,
            DreamPreparer helper,
            long retryDelay,
            WakeStore config) {
        this.resultRef = resultRef;
        this.pendingFlag = pendingFlag;
        this.holder = holder;
        this.repository = repository;
        this.voiceKey = voiceKey;
        this.timeout = timeout;
        this.helper = helper;
        this.retryDelay = retryDelay;
        this.config = config;
    }

    @Override
    public final Object invoke(Object p) {
        CloudDreamResult result = (CloudDreamResult) p;
        String providerError = result.providerError;
        if (providerError == null) {
            providerError = "";
        }
        // The text is stored before updateStage runs, so the stage update happens with this result
        // already recorded in resultRef.
        resultRef.set(providerError);
        DreamPreparer.updateStage(pendingFlag, holder, repository, voiceKey, timeout, helper, retryDelay, config, "voice");
        return kotlin.Unit.INSTANCE;
    }
}
