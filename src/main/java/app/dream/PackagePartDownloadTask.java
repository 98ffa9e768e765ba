/*
 * Downloads or reuses one package audio part as a Callable: call checks the store under a per-part
 * lock, and only when no ready copy exists fetches the part over HTTP within the time budget,
 * validates it, writes it through the store and returns a part object pointing at the file. The
 * optional reporter receives downloading, downloaded, reused and deferred events. Failures whose
 * message carries a known marker also trigger the client's cleanupSystemDownload before being
 * rethrown. The two branches mirror each other but differ in owner hooks, store and manifest
 * types, and the checks they apply.
 */
package app.dream;

import app.text.StringUtils;
import app.chunking.ListUtils;
import support.AppUtils;
import app.dream.support.CipherUtils;
import functions.Action;
import app.review.TextTransform;
import app.runtime.Checks;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import org.json.JSONException;

/**
 * Fetches one audio part for a package, reusing a stored copy when one is ready. Mode 0 serves
 * dream parts, where owner and part must be DreamPartDownloader and CloudDreamAudioPartManifest. Any other
 * mode serves morning parts with MorningPackageDownloader and CloudMorningAudioPartManifest.
 */
public final class PackagePartDownloadTask implements Callable {
	/**
	 * Zero picks the dream branch in call; every other value, including negatives, picks the
	 * morning branch.
	 */
	public final int mode;
	public final Object owner;
	public final CloudGatewayConfig config;
	public final String cacheKey;
	public final Object part;
	/**
	 * Used for checkpoints and remaining time; the per-request timeouts in call derive from it.
	 */
	public final TimeBudget retryPolicy;
	/**
	 * May be null: every report in call is guarded, so a null sink just silences events.
	 */
	public final EventSink reporter;

	public PackagePartDownloadTask(Object obj, CloudGatewayConfig cloudGatewayConfig, String str, Object obj2, TimeBudget deadline, EventSink eventSink, int i) {
		this.mode = i;
		this.owner = obj;
		this.config = cloudGatewayConfig;
		this.cacheKey = str;
		this.part = obj2;
		this.retryPolicy = deadline;
		this.reporter = eventSink;
	}

