/*
 * Loads a URL from the intent into a WebView that stays hidden behind a progress view until a page
 * finishes. On each finished load, a script reshapes the page for a phone screen: it removes
 * navigation, banners, the footer and similar blocks, and adjusts font size and padding. Half a
 * second later, the view scrolls to the element named by the URL's fragment.
 */
package main.java.org.fenromex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenromex.ui.activity.AnimationActivity;

import app.core.WebViewUtils;

import org.fenromex.R;

public class ConsultantActivity extends AnimationActivity {

    /**
     * The intent's url. The delayed scroll reads this field, not the URL passed to onPageFinished.
     */
    private String url;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        setContentView(R.layout.web_form);
        getSupportActionBar().setTitle(getString(R.string.consultant));
        // getPageTitle is public and overridable, so a subclass can change the title set here.
        setPageTitle(getPageTitle());

        final WebView wv = (WebView) findViewById(R.id.webView);
        final View progress = findViewById(R.id.progress);
        wv.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // JavaScript is needed for both the cleanup script and the scroll script.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient((new WebViewClient() {
            public void onPageFinished(final WebView view, String url) {
                // If one of the looked-up ids is absent, getElementById gives null, the next
                // property access throws, and the rest of the script is skipped. The loops run
                // from the end because getElementsByClassName returns a live collection that
                // shrinks as elements are removed.
                view.loadUrl("javascript: (function() { " +
                        "var outer = document.getElementById(\"outer\");" +
                        "outer.style.minWidth = \"0px\"; " +
                        "outer.style.fontSize = \"" + getResources().getDimension(R.dimen.webTextPt) + "pt\"; " +
                        "outer.style.paddingLeft = \"" + 16.0F + "px\"; " +
                        "outer.style.paddingRight = \"" + 16.0F + "px\"; " +
                        "document.getElementById(\"cons_text\").style.paddingLeft = \"0px\"; " +
                        "var footer = document.getElementById(\"footer\");" +
                        "footer.parentNode.removeChild(footer);" +
                        "var navs = document.getElementsByClassName(\"nav\");" +
                        "for (var i = navs.length - 1; i >= 0; --i) { navs[i].parentNode.removeChild(navs[i]); }" +
                        "var dividers = document.getElementsByClassName(\"divider\");" +
                        "for (var i = dividers.length - 1; i >= 0; --i) { dividers[i].parentNode.removeChild(dividers[i]); }" +
                        "var top_banner = document.getElementById(\"top_banner\");" +
                        "top_banner.parentNode.removeChild(top_banner);" +
                        "var path = document.getElementById(\"path\");" +
                        "path.parentNode.removeChild(path);" +
                        "var banners = document.getElementsByClassName(\"banner\");" +
                        "for (var i = banners.length - 1; i >= 0; --i) { banners[i].parentNode.removeChild(banners[i]); }" +
                        "var bkimgCs = document.getElementsByClassName(\"bkimg_c\");" +
                        "for (var i = bkimgCs.length - 1; i >= 0; --i) { bkimgCs[i].style.float = \"none\"; }" +
                        "var navigs = document.getElementsByClassName(\"navig\");" +
                        "for (var i = navigs.length - 1; i >= 0; --i) { navigs[i].parentNode.removeChild(navigs[i]); }" +
                        "var b_is = document.getElementsByClassName(\"b_i\");" +
                        "for (var i = b_is.length - 1; i >= 0; --i) { b_is[i].parentNode.removeChild(b_is[i]); }" +
                        "var sbscr_blocks = document.getElementsByClassName(\"sbscr_block\");" +
                        "for (var i = sbscr_blocks.length - 1; i >= 0; --i) { sbscr_blocks[i].parentNode.removeChild(sbscr_blocks[i]); }" +
                "})()");
                // Runs 500 ms after the cleanup script is sent, and takes the fragment from the
                // intent's url.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        String pageUrl = ConsultantActivity.this.url;
                        // idx > 0 excludes both a URL without '#' and one starting with it. For
                        // page#sec12 the id is sec12.
                        int idx = pageUrl.indexOf('#');
                        if (idx > 0) {
                            // the anchor goes into a JS string literal, so quotes and backslashes are escaped
                            String id = pageUrl.substring(idx + 1, pageUrl.length())
                                    .replace("\\", "\\\\").replace("\"", "\\\"");
                            WebViewUtils.runJs(view, "javascript: " +
                                    "(function() {" +
                                        "document.getElementById(\"" + id + "\").scrollIntoView(true); " +
                                    "})();");
                        }
                    }
                }, 500);
                // The progress view and the WebView swap on every finished load; after the first
                // load they simply stay as they are.
                progress.setVisibility(View.GONE);
                wv.setVisibility(View.VISIBLE);
            }
        }));
        wv.loadUrl(url);

	}

    /**
     * Fixed title, passed to setPageTitle in onCreate.
     */
    public String getPageTitle() {
        return "Статья Консультант+";
    }

}
