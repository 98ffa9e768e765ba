/*
 * Keeps content resources in a local directory and downloads missing ones. obtainFile first
 * serialises work per resource through downloadLocks. A file whose size already matches is
 * returned as is. Otherwise the resource is fetched with auth headers, checked by
 * validateResponse, streamed into a .part file by writeResponseBody and checked by verifyHash. The
 * file is then moved atomically into place, and pruneStaleFiles removes older copies. A guard
 * Function0 runs between steps and inside loops, so a guard that throws stops the work at that
 * point.
 */
package media.cache;

import app.chunking.SetUtils;
import android.content.Context;

import account.preferences.MappingFunction;
import app.morning.MorningHub;
import app.dream.CloudGatewayConfig;
import app.dream.CacheConfig;
import app.dream.GenerationException;
import support.AppUtils;
import app.dream.support.CipherUtils;
import app.review.DeferredAction;
import app.review.DispatchTask;
import app.voice.CacheEntry;
import app.io.FileUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.text.StringUtils;
import java.nio.charset.StandardCharsets;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * 內容資源的本機快取：下載後以大小與 SHA-256 驗證，存放於 no-backup 目錄下的
 * {@code content_resources}。
 */
public final class ResourceCache {

	/** 快取檔名中取用的 sha256 前綴長度。 */
	private static final int CACHE_KEY_HEX_LENGTH = 16;
	/** 單一資源可接受的最大大小；超過即拒絕。 */
	private static final long MAX_RESOURCE_SIZE_BYTES = 8L * 1024L * 1024L;
	/** 以快取目錄路徑加資源名稱為 key 的下載鎖，讓同一資源不會並行下載。 */
	public static final ConcurrentHashMap<String, ReentrantLock> downloadLocks = new ConcurrentHashMap<>();

	/** 快取檔實際存放的目錄。 */
	public final File cacheDir;
	/** 下載前用它取得登入狀態。 */
	public final DispatchTask httpClient;
	/** 建立下載用的 {@link HttpURLConnection}。 */
	public final Function1 connectionFactory;

	/**
	 * Everything is derived from the application context; the cache directory sits in its
	 * no-backup files directory.
	 */
	public ResourceCache(Context context) {
		var contextTask = new MorningHub(Objects.requireNonNull(context.getApplicationContext()), 15);
		var connectionFactory = new MappingFunction(25);
		var cacheDir = new File(context.getApplicationContext().getNoBackupFilesDir(), "content_resources");
		var httpClient = new DispatchTask(19, contextTask);
		this.cacheDir = cacheDir;
		this.httpClient = httpClient;
		this.connectionFactory = connectionFactory;
	}

	// ==================== 快取 ====================

