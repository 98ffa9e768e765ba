/*
 * Performs one JSON-over-HTTP call as a Mapper: invoke takes a RequestSession, opens a connection
 * through the stored client, posts the body as UTF-8 JSON and parses a 2xx reply into a
 * JSONObject. The connection is attached to the session before any I/O, and once the exchange
 * starts, cancelCurrentAttempt runs on both success and failure. Non-2xx replies and network
 * faults leave as exceptions, with checked ones rethrown unchanged through sneakyThrow.
 */
package app.dream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.dream.support.PayHelper;
import app.dream3.CloseUtils;
import functions.Mapper;
import java.nio.charset.StandardCharsets;

public final class JsonHttpRequest implements Mapper {
    public final JSONObject body;
    public final int connectTimeoutMs;
    public final Map headers;
    public final String method;
    public final int readTimeoutMs;
    public final String url;
    public final HttpRequestClient httpClient;

    public JsonHttpRequest(HttpRequestClient httpClient, String url, JSONObject body, String method, int connectTimeoutMs, int readTimeoutMs, Map headers) {
        this.httpClient = httpClient;
        this.url = url;
        this.body = body;
        this.method = method;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.headers = headers;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            RequestSession requestSession = (RequestSession) o;
            HttpURLConnection connection = this.httpClient.openConnection(this.url);
            connection.setRequestMethod(this.method);
            connection.setConnectTimeout(this.connectTimeoutMs);
            connection.setReadTimeout(this.readTimeoutMs);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Connection", "close");
            // Caller headers are set after the fixed ones, and setRequestProperty replaces an
            // existing value, so a caller entry for Content-Type, Accept or Connection wins.
            Iterator iterator = this.headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
            // Attached before the body is written, so the session holds the connection for the
            // whole attempt.
            requestSession.attachConnection(connection);
            JSONObject jSONObject;
            try {
                try {
                    String string = this.body.toString();
                    Charset charset = StandardCharsets.UTF_8;
                    byte[] bytes = string.getBytes(charset);
                    OutputStream outputStream = connection.getOutputStream();
                    try {
                        outputStream.write(bytes);
                    } catch (Throwable th) {
                        CloseUtils.closeFinally(outputStream, th);
                        throw th;
                    }
                    outputStream.close();
                    int responseCode = connection.getResponseCode();
                    InputStream inputStream;
                    // A 2xx reply is read from the input stream and anything else from the error
                    // stream, which may be null.
                    if (200 <= responseCode && responseCode < 300) {
                        inputStream = connection.getInputStream();
                    } else {
                        inputStream = connection.getErrorStream();
                    }
                    String responseText = null;
                    if (inputStream != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                        try {
                            responseText = PayHelper.readAll(bufferedReader);
                        } catch (Throwable th) {
                            CloseUtils.closeFinally(bufferedReader, th);
                            throw th;
                        }
                        bufferedReader.close();
                    }
                    // A missing stream counts as an empty reply, so errors still carry text, and a
                    // 2xx reply with no body fails JSON parsing.
                    if (responseText == null) {
                        responseText = "";
                    }
                    if (200 > responseCode || responseCode >= 300) {
                        // The error built from the code, reply text and URL is thrown; if it is an
                        // HttpException, the catch below rethrows it unchanged.
                        throw HttpRequestClient.buildRetryAfterError(connection, responseCode, responseText, this.url);
                    }
                    jSONObject = new JSONObject(responseText);
                } catch (IOException e) {
                    if (e instanceof HttpException) {
                        throw e;
                    }
                    String message = e.getMessage();
                    boolean isHttpStatusError = true;
                    // IO errors whose message starts with "HTTP " pass through. Others are
                    // rethrown as a new IOException prefixed with the endpoint key and a
                    // network-error description, keeping the original as cause.
                    if (message == null || !message.startsWith("HTTP ")) {
                        isHttpStatusError = false;
                    }
                    if (!isHttpStatusError) {
                        throw new IOException(HttpRequestClient.endpointKey(this.url) + ": " + HttpRequestClient.describeNetworkError(e), e);
                    }
                    throw e;
                }
            } catch (Throwable th) {
                // Runs for any failure, including JSON parse errors that are not IOExceptions,
                // before rethrowing.
                requestSession.cancelCurrentAttempt();
                throw th;
            }
            requestSession.cancelCurrentAttempt();
            return jSONObject;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions through a method that cannot declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
