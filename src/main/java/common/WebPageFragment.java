/*
 * Creates a bare WebView as the fragment's view and loads the URL passed in its arguments.
 */
package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows the web page given in the "pageUrl" argument, links opening in the same view.
 */
public class WebPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // A plain WebViewClient keeps clicked links inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        Bundle arguments = getArguments();
        // No arguments or no URL leaves the page blank.
        String pageUrl = arguments != null ? arguments.getString("pageUrl") : null;
        if (pageUrl != null) {
            webView.loadUrl(pageUrl);
        }
        return webView;
    }
}
