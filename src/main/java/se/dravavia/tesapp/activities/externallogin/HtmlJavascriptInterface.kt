package se.dravavia.tesapp.activities.externallogin

import android.webkit.JavascriptInterface

class HtmlJavascriptInterface(private val callback: (html: String) -> Unit) {

    @JavascriptInterface
    fun getHtml(html: String) {
        // Extract the JSON object embedded between ">{" and "}<" in the page
        try {
            callback("{" + html.split(">{")[1].split("}<")[0] + "}")
        } catch (e: Exception) {
            e.printStackTrace()
            callback("")
        }
    }
}
