/*
 * Web view client for the bundled pages (EULA, privacy policy, open-source notices): the pages
 * load in place, and a link out of them opens in the browser.
 */
package app.connect;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        if ("file".equals(url.getScheme())) {
            return false;
        }
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, url));
        return true;
    }
}
