/*
 * Watches page loads in the login WebView. When a page whose URL contains "/samlok" or "/prelogin"
 * finishes, it shows progress and runs JavaScript that hands the page's full HTML to
 * HtmlViewer.getHtml. Otherwise, a URL containing targetUrl hides progress and shows the action
 * bar again.
 */
package se.dravavia.tesapp.activities.externallogin

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

class LoginExternallyWebViewClient : WebViewClient() {
    interface WebViewCallbacks {
        fun showProgress()
        fun hideProgress()
        fun resetActionBar()
        fun confirmSslError(error: SslError, onProceed: (Boolean) -> Unit)
    }

    var listener: WebViewCallbacks? = null

    var targetUrl: String? = null
    /**
     * Nothing happens until targetUrl is set; with a null url or targetUrl, the method returns at
     * once.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        if (url == null) return
        val targetUrl = targetUrl ?: return

        // This check runs first, so a URL matching both it and targetUrl takes the HTML-extraction
        // path.
        if (url.contains("/samlok") || url.contains("/prelogin")) {
            listener?.showProgress()

            // Hand the page's HTML to the "HtmlViewer" JavaScript interface
            view?.loadUrl("javascript:HtmlViewer.getHtml" +
                    "('<html>'+document.getElementsByTagName" +
                    "('html')[0].innerHTML+'</html>');")
        } else if (url.contains(targetUrl)) {
            listener?.hideProgress()
            listener?.resetActionBar()
        }
    }

    /**
     * The call defers to the default WebViewClient handling, which cancels the load.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
    }
}
