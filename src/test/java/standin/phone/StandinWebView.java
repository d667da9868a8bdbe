// Stand-in for the phone's WebView engine (not part of the app), as a Robolectric shadow: Robolectric's WebView loads
// nothing and runs no JavaScript. This one loads what the app posts (postUrl) from the server, tells the WebViewClient
// that the page finished, and runs the one kind of script the app's clients send, "javascript:NAME.METHOD(...page's
// HTML...)": it calls METHOD of the JavaScript interface added as NAME with the page's HTML, on a thread of its own as
// the WebView's JavaScript bridge does.
package standin.phone;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class StandinWebView extends ShadowWebView {

  private static final Pattern CALL = Pattern.compile("javascript:(\\w+)\\.(\\w+)\\(.*", Pattern.DOTALL);

  @RealObject private WebView webView;
  private volatile String page = "";

  /** Loads the page on a thread of its own as the engine does; onPageFinished comes on the main thread. */
  @Implementation
  protected void postUrl(String url, byte[] postData) {
    Handler main = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      try {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
          out.write(postData);
        }
        try (InputStream in = post.getInputStream()) {
          page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        main.post(() -> getWebViewClient().onPageFinished(webView, url));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }, "webview-load").start();
  }

  @Implementation
  @Override
  protected void loadUrl(String url) {
    Matcher call = CALL.matcher(url);
    if (!call.matches()) {
      super.loadUrl(url);
      return;
    }
    Object bridge = getJavascriptInterface(call.group(1));
    new Thread(() -> {
      try {
        bridge.getClass().getMethod(call.group(2), String.class).invoke(bridge, page);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }, "JavaBridge").start();
  }
}
