/*
 * Performs a GET through a system transport as a fallback for a request that failed with the given
 * cause, staying within the session deadline and time budget. It logs a started event and passes a
 * SystemGetRequest to systemTransport.j. It then checks the response size against maxBytes and the
 * declared length, maps the response with responseMapper and logs a completed event. Any failure
 * is rethrown unchecked.
 */
package app.dream;

import androidx.emoji2.text.t_2;
import app.chunking.MapUtils;
import app.dream.support.CipherUtils;
import functions.CoroutineBody;
import functions.Mapper;
import app.tuple.Pair;
import java.util.Map;

public final class SystemGetFallback implements CoroutineBody {
   public final TimeBudget timeBudget;
   public final HttpRequestClient httpClient;
   public final String url;
   public final t_2 systemTransport;
   public final Map headers;
   public final int maxBytes;
   public final Mapper responseMapper;

   public SystemGetFallback(TimeBudget timeBudget, HttpRequestClient httpClient, String url, t_2 systemTransport, Map headers, int maxBytes, Mapper responseMapper) {
      this.timeBudget = timeBudget;
      this.httpClient = httpClient;
      this.url = url;
      this.systemTransport = systemTransport;
      this.headers = headers;
      this.maxBytes = maxBytes;
      this.responseMapper = responseMapper;
   }

   /**
    * sessionArg must be a RequestSession and causeArg a Throwable, or the casts throw.
    */
   @Override
   public final Object invoke(Object sessionArg, Object causeArg) {
      try {
         RequestSession session = (RequestSession)sessionArg;
         Throwable cause = (Throwable)causeArg;
         // Deadline and budget are checked at each stage (before starting, after the transport,
         // after mapping), with a separate checkpoint label for each.
         session.checkDeadline();
         this.timeBudget.checkpoint("system_get_fallback");
         String sessionKey = session.logTag;
         long requestId = session.sequence;
         EventTelemetry.recordEventWithFields(sessionKey, "system_get_fallback_started", MapUtils.mapOf(new Pair[]{new Pair("endpoint", HttpRequestClient.endpointKey(this.url)), new Pair("requestId", requestId), new Pair("cause", CipherUtils.describe(cause))}));

         try {
            String host = this.httpClient.name;
            String requestSessionKey = session.logTag;
            long deadlineMillis = session.deadlineMillis;
            String url = this.url;
            SystemGetResponse result = this.systemTransport.j(new SystemGetRequest(url, this.headers, this.maxBytes, host, this.timeBudget, deadlineMillis, requestSessionKey), session);
            session.checkDeadline();
            this.timeBudget.checkpoint("system_get_complete");
            byte[] data = result.bytes;
            Long length = result.systemTotalBytes;
            // Either the bytes received or the declared total may exceed maxBytes, and a null
            // total counts as -1 and passes. With maxBytes 1000, 800 bytes but a declared 1200
            // still throws.
            if (data.length > this.maxBytes || (length != null ? length.longValue() : -1L) > this.maxBytes) {
               throw new PlaybackIoException(HttpRequestClient.endpointKey(url) + ": system response too large:" + data.length);
            }

            // Only a non-negative declared total is checked against the actual length. 800 bytes
            // against a declared 900 throws a mismatch, while a declared -1 skips the check.
            if (length != null) {
               // A negative declared length means the size is unknown.
               if (length.longValue() < 0L) {
                  length = null;
               }

               if (length != null) {
                  long expected = length.longValue();
                  if (data.length != expected) {
                     throw new PlaybackIoException(HttpRequestClient.endpointKey(url) + ": system download length mismatch:" + data.length + "/" + expected);
                  }
               }
            }

            // responseMapper turns the SystemGetResponse into the value this call returns.
            Object mapped = this.responseMapper.invoke(result);
            session.checkDeadline();
            this.timeBudget.checkpoint("system_get_delivered");
            EventTelemetry.recordEventWithFields(sessionKey, "system_get_fallback_completed", MapUtils.mapOf(new Pair[]{new Pair("endpoint", HttpRequestClient.endpointKey(url)), new Pair("requestId", requestId), new Pair("bytes", data.length)}));
            return mapped;
         } catch (Exception failure) {
            // When the fallback fails with an exception other than the one that triggered it, both
            // go to d0_2.e before the failure is rethrown.
            if (failure != cause) {
               androidx.activity.d0_2.e(failure, cause);
            }

            throw failure;
         }
      } catch (Throwable thrown) {
         // Any throwable, checked or not, is rethrown as is through sneakyThrow.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
