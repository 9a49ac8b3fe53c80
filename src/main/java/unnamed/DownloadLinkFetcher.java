/*
 * Fetches a torrent page with Jsoup and pulls one download link out of it. The selector is chosen
 * by comparing the provider name with the presentation values of three TorrentProviderType
 * constants. call runs the whole fetch on the calling thread. Every failure, whether network,
 * parse or a missing element, is logged to the server and gives a null result. A provider name
 * matching none of the branches also yields null.
 */
package unnamed;

import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.core.TorrentProviderType;
import com.mellenia.torrentsearchtool.util.Util;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class DownloadLinkFetcher implements Callable<String> {
   public DownloadLinkFetcher(TorrentHelper helper, String url, String providerName) {
      this.helper = helper;
      this.url = url;
      this.providerName = providerName;
   }

   public final String call() {
      return this.fetchDownloadLink();
   }

   private String fetchDownloadLink() {
      String downloadLink = null;

      try {
         // The request sends a fixed desktop browser user agent and gives up after 6000 ms.
         Document document = Jsoup.connect(this.url).userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36").timeout(6000).get();
         // Re-parsing after replacing "&nbsp;" lets the selectors below see ordinary spaces.
         document = Jsoup.parse(document.toString().replaceAll("&nbsp;", " "));
         if(document != null) {
            if(this.providerName.equals(TorrentProviderType.X1337.getPresentationValue())) {
               // If nothing matches, first() returns null and the attr call throws; the catch
               // below turns that into a null result.
               downloadLink = document.select(".download-links a.magnet").first().attr("href");
            } else if(this.providerName.equals(TorrentProviderType.TORLOCK.getPresentationValue())) {
               for (Element link : document.select("a")) {
                  if(link.attr("href") != null && link.attr("href").endsWith(".torrent")) {
                     // the href is relative, so prepend scheme and host of the page url
                     int hostEnd = StringUtils.ordinalIndexOf(this.url, "/", 3);
                     downloadLink = this.url.substring(0, hostEnd) + link.attr("href");
                     // Only the first anchor ending in .torrent is used.
                     break;
                  }
               }
            } else if(this.providerName.equals(TorrentProviderType.EXTRATORRENT.getPresentationValue())) {
               // Takes the second anchor in the first td.tabledata0 cell. With fewer than two
               // anchors, get(1) throws and the result is null.
               downloadLink = document.select("td.tabledata0").first().select("a").get(1).attr("href");
            }
         }
      } catch (Exception e) {
         Util.logErrorToServerRest("Error in getDownloadLink() for ", this.providerName + " " + this.url + "\n" + Util.getStackTrace(e));
      }

      return downloadLink;
   }

   final TorrentHelper helper;
   final String url;
   final String providerName;
}
