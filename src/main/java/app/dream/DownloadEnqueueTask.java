/*
 * A Mapper that takes a description string and first calls t_2.recordRoundStart with the captured
 * session, system request, listener, helper and outcome sink. It then sets that description on the
 * stored DownloadManager request and enqueues it. The boxed download id from
 * DownloadManager.enqueue is returned.
 */
package app.dream;

import android.app.DownloadManager;
import androidx.emoji2.text.t_2;
import functions.Mapper;

public final class DownloadEnqueueTask implements Mapper {

   public final DownloadManager downloadManager;

   public final DownloadManager.Request request;

   public final RequestSession session;

   public final SystemGetRequest systemRequest;

   public final Object listener;

   public final t_2 helper;

   public final Round outcomeSink;

   public DownloadEnqueueTask(DownloadManager downloadmanager, DownloadManager.Request request, RequestSession requestsession, SystemGetRequest systemrequest, Object listener, t_2 diagnosticexportertask, Round round) {
      this.downloadManager = downloadmanager;
      this.request = request;
      this.session = requestsession;
      this.systemRequest = systemrequest;
      this.listener = listener;
      this.helper = diagnosticexportertask;
      this.outcomeSink = round;
   }

   @Override
   public Object invoke(Object value) {
      String description = (String)value;
      // getClass() throws NullPointerException on a null input before any round start is recorded.
      description.getClass();
      t_2.recordRoundStart(this.session, this.systemRequest, this.listener, this.helper, this.outcomeSink);
      // setDescription changes the shared Request and returns it, so each call replaces the
      // description set by the previous call before enqueueing again.
      return this.downloadManager.enqueue(this.request.setDescription(description));
   }
}
