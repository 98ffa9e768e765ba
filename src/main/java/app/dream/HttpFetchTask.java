/*
 * Performs one HTTP GET and turns the reply into either a parsed JSON object or a size-checked
 * byte payload with its MIME type and ETag. The task is built once with the client, URL, timeouts,
 * extra headers and a mode, then run through invoke with a RequestSession. Both branches attach
 * the connection to that session before waiting for the response and always call
 * cancelCurrentAttempt on the way out. Failures surface as HttpException-style errors built by
 * HttpRequestClient, or as IOExceptions prefixed with the endpoint key.
 */
package app.dream;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.dream.support.PayHelper;
import app.dream3.CloseUtils;
import java.nio.charset.StandardCharsets;
import app.text.StringUtils;

public final class HttpFetchTask implements functions.Mapper {
    public final HttpRequestClient client;
    public final int connectTimeoutMs;
    /**
     * Extra request headers with String keys and values; when mode is not 0 this must be a
     * LinkedHashMap or the cast in the binary branch fails.
     */
    public final Map headers;
    public final int readTimeoutMs;
    public final String url;
    /**
     * 0 selects the JSON branch; every other value selects the binary branch.
     */
    public final int mode;

    public HttpFetchTask(HttpRequestClient httpClient, String url, int connectTimeoutMs, int readTimeoutMs, Map headers, int mode) {
        this.mode = mode;
        this.client = httpClient;
        this.url = url;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.headers = headers;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object requestContext) {
        try {
            return fetch(requestContext);
        } catch (Throwable thrown) {
            // checked exceptions pass through to the caller unchanged
            throw rethrow(thrown);
        }
    }

    private java.lang.Object fetch(java.lang.Object requestContext) throws Exception {
        HttpURLConnection connection;
        String requestUrl;
        switch (this.mode) {
            case 0:
                HttpRequestClient client = this.client;
                requestUrl = this.url;
                int connectTimeout = this.connectTimeoutMs;
                int readTimeout = this.readTimeoutMs;
                Map headers = this.headers;
                RequestSession ctx = (RequestSession) requestContext;

                // Defaults are set first and custom headers afterwards, so a custom Accept or
                // Connection entry replaces the default value.
                connection = client.openConnection(requestUrl);
                HttpURLConnection httpConnection = connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.setConnectTimeout(connectTimeout);
                httpConnection.setReadTimeout(readTimeout);
                httpConnection.setRequestProperty("Accept", "application/json");
                httpConnection.setRequestProperty("Connection", "close");
                for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                    httpConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }

                // The session receives the connection before the blocking getResponseCode call, so
                // it holds it while the request is in flight.
                ctx.attachConnection(connection);

                try {
                    try {
                        HttpURLConnection curConnection = connection;
                        int code = curConnection.getResponseCode();
                        boolean success = 200 <= code && code < 300;
                        if (!success) {
                            // On a non-2xx code the session gets an error with an empty body now,
                            // before the body is read; the error thrown later carries the body.
                            ctx.activeResponse = HttpRequestClient.buildRetryAfterError(curConnection, code, "", requestUrl);
                        }

                        // getErrorStream can return null when the server sent no body, which is
                        // why the read is skipped and the response falls back to "".
                        InputStream responseStream = success ? curConnection.getInputStream() : curConnection.getErrorStream();
                        String response = null;
                        if (responseStream != null) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8), 8192);
                            try {
                                response = PayHelper.readAll(reader);
                            } catch (Throwable failure) {
                                // On a read failure the reader is closed with the failure passed
                                // along, then the original failure is rethrown.
                                CloseUtils.closeFinally(reader, failure);
                                throw failure;
                            }
                            reader.close();
                        }

                        if (response == null) {
                            response = "";
                        }