	/**
	 * 取得內容資源的本機快取檔：已存在且大小相符直接回傳；否則帶登入標頭下載、驗證後寫入快取。
	 * {@code defaults} 含位元 4 時改用預設的 guard。
	 */
	public static File obtainFile(
			ResourceCache cache, CacheEntry entry, DeferredAction degraded, int defaults) throws Exception {
		// Both playback tasks pass null and 6; since 6 & 4 is 4, the degraded argument is replaced
		// by a CacheConfig guard.
		Function0 guard = degraded;
		if ((defaults & 4) != 0) {
			guard = new CacheConfig(8);
		}
		guard.invoke();
		File cacheDir = cache.cacheDir;
		// The canonical path lets different spellings of the same directory share one lock key.
		String key = cacheDir.getCanonicalPath() + "/" + entry.resourceId;
		ReentrantLock lock = downloadLocks.get(key);
		if (lock == null) {
			lock = new ReentrantLock();
			// putIfAbsent settles a race between two first callers: the loser adopts the winner's
			// lock, so both wait on the same one.
			ReentrantLock existing = downloadLocks.putIfAbsent(key, lock);
			if (existing != null) {
				lock = existing;
			}
		}
		// 逾時輪詢取鎖，每次等不到都呼叫 guard，讓取消可中止等待。
		while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
			guard.invoke();
		}
		try {
			guard.invoke();
			File file = cache.resourceFile(entry);
			// Size is rechecked under the lock because another thread may have finished the same
			// download while this one waited.
			boolean cached = file.isFile() && file.length() == entry.sizeBytes;
			guard.invoke();
			if (!cached) {
				// httpClient yields the gateway config whose token and base URL authorise the
				// request; without a valid token nothing is fetched.
				var authorized = (CloudGatewayConfig) cache.httpClient.invoke();
				if (!authorized.hasValidToken()) {
					throw new CacheException("login_required", null);
				}
				cacheDir.mkdirs();
				// Example: base URL B and resourceId abc give B/v1/content-resources/abc.
				URL baseUrl = new URL(authorized.getBaseUrl() + "/v1/content-resources/" + entry.resourceId);
				var connection = (HttpURLConnection) cache.connectionFactory.invoke(baseUrl);
				connection.setRequestMethod("GET");
				// Timeouts are 8 s to connect and 30 s per read.
				connection.setConnectTimeout(8_000);
				connection.setReadTimeout(30_000);
				connection.setRequestProperty("Accept", entry.mimeType);
				connection.setRequestProperty("Connection", "close");
				Map<String, String> headers =
						AppUtils.buildAuthHeaders(
								authorized);
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
				if (cached) {
					var etag = cache.etagFile(entry);
					String lastEtag = etag.isFile() ? FileUtils.readText(etag, StandardCharsets.UTF_8) : null;
					if (lastEtag != null && !StringUtils.isBlank(lastEtag)) {
						connection.setRequestProperty("If-None-Match", lastEtag);
					}
				}
				try {
					var statusCode = connection.getResponseCode();
					guard.invoke();
					if (statusCode == 304 && cached) {
						return file;
					}
					// Any status outside 2xx, such as 404, fails as download_http_404.
					if (statusCode < 200 || statusCode >= 300) {
						throw new CacheException("download_http_" + statusCode, null);
					}
					validateResponse(connection, entry);
					// The body goes to the final name plus .part in the same directory. A leftover
					// part file is deleted first, and if it cannot be deleted the download aborts.
					var partial = new File(cacheDir, partialFileName(file.getName()));
					if (partial.exists() && !partial.delete()) {
						throw new CacheException("stale_partial_file", null);
					}
					try {
						ResourceCache.writeResponseBody(connection, partial, entry, guard);
						if (!verifyHash(partial, entry)) {
							throw new CacheException("download_hash_mismatch", null);
						}
						guard.invoke();
						try {
							// ATOMIC_MOVE with REPLACE_EXISTING means the final name holds either
							// the old file or the complete verified one. A filesystem without
							// atomic move fails here instead of copying.
							Files.move(
										partial.toPath(),
										file.toPath(),
										StandardCopyOption.ATOMIC_MOVE,
										StandardCopyOption.REPLACE_EXISTING);
						} catch (AtomicMoveNotSupportedException e) {
							throw new CacheException("cache_atomic_replace_unsupported", e);
						}
						// The trimmed ETag is written to this resource's .etag sidecar when
						// present and not blank.
						var etagHeader = connection.getHeaderField("ETag");
						if (etagHeader != null) {
							var etag = StringUtils.trim(etagHeader).toString();
							if (etag != null
									&& !StringUtils.isBlank(etag)) {
								try (var stream = new FileOutputStream(cache.etagFile(entry))) {
									FileUtils.writeText(stream, etag, StandardCharsets.UTF_8);
								}
							}
						}
						// Older copies are deleted only after the new file is in place.
						cache.pruneStaleFiles(file, entry);
						return file;
					} catch (Exception e) {
						// Any failure while writing, hashing or moving removes the part file
						// before rethrowing.
						partial.delete();
						throw e;
					}
				} catch (CacheException e) {
					// CacheException, GenerationException and InterruptedException pass through
					// unchanged; anything else, such as an IOException from the connection,
					// becomes download_failed with the cause attached.
					throw e;
				} catch (GenerationException e) {
					throw e;
				} catch (InterruptedException e) {
					throw e;
				} catch (Exception e) {
					throw new CacheException("download_failed", e);
				} finally {
					// disconnect runs on every exit from the request, including the early returns.
					connection.disconnect();
				}
			}
			return file;
		} finally {
			// The lock is released however the method exits; it stays in downloadLocks for later
			// calls.
			lock.unlock();
		}
	}

	/**
	 * Example: a_v_0123456789abcdef.mp3 becomes a_v_0123456789abcdef.mp3.part.
	 */
	private static String partialFileName(String cacheFileName) {
		return cacheFileName + ".part";
	}

	/** 回傳已存在且大小相符的快取，否則 null。 */
	public final File getCachedFile(CacheEntry entry) {
		var file = resourceFile(entry);
		// Only size is compared here, not the hash; the hash is checked only after a download.
		return file.isFile() && file.length() == entry.sizeBytes ? file : null;
	}

	/**
	 * 驗證 HTTP 回應的 MIME、長度與 X-Content-SHA256 標頭是否與期望一致，不符即拋出。
	 * 沒有 Content-Length 或雜湊標頭時略過對應的檢查。
	 */
	public static void validateResponse(HttpURLConnection connection, CacheEntry entry) throws CacheException {
		var contentType = connection.getContentType();
		// Parameters after ';' are dropped and the rest is trimmed and lowercased, so "Audio/MPEG;
		// charset=x" becomes "audio/mpeg"; a missing Content-Type becomes an empty string.
		var responseMime =
				StringUtils.trim(StringUtils.substringBefore(contentType == null ? "" : contentType, ';'))
						.toString()
						.toLowerCase(Locale.ROOT);
		// audio/wav 與 audio/x-wav 接受三種 WAV 別名，其餘依 mimeType 查詢可接受的型態。
		Set<String> mimeSet =
				switch (entry.mimeType) {
					case "audio/wav", "audio/x-wav" ->
							SetUtils.setOf(new String[] {"audio/wav", "audio/x-wav", "audio/wave"});
					default -> CipherUtils.mimeTypesFor(entry.mimeType);
				};
		if (!mimeSet.contains(responseMime)) {
			throw new CacheException("download_mime_mismatch", null);
		}
		// getContentLengthLong gives -1 when the length is unknown, which passes both checks
		// below. Example: sizeBytes 1000 with Content-Length 1200 fails as
		// download_length_mismatch.
		var contentLength = connection.getContentLengthLong();
		// The cap is 8 MiB, that is 8,388,608 bytes, and it is tested before the exact size.
		if (contentLength > MAX_RESOURCE_SIZE_BYTES) {
			throw new CacheException("download_too_large", null);
		}
		if (contentLength >= 0 && contentLength != entry.sizeBytes) {
			throw new CacheException("download_length_mismatch", null);
		}
		// 回應帶有 X-Content-SHA256 且非空白時，必須與期望的 sha256 一致。
		var hashHeader = connection.getHeaderField("X-Content-SHA256");
		if (hashHeader != null) {
			var normalizedResponseHash = StringUtils.trim(hashHeader).toString();
			if (normalizedResponseHash != null) {
				String responseHash = normalizedResponseHash.toLowerCase(Locale.ROOT);
				if (StringUtils.isBlank(responseHash)) {
					responseHash = null;
				}
				// The header is lowercased but entry.sha256 is compared as stored, so only a
				// lowercase stored hash can match.
				if (responseHash != null && !responseHash.equals(entry.sha256)) {
					throw new CacheException("download_hash_header_mismatch", null);
				}
			}
		}
	}

	/**
	 * 將 HTTP 回應內容串流寫入檔案；超過大小上限或總長度與期望不符即拋出。
	 */
	public static void writeResponseBody(
			HttpURLConnection connection,
			File file,
			CacheEntry entry,
			Function0 degraded)
			throws InterruptedException, IOException, CacheException {
		// total counts every byte read and is compared with sizeBytes once the stream ends.
		long total = 0;
		try (var input = connection.getInputStream();
				var output = new FileOutputStream(file)) {
			var buffer = new byte[8 * 1024];
			int read;
			while (true) {
				// The guard runs before and after each blocking read, so cancellation is seen
				// between chunks.
				degraded.invoke();
				read = input.read(buffer);
				degraded.invoke();
				if (read < 0) {
					break;
				}
				total += read;
				// Checked before writing, so the chunk that crosses entry.sizeBytes or the 8 MiB cap is
				// never written and an oversized body stops early.
				if (total > MAX_RESOURCE_SIZE_BYTES || total > entry.sizeBytes) {
					// Example: with sizeBytes 10000, reads of 8192 and 8192 give 16384, so the
					// second chunk is refused.
					throw new CacheException("download_too_large", null);
				}
				output.write(buffer, 0, read);
			}
			// sync forces the bytes to storage before the file is hashed and moved.
			output.getFD().sync();
		}
		// A body that ends early, for example 9000 of 10000 bytes, fails here.
		if (total != entry.sizeBytes) {
			throw new CacheException("download_length_mismatch", null);
		}
	}

	// ==================== 檔案驗證 ====================

	/**
	 * 驗證檔案存在、大小相符，且 SHA-256 與期望一致。
	 */
	public static boolean verifyHash(File file, CacheEntry entry)
			throws IOException, NoSuchAlgorithmException {
		// The size check comes first, so a file that cannot match is never hashed.
		if (!file.isFile() || file.length() != entry.sizeBytes) {
			return false;
		}
		var digest = MessageDigest.getInstance("SHA-256");
		try (var stream = new BufferedInputStream(new FileInputStream(file), 8 * 1024)) {
			var buffer = new byte[8 * 1024];
			int read;
			while ((read = stream.read(buffer)) >= 0) {
				digest.update(buffer, 0, read);
			}
		}
		// Each digest byte becomes two lowercase hex digits, so 32 bytes give 64 characters; a
		// negative byte such as -1 prints as ff.
		var builder = new StringBuilder();
		builder.append((CharSequence) "");
		boolean first = true;
		for (var aByte : digest.digest()) {
			if (!first) {
				builder.append((CharSequence) "");
			}
			first = false;
			var p1 = java.lang.Byte.valueOf(aByte);
			var a = new Object[] {p1};
			Object result = String.format("%02x", Arrays.copyOf(a, 1));
			builder.append((CharSequence) result);
		}
		builder.append((CharSequence) "");
		String joined = builder.toString();
		// equals is case-sensitive, so the expected sha256 must be lowercase hex.
		return joined.equals(entry.sha256);
	}

	/** 刪除同一資源的其他快取檔（.etag 檔除外）。 */
	public final void pruneStaleFiles(File currentFile, CacheEntry entry) {
		// Uses the same sanitising as resourceFile: any character other than a letter, digit, dot,
		// underscore or hyphen becomes '_', so "a/b c" becomes "a_b_c".
		var compiledPattern = Pattern.compile("[^A-Za-z0-9._-]");
		var normalizedName = compiledPattern.matcher(entry.resourceId).replaceAll("_");
		var prefix = normalizedName + "_";
		var files = cacheDir.listFiles();
		if (files == null) {
			files = new File[] {};
		}
		for (var file : files) {
			// The file that was just written is kept.
			if (Intrinsics.areEqual(file, currentFile)) {
				continue;
			}
			var fileName = file.getName();
			// Only names shaped like resourceFile output for this resource are touched: the
			// prefix, a version part without '_', then '_', 16 hex digits, a dot and an extension.
			// Example: for id abc, abc_v1_0123456789abcdef.mp3 matches.
			if (!fileName.startsWith(prefix)
					|| !fileName.substring(prefix.length())
							.matches("[^_]*_[0-9A-Fa-f]{" + CACHE_KEY_HEX_LENGTH + "}\\..*")) {
				continue;
			}
			var fileNameForCheck = file.getName();
			if (StringUtils.endsWith(fileNameForCheck, ".etag", false)) {
				continue;
			}
			// The result of delete is ignored; a file left behind matches again on the next prune.
			file.delete();
		}
	}

	// ==================== 共用 ====================

	public final File etagFile(CacheEntry entry) {
		var compiledPattern = Pattern.compile("[^A-Za-z0-9._-]");
		var sanitizedName = compiledPattern.matcher(entry.resourceId).replaceAll("_");
		return new File(cacheDir, sanitizedName.concat(".etag"));
	}

	/** 快取檔的檔名：「<清理後名>_<清理後版本字串>_<sha256 前 16 字元>.<副檔名>」。 */
	public final File resourceFile(CacheEntry entry) {
		// Creates the directory on each call, so callers can write without checking it first.
		cacheDir.mkdirs();
		var compiledPattern = Pattern.compile("[^A-Za-z0-9._-]");
		var sanitizedName = compiledPattern.matcher(entry.resourceId).replaceAll("_");
		var versionPattern = Pattern.compile("[^A-Za-z0-9._-]");
		// The version part is a fixed string, sanitised like the id. Changing it renames every
		// cache file, and each resource's old file is pruned after its next download.
		var sanitizedVersion = versionPattern.matcher("2026.08.16.1").replaceAll("_");
		return new File(
				cacheDir,
				sanitizedName
						+ "_"
						+ sanitizedVersion
						+ "_"
						+ StringUtils.take(CACHE_KEY_HEX_LENGTH, entry.sha256)
						+ "."
						+ entry.extension);
	}

}
