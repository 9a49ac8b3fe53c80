/*
 * Registers the installation with the backend on its own thread. run builds a payload of device
 * info, a fixed version code and name and a debug flag of false, serializes it with Gson and posts
 * it as JSON through OkHttp. The call is synchronous, so run blocks until the server answers or
 * the request fails; start() keeps that off the caller's thread.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.mellenia.torrentsearchtool.rest.NewInstallationPayload;
import com.mellenia.torrentsearchtool.util.Util;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public final class InstallationSender extends Thread {
   public final void run() {
      NewInstallationPayload payload = new NewInstallationPayload();
      payload.setDeviceInfo(Util.getDeviceInfo());
      payload.setVersionCode(66L);
      payload.setVersionName("2.1.3");
      payload.setDebug(false);
      OkHttpClient client = new OkHttpClient();
      String url = "https://api.example/tst/api/v1/installations";
      String json = (new GsonBuilder()).create().toJson(payload);
      MediaType mediaType = Util.getJsonMediaType();
      RequestBody body = RequestBody.create(mediaType, json);
      Request request = (new Request.Builder()).url(url).post(body).build();

      try {
         Response response = client.newCall(request).execute();
         // Reads the body to the end; the returned text is discarded.
         response.body().string();
      } catch (IOException e) {
         // registering the installation is best effort
      }

   }
}
