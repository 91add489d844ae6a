/*
 * Picks its mode from the launching intent: a present "url" extra wins, and only without it is the
 * "result" text shown with the WebView hidden; both modes get a title bar whose back action
 * finishes the screen.
 */
package com.wp.jiajia.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.util.TitleUtil;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 网页："url"（聊天里的链接），或扫码得到的原始文字"result"
 */
public class Web extends SupportActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.web_view);
        TextView web_text = (TextView) findViewById(R.id.web_text);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            new TitleUtil(this).title("网页");
            // Without its own WebViewClient, link clicks would leave the WebView for an outside
            // browser.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url.trim());
        } else {
            new TitleUtil(this).title("扫描结果");
            webView.setVisibility(View.GONE);
            web_text.setText(getIntent().getStringExtra("result"));
        }
    }
}
