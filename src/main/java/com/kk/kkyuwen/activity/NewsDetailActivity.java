/*
 * Builds the article URL from the id in the intent and loads it in a WebView, hiding a loading
 * view once the page finishes. It also wires the back, share and collect buttons. Collection state
 * arrives asynchronously: onCreate registers a callback with the CollectionManager singleton and
 * then queries with collectKey, and onDestroy unregisters that same callback. Clicks on the
 * collect button choose add or remove from the collected flag. Share results come back through
 * onActivityResult to ShareHelper.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.kkads.ads.banner.AdBanner;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.c.migration.NewsEntry;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.view.ShareDialog;
import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.IdGenerator;

/**
 * A news article in a WebView, with the ad banner, collect and un-collect through the collection
 * library, and share.
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The id from the intent is appended as is, so a missing extra leaves the text "null" at the
     * end of the URL.
     */
    static final String ARTICLE_URL = "http://content.example/app/content/detail.do?id=";

    /**
     * Separate keys go with the query, add and remove calls, letting the registered callback tell
     * the three operations apart.
     */
    final int collectKey = IdGenerator.nextId();
    final int collectAddKey = IdGenerator.nextId();
    final int collectRemoveKey = IdGenerator.nextId();
    /**
     * onClick reads this to choose remove over add; it starts false, so a click before any answer
     * arrives adds.
     */
    boolean collected;
    View collectionButton;
    ShareHelper shareManager;
    String shareTitle, thumbUrl;
    private String url;
    private NewsEntry entry;
    private NewsDetailCollectionCallback collectionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        String articleId = getIntent().getStringExtra("artic_id");
        thumbUrl = getIntent().getStringExtra("thumb_url");
        shareTitle = getIntent().getStringExtra("share_title");
        url = ARTICLE_URL + articleId;
        // The query, the add and the remove all pass this one entry.
        entry = NewsEntry.create(articleId, shareTitle, getIntent().getStringExtra("category_name"), thumbUrl);
        shareManager = new ShareHelper(this);

        findViewById(R.id.news_detail_back_btn).setOnClickListener(this);
        findViewById(R.id.news_detail_share_btn).setOnClickListener(this);
        collectionButton = findViewById(R.id.news_detail_collect_btn);
        collectionButton.setOnClickListener(this);
        // The banner is built with the ad container and a callback holding this activity; the
        // AdBanner object itself is not stored.
        new AdBanner(this, (ViewGroup) findViewById(R.id.news_detail_ad), new NewsDetailAdCallback(this));

        // Final so the anonymous WebViewClient can hide it in onPageFinished.
        final View loadingView = findViewById(R.id.webview_loading);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);

        collectionCallback = new NewsDetailCollectionCallback(this);
        CollectionManager manager = CollectionManager.getInstance(this);
        manager.registerListener(collectionCallback);
        // The listener is registered before the query, so it is in place for the answer to this
        // query.
        manager.queryCollection(collectKey, entry);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "news_detail_resume");
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the singleton stops calling back into a finished
        // activity.
        CollectionManager.getInstance(this).unregisterListener(collectionCallback);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to ShareHelper so a share flow that opened another activity receives
        // its outcome.
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.news_detail_back_btn) {
            finish();
        } else if (id == R.id.news_detail_share_btn) {
            Analytics.onEvent(this, "news_detail_share_clikc");
            ShareDialog dialog = new ShareDialog(this);
            // The share listener gets the full article URL.
            dialog.setCallback(new NewsDetailShareListener(this, url));
            dialog.show();
        } else if (id == R.id.news_detail_collect_btn) {
            Analytics.onEvent(this, "found_news_detail_collected_click");
            // Toggle: remove when collected, otherwise add, each with its own key.
            if (collected) {
                CollectionManager.getInstance(this).removeItem(collectRemoveKey, entry);
            } else {
                CollectionManager.getInstance(this).addItem(collectAddKey, entry);
            }
        }
    }
}
