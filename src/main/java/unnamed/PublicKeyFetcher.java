/*
 * Downloads public key text from three fixed urls in turn and returns the first non-blank body.
 * Each attempt opens an HttpURLConnection with 6000 ms connect and read timeouts and a fixed
 * browser user agent. It reads the whole body through Util.getStringFromInputStream. A failed
 * attempt is logged to the server and leaves the key null, which moves the loop to the next url.
 */
package unnamed;

import com.mellenia.torrentsearchtool.util.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public final class PublicKeyFetcher implements Callable {
   public final Object call() {
      String publicKey = fetchPublicKey();
      return publicKey;
   }

   private static String fetchPublicKey() {
      String[] urls = new String[]{"https://api.example/pk.txt", "https://cdn.example/pk.txt", "https://share.example/pk.txt?raw=1"};
      int index = 0;
      String publicKey = null;

      while(true) {
         // Once the index reaches 3, the loop falls through to return. If every url failed, the
         // result is null, or the last body read if that body was blank.
         if(index < 3) {
            String url = urls[index];

            try {
               URL target = new URL(url);
               HttpURLConnection connection = (HttpURLConnection)target.openConnection();
               connection.setConnectTimeout(6000);
               connection.setReadTimeout(6000);
               connection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36");
               connection.connect();
               InputStream inputStream = connection.getInputStream();
               publicKey = Util.getStringFromInputStream(inputStream);
               inputStream.close();
               connection.disconnect();
            } catch (Exception e) {
               StringBuilder builder = new StringBuilder();
               StringBuilder message = builder.append("getPK network error, url: ");
               message.append(url).append("\n").append(e.getMessage());
               Util.logErrorToServerRest(message.toString(), Util.getStackTrace(e));
               publicKey = null;
            }

            if(!Util.isNotBlank(publicKey)) {
               ++index;
               continue;
            }
         }

         return publicKey;
      }
   }
}
