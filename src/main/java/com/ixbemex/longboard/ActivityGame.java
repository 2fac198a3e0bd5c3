/*
 * Shows a web-based game in a WebView under a toolbar with an up button, and hides the progress
 * bar once the page reports full progress. onCreate sets up the views and starts the load; the
 * reload menu item clears the WebView cache and loads the same address again, and onDestroy clears
 * the cache once more.
 */
package com.ixbemex.longboard;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ActivityGame extends AppCompatActivity {

    private Toolbar toolbar;
    private WebView webView;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setTitle(R.string.title_section_game);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        // enableSlowWholeDocumentDraw exists only from API 21 (Lollipop), so older devices skip
        // the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setDrawingCacheEnabled(true);
        webView.loadUrl("https://www.rideapp.example/game/");
        // The client is attached after loadUrl is called. The bar is hidden only when progress is
        // exactly 100, so at any lower value it stays visible.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_game, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnVal = true;
        // Only the reload item is consumed. Any other id, including the up button, returns false
        // so the event goes on to other handlers.
        switch (item.getItemId()) {

            case R.id.action_reload:
                webView.clearCache(true);
                webView.loadUrl("https://www.rideapp.example/game/");
                break;

            default:
                returnVal = false;
                break;
        }
        return returnVal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.clearCache(true);
    }

}
