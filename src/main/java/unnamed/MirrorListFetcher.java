/*
 * Loads the mirror list from up to three sources, stopping at the first that yields a non-empty
 * list. Two maps of candidate urls, keyed 0 and 1 and each holding prod, dev and beta entries, go
 * with the attempt index to Util.getMirrorUrl, which picks the url. Blank urls and blank content
 * are skipped. A failed attempt is logged and sets the list to null.
 */
package unnamed;

import com.mellenia.torrentsearchtool.core.Mirror;
import com.mellenia.torrentsearchtool.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class MirrorListFetcher implements Callable<List<Mirror>> {
   public final List<Mirror> call() {
      return fetchMirrors();
   }

   private static List<Mirror> fetchMirrors() {
      Map<Integer, Map<String, String>> mirrorUrls = new HashMap<>();
      Map<String, String> primaryUrls = new HashMap<>();
      primaryUrls.put("prod_0", "https://cdn.example/Mirrors/mirrors-prod.txt");
      primaryUrls.put("dev_0", "https://share.example/mirrors-dev.txt?raw=1");
      primaryUrls.put("beta_0", "https://cdn.example/Mirrors/mirrors-beta.txt");
      mirrorUrls.put(0, primaryUrls);
      Map<String, String> fallbackUrls = new HashMap<>();
      fallbackUrls.put("prod_1", "https://share.example/mirrors-prod.txt?raw=1");
      fallbackUrls.put("dev_1", "https://cdn.example/Mirrors/mirrors-dev.txt");
      fallbackUrls.put("beta_1", "https://share.example/mirrors-beta.txt?raw=1");
      mirrorUrls.put(1, fallbackUrls);
      List<Mirror> mirrors = new ArrayList<>();
      boolean found = false;
      int index = 0;

      // try each mirror source in turn until one yields a non-empty list
      while(true) {
         // Stops after indices 0, 1 and 2. If none produced mirrors, the returned list may be
         // empty, or null when an exception was the last thing to set it.
         if(found || index > 2) {
            return mirrors;
         }

         String mirrorUrl = null;
         try {
            mirrorUrl = Util.getMirrorUrl(index, mirrorUrls);
            if(Util.isNotBlank(mirrorUrl)) {
               String content = Util.getUrlContent(mirrorUrl);
               if(Util.isNotBlank(content)) {
                  mirrors = Util.parseMirrors(content);
               }
            }
         } catch (Exception e) {
            Util.logErrorToServerRest(e.getMessage(), "Url: " + mirrorUrl + "\n" + Util.getStackTrace(e));
            mirrors = null;
         }

         if(Util.isNotEmpty(mirrors)) {
            found = true;
         }

         ++index;
      }
   }
}