                        // The same 2xx test as above; a body that is not valid JSON makes the
                        // JSONObject constructor throw.
                        if (200 <= code && code < 300) {
                            return new JSONObject(response);
                        } else {
                            throw HttpRequestClient.buildRetryAfterError(curConnection, code, response, requestUrl);
                        }
                    } catch (IOException exception) {
                        if (exception instanceof HttpException) {
                            throw exception;
                        }
                        String message = exception.getMessage();
                        // Errors whose message starts with "HTTP " pass through unwrapped, like
                        // HttpException.
                        boolean isHttpError = message != null && message.startsWith("HTTP ");
                        if (isHttpError) {
                            throw exception;
                        }
                        // Any other I/O error is rewrapped as "<endpoint key>: <description>" with
                        // the original kept as the cause.
                        throw new IOException(HttpRequestClient.endpointKey(requestUrl) + ": " + HttpRequestClient.describeNetworkError(exception), exception);
                    }
                } finally {
                    // Runs after the return, the thrown HTTP error and every wrapped exception
                    // alike.
                    ctx.cancelCurrentAttempt();
                }
            default:
                HttpRequestClient client2 = this.client;
                requestUrl = this.url;
                int connectTimeout2 = this.connectTimeoutMs;
                int readTimeout2 = this.readTimeoutMs;
                LinkedHashMap headers2 = (LinkedHashMap) this.headers;
                RequestSession ctx2 = (RequestSession) requestContext;

                connection = client2.openConnection(requestUrl);
                HttpURLConnection httpConnection2 = connection;
                httpConnection2.setRequestMethod("GET");
                httpConnection2.setConnectTimeout(connectTimeout2);
                httpConnection2.setReadTimeout(readTimeout2);
                httpConnection2.setRequestProperty("Accept", "audio/wav, application/octet-stream");
                httpConnection2.setRequestProperty("Connection", "close");
                for (Map.Entry entry2 : (Set<Map.Entry>) headers2.entrySet()) {
                    httpConnection2.setRequestProperty((String) entry2.getKey(), (String) entry2.getValue());
                }

                ctx2.attachConnection(connection);

                try {
                    HttpURLConnection streamConnection = connection;
                    int code2 = streamConnection.getResponseCode();
                    boolean success2 = 200 <= code2 && code2 < 300;
                    if (!success2) {
                        // As in the JSON branch, the session first gets a body-less error, then
                        // the error body is read and a second error carrying it is thrown.
                        ctx2.activeResponse = HttpRequestClient.buildRetryAfterError(streamConnection, code2, "", requestUrl);
                        InputStream errorStream = streamConnection.getErrorStream();
                        String errorBody = null;
                        if (errorStream != null) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, StandardCharsets.UTF_8), 8192);
                            try {
                                errorBody = PayHelper.readAll(reader);
                            } catch (Throwable failure) {
                                CloseUtils.closeFinally(reader, failure);
                                throw failure;
                            }
                            reader.close();
                        }
                        throw HttpRequestClient.buildRetryAfterError(streamConnection, code2, errorBody != null ? errorBody : "", requestUrl);
                    }

                    // Returns -1 when the server sent no usable length, which skips both the early
                    // size check and the final mismatch check.
                    long contentLength = streamConnection.getContentLengthLong();
                    // 16777216 is 16 MiB; a declared length above it is refused before any body
                    // bytes are read.
                    if (contentLength > 16777216) {
                        throw new PlaybackIoException(HttpRequestClient.endpointKey(requestUrl) + ": binary response too large:" + contentLength);
                    }

                    // Presizes the buffer to the declared length, e.g. 5000 for a 5000-byte body,
                    // and falls back to 32768 when the length is -1 or 0.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream(1 <= contentLength && contentLength <= 16777216 ? (int) contentLength : 32768);
                    InputStream stream = streamConnection.getInputStream();
                    try {
                        byte[] chunk = new byte[32768];
                        int totalRead = 0;
                        while (true) {
                            int bytesRead = stream.read(chunk);
                            if (bytesRead < 0) {
                                break;
                            }
                            totalRead += bytesRead;
                            // Counts bytes as they arrive, so a body without a declared length is
                            // still cut off once it passes 16 MiB.
                            if (totalRead > 16777216) {
                                throw new PlaybackIoException(HttpRequestClient.endpointKey(requestUrl) + ": binary response too large:" + totalRead);
                            }
                            buffer.write(chunk, 0, bytesRead);
                        }
                    } catch (Throwable failure) {
                        try {
                            throw failure;
                        } catch (Throwable rethrown) {
                            // Closes the stream with the failure attached, then rethrows it; on
                            // success the stream is closed just below.
                            CloseUtils.closeFinally(stream, failure);
                            throw rethrown;
                        }
                    }
                    stream.close();

                    byte[] bytes = buffer.toByteArray();
                    // With a declared length of 1000 and 900 bytes received the request fails; an
                    // unknown length (-1) is never compared.
                    if (contentLength >= 0 && contentLength != bytes.length) {
                        throw new PlaybackIoException(HttpRequestClient.endpointKey(requestUrl) + ": binary length mismatch:" + bytes.length + "/" + contentLength);
                    }

                    String contentType = streamConnection.getContentType();
                    // Keeps only the part before ';', trimmed and lowercased, so "Audio/WAV;
                    // charset=x" becomes "audio/wav" and a missing header gives "".
                    String mimeType = StringUtils.trim(StringUtils.substringBefore(contentType == null ? "" : contentType, ';')).toString().toLowerCase(Locale.ROOT);
                    String etag = streamConnection.getHeaderField("ETag");
                    // The declared length is passed as reported, possibly -1, and a missing ETag
                    // becomes an empty string.
                    return new HttpBinaryResponse(bytes, mimeType, contentLength, StringUtils.trim(etag != null ? etag : "").toString());
                } catch (IOException exception2) {
                    // Unlike the JSON branch there is no "HTTP " message check here; only
                    // HttpException passes through unchanged.
                    if (exception2 instanceof HttpException) {
                        throw exception2;
                    }
                    throw new IOException(HttpRequestClient.endpointKey(requestUrl) + ": " + HttpRequestClient.describeNetworkError(exception2), exception2);
                } finally {
                    ctx2.cancelCurrentAttempt();
                }
        }
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the throwable leaves without being wrapped and
        // the method never actually returns.
        throw (T) thrown;
    }
}
