/*
 * Wraps Util.pingURL for one url in a Callable, so an executor can run the ping and return its
 * Boolean.
 */
package unnamed;

import com.mellenia.torrentsearchtool.util.Util;

import java.util.concurrent.Callable;

public final class UrlPingTask implements Callable<Boolean> {
   public UrlPingTask(String url) {
      this.url = url;
   }

   public final Boolean call() {
      return Util.pingURL(this.url);
   }

   final String url;
}
