/*
 * Sends a log entry to the backend on its own thread. The payload carries device info, a fixed
 * version code and name, a debug flag of false, and the short and long messages given at
 * construction. It also carries the current search query, which is read from the TorrentHelper
 * singleton when run executes, not when the sender is built. It is serialized with Gson and posted
 * as JSON through a blocking OkHttp call, so start() keeps the request off the caller's thread.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.rest.NewTlogPayload;
import com.mellenia.torrentsearchtool.util.Util;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public final class TlogSender extends Thread {
   public TlogSender(String shortMessage, String longMessage) {
      super();
      this.shortMessage = shortMessage;
      this.longMessage = longMessage;
   }

   public final void run() {
      NewTlogPayload payload = new NewTlogPayload();
      payload.setDeviceInfo(Util.getDeviceInfo());
      payload.setVersionCode(66L);
      payload.setVersionName("2.1.3");
      payload.setDebug(false);
      payload.setMsgShort(this.shortMessage);
      payload.setMsgLong(this.longMessage);
      payload.setQuery(TorrentHelper.getInstance().getQuery());
      OkHttpClient client = new OkHttpClient();
      String url = "https://api.example/tst/api/v1/tlogs";
      String json = (new GsonBuilder()).create().toJson(payload);
      MediaType mediaType = Util.getJsonMediaType();
      RequestBody body = RequestBody.create(mediaType, json);
      Request request = (new Request.Builder()).url(url).post(body).build();

      try {
         Response response = client.newCall(request).execute();
         // Reads the body to the end; the text is discarded.
         response.body().string();
      } catch (IOException e) {
         // sending the log is best effort
      }

   }

   final String shortMessage;
   final String longMessage;
}