	@Override
	public Object call() throws IOException, JSONException {
		try {
			switch (this.mode) {
				case 0: {
					DreamPartDownloader instance2 = (DreamPartDownloader) this.owner;
					CloudGatewayConfig cloudGatewayConfig2 = this.config;
					String strCacheKey2 = this.cacheKey;
					CloudDreamAudioPartManifest manifest = (CloudDreamAudioPartManifest) this.part;
					TimeBudget deadline2 = this.retryPolicy;
					EventSink eventSink2 = this.reporter;
					Action action1 = instance2.prepareStarter;
					if (action1 != null) {
						action1.invoke();
					}
					deadline2.checkpoint("dream_package_part_" + manifest.partIndex);
					PackagePartStore packagePartStore = instance2.appStorage;
					strCacheKey2.getClass();
					File readyPart;
					// Only the lookup of a stored ready copy holds the per-part, per-cacheKey
					// lock; the download and the write that follow run outside it.
					synchronized (packagePartStore.lockFor(manifest.partIndex, strCacheKey2)) {
						readyPart = packagePartStore.readyPart(strCacheKey2, manifest);
					}
					// A null result means no usable stored copy, so the part is fetched; otherwise
					// control skips to the reused report below.
					if (readyPart == null) {
						try {
							String item2 = DreamPartDownloader.validatedPartUrl(cloudGatewayConfig2, strCacheKey2, manifest);
							Action action4 = instance2.readyChecker;
							if (action4 != null) {
								action4.invoke();
							}
							// The request budget is the remaining time capped at 25 s and floored
							// at 1 ms: 40000 remaining gives 25000, 3000 gives 3000, and 0 or a
							// negative remainder gives 1, so rangeTo2 and the connect timeout
							// derived from it stay at least 1.
							int clamp2 = (int) Math.min(25000L, deadline2.remainingMillis());
							int rangeTo2 = clamp2;
							if (clamp2 < 1) {
								rangeTo2 = 1;
							}
							if (eventSink2 != null) {
								eventSink2.recordEvent("dream_package_part_" + manifest.partIndex, "downloading");
							}
							HttpRequestClient client2 = instance2.config;
							LinkedHashMap authHeaders2 = AppUtils.buildAuthHeaders(cloudGatewayConfig2);
							// The connect timeout is the smaller of 8 s and the request budget,
							// e.g. 3000 when 3000 ms are left.
							int connectTimeout2 = 8000 > rangeTo2 ? rangeTo2 : 8000;
							int requestTimeout2 = deadline2.capToRemaining(rangeTo2, 2000);
							Map requestHeaders2 = HttpRequestClient.mergeHeaders("audio/wav, application/octet-stream", authHeaders2);
							HttpBinaryResponse httpBinaryResponseExecute2 = (HttpBinaryResponse) client2.execute(item2, requestTimeout2, requestHeaders2, 16777216, new TextTransform(18), new HttpFetchTask(client2, item2, connectTimeout2, rangeTo2, authHeaders2, 1));
							// Each rejection below throws an IOException whose message carries a
							// marker (part_content_type, part_length, part_etag) that the catch
							// block matches to decide on cleanup; changing these messages changes
							// that decision.
							if (!DreamPartDownloader.WAV_MIME_TYPES.contains(httpBinaryResponseExecute2.contentType)) {
								throw new IOException("dream_package_part_content_type:".concat(httpBinaryResponseExecute2.contentType));
							}
							// Dream parts must match the manifest's byteLength exactly, with no
							// exemption for a zero or negative length.
							if (httpBinaryResponseExecute2.body.length != manifest.byteLength) {
								throw new IOException("dream_package_part_length:" + manifest.partIndex + ":" + httpBinaryResponseExecute2.body.length + "/" + manifest.byteLength);
							}
							// Etags are compared only when both the manifest and the response
							// supply a non-blank one; a missing etag on either side passes.
							if (!StringUtils.isBlank(manifest.etag) && !StringUtils.isBlank(httpBinaryResponseExecute2.etag) && !Checks.areEqual(manifest.etag, httpBinaryResponseExecute2.etag)) {
								throw new IOException("dream_package_part_etag:" + manifest.partIndex);
							}
							Action action5 = instance2.prepareStarter;
							if (action5 != null) {
								action5.invoke();
							}
							PackagePartStore partStore = instance2.appStorage;
							// A fresh random id is generated for each write and handed to the
							// store along with the response.
							String writeId2 = UUID.randomUUID().toString();
							File fileWritePart2 = partStore.writePart(strCacheKey2, manifest, httpBinaryResponseExecute2, writeId2, new DeferredCompletion(instance2, 1));
							if (eventSink2 != null) {
								// The downloaded event goes through recordFailure like the reused
								// and deferred ones; the etag is limited to 48 characters by
								// StringUtils.take.
								eventSink2.recordFailure("dream_package_part_downloaded", "part=" + manifest.partIndex + " bytes=" + fileWritePart2.length() + " etag=" + StringUtils.take(48, httpBinaryResponseExecute2.etag));
							}
							// The returned part carries an empty byte array; its audio lives in
							// the written file.
							return new TtsAudioPart(manifest.partIndex, new byte[0], manifest.format, manifest.audioUrl, manifest.etag, fileWritePart2);
						} catch (Exception failure4) {
							// A message containing any marker, e.g.
							// "dream_package_part_length:2:100/200" containing part_length, makes
							// the client run cleanupSystemDownload for this part's URL once, since
							// the loop breaks on the first match; other failures skip cleanup.
							List markers2 = ListUtils.listOf(new String[]{"part_content_type", "part_length", "part_invalid", "part_etag"});
							if (!markers2.isEmpty()) {
								Iterator it4 = markers2.iterator();
								while (it4.hasNext()) {
									String marker2 = (String) it4.next();
									String opt = failure4.getMessage();
									// A null message becomes the empty string, so the failure
									// matches no marker.
									if (opt == null) {
										opt = "";
									}
									if (StringUtils.contains(opt, marker2, false)) {
										instance2.config.cleanupSystemDownload(DreamPartDownloader.validatedPartUrl(cloudGatewayConfig2, strCacheKey2, manifest), AppUtils.buildAuthHeaders(cloudGatewayConfig2));
										break;
									}
								}
							}
							// Every failure is reported as deferred with CipherUtils.describe of
							// the cause, then rethrown unchanged so the caller sees the original
							// exception.
							if (eventSink2 != null) {
								eventSink2.recordFailure("dream_package_part_deferred", "part=" + manifest.partIndex + " cause=" + CipherUtils.describe(failure4));
							}
							throw failure4;
						}
					}
					if (eventSink2 != null) {
						eventSink2.recordFailure("dream_package_part_reused", "part=" + manifest.partIndex + " bytes=" + readyPart.length());
					}
					// Reuse path: the stored file is returned without a network request, and its
					// length is what gets reported.
					return new TtsAudioPart(manifest.partIndex, new byte[0], manifest.format, manifest.audioUrl, manifest.etag, readyPart);
				}
				// Morning parts follow the same steps with the owner's fallbackProvider and
				// cacheProvider hooks and PackagePartStore2, but perform no etag check.
				default: {
					MorningPackageDownloader instance = (MorningPackageDownloader) this.owner;
					CloudGatewayConfig cloudGatewayConfig = this.config;
					String strCacheKey = this.cacheKey;
					CloudMorningAudioPartManifest cloudMorningAudioPartManifest = (CloudMorningAudioPartManifest) this.part;
					TimeBudget deadline = this.retryPolicy;
					EventSink eventSink = this.reporter;
					Action action = instance.fallbackProvider;
					if (action != null) {
						action.invoke();
					}
					deadline.checkpoint("morning_package_part_" + cloudMorningAudioPartManifest.partIndex);
					PackagePartStore2 packagePartStore2 = instance.fileStore;
					strCacheKey.getClass();
					File file;
					synchronized (packagePartStore2.lockFor(cloudMorningAudioPartManifest.partIndex, strCacheKey)) {
						file = packagePartStore2.findReadyPart(strCacheKey, cloudMorningAudioPartManifest);
					}
					if (file == null) {
						try {
							String item = MorningPackageDownloader.validatePartUrl(cloudGatewayConfig, strCacheKey, cloudMorningAudioPartManifest);
							Action action2 = instance.cacheProvider;
							if (action2 != null) {
								action2.invoke();
							}
							int clamp = (int) Math.min(25000L, deadline.remainingMillis());
							int rangeTo = clamp;
							if (clamp < 1) {
								rangeTo = 1;
							}
							if (eventSink != null) {
								eventSink.recordEvent("morning_package_part_" + cloudMorningAudioPartManifest.partIndex, "downloading");
							}
							HttpRequestClient client = instance.settings;
							LinkedHashMap authHeaders = AppUtils.buildAuthHeaders(cloudGatewayConfig);
							int connectTimeout = 8000 > rangeTo ? rangeTo : 8000;
							int requestTimeout = deadline.capToRemaining(rangeTo, 2000);
							Map requestHeaders = HttpRequestClient.mergeHeaders("audio/wav, application/octet-stream", authHeaders);
							HttpBinaryResponse httpBinaryResponseExecute = (HttpBinaryResponse) client.execute(item, requestTimeout, requestHeaders, 16777216, new TextTransform(18), new HttpFetchTask(client, item, connectTimeout, rangeTo, authHeaders, 1));
							if (!MorningPackageDownloader.AUDIO_MIME_TYPES.contains(httpBinaryResponseExecute.contentType)) {
								throw new IOException("morning_package_part_content_type:".concat(httpBinaryResponseExecute.contentType));
							}
							long jLongValue = cloudMorningAudioPartManifest.byteLength;
							// Length is enforced only when the manifest gives a positive
							// byteLength: a manifest length of 0 accepts a body of any size here.
							if (jLongValue > 0 && httpBinaryResponseExecute.body.length != jLongValue) {
								throw new IOException("morning_package_part_length:" + cloudMorningAudioPartManifest.partIndex + ":" + httpBinaryResponseExecute.body.length + "/" + cloudMorningAudioPartManifest.byteLength);
							}
							Action action3 = instance.fallbackProvider;
							if (action3 != null) {
								action3.invoke();
							}
							PackagePartStore2 partStore2 = instance.fileStore;
							String writeId = UUID.randomUUID().toString();
							File fileWritePart = partStore2.writePart(strCacheKey, cloudMorningAudioPartManifest, httpBinaryResponseExecute, writeId, new CallbackRunner(instance, 1));
							if (eventSink != null) {
								eventSink.recordFailure("morning_package_part_downloaded", "part=" + cloudMorningAudioPartManifest.partIndex + " bytes=" + fileWritePart.length() + " etag=" + StringUtils.take(48, httpBinaryResponseExecute.etag));
							}
							// Unlike the dream part, MorningTtsPart is built without the
							// manifest's URL or etag.
							return new MorningTtsPart(cloudMorningAudioPartManifest.partIndex, new byte[0], cloudMorningAudioPartManifest.format, fileWritePart);
						} catch (Exception failure2) {
							// With no etag check in this branch, the list has no part_etag, so
							// only content type, length and invalid-part failures trigger cleanup.
							List markers = ListUtils.listOf(new String[]{"part_content_type", "part_length", "part_invalid"});
							if (!markers.isEmpty()) {
								Iterator it2 = markers.iterator();
								while (it2.hasNext()) {
									String marker = (String) it2.next();
									String opt0 = failure2.getMessage();
									if (opt0 == null) {
										opt0 = "";
									}
									if (StringUtils.contains(opt0, marker, false)) {
										instance.settings.cleanupSystemDownload(MorningPackageDownloader.validatePartUrl(cloudGatewayConfig, strCacheKey, cloudMorningAudioPartManifest), AppUtils.buildAuthHeaders(cloudGatewayConfig));
										break;
									}
								}
							}
							if (eventSink != null) {
								eventSink.recordFailure("morning_package_part_deferred", "part=" + cloudMorningAudioPartManifest.partIndex + " cause=" + CipherUtils.describe(failure2));
							}
							throw failure2;
						}
					}
					if (eventSink != null) {
						eventSink.recordFailure("morning_package_part_reused", "part=" + cloudMorningAudioPartManifest.partIndex + " bytes=" + file.length());
					}
					return new MorningTtsPart(cloudMorningAudioPartManifest.partIndex, new byte[0], cloudMorningAudioPartManifest.format, file);
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Rethrows any throwable unchanged, without wrapping checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
