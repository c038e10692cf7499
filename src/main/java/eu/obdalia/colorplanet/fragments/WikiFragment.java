/*
 * Shows the game wiki in a WebView that keeps wiki pages inside it and sends any other link to an
 * external viewer through ACTION_VIEW. Back presses step through the WebView history first.
 */
package eu.obdalia.colorplanet.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.obdalia.colorplanet.R;

public class WikiFragment extends CPFragment {

    View rootView;
    WebView myWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectMe(-1);

        rootView= inflater.inflate(R.layout.fragment_wiki, container, false);
        myWebView= rootView.findViewById(R.id.wikiWebview);
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.loadUrl("https://colorplanet-wiki.example/cpr-wiki/index.php/Color_Planet");

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a history step was taken; with no history left it returns false
        // and leaves the back press unhandled here.
        if(myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        else return false;
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A link stays in the WebView only when its host and path prefix both match the wiki.
            // A link with no host or no path fails these checks and opens externally.
            Uri uri = Uri.parse(url);

            // wiki pages stay in the WebView, everything else opens externally
            if("colorplanet-wiki.example".equals(uri.getHost()) && uri.getPath() != null && uri.getPath().startsWith("/cpr-wiki/")) return false;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

    }
}
