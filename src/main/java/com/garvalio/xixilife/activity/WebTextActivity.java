/*
 * Shows a page with an optional title and time line, taking everything from Intent extras. The
 * body is a URL to load or, when no URL is given, an HTML string. initData uses the views that
 * initView binds, so initView must run first.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garvalio.xixilife.R;

/**
 * 网页/图文内容
 */
public class WebTextActivity extends BaseActivity {

    private TextView tv_web_title;
    private TextView tv_web_time;
    private WebView wv_text;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web_text);
        tv_web_title = (TextView) findViewById(R.id.tv_web_title);
        tv_web_time = (TextView) findViewById(R.id.tv_web_time);
        wv_text = (WebView) findViewById(R.id.wv_text);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("base_title");
        if (!TextUtils.isEmpty(title)) {
            mBaseTitle.setTitle(title);
        }
        setText(tv_web_title, intent.getStringExtra("Web_Title"));
        setText(tv_web_time, intent.getStringExtra("Web_Time"));
        // 链接地址优先，没有时显示html内容
        String url = intent.getStringExtra("Web_url");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        wv_text.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            wv_text.loadUrl(url);
        } else {
            String html = intent.getStringExtra("Web_html");
            // width=100% is added to every img tag so images scale to the WebView's width. When
            // there is no URL, the Web_html extra is required, because replace is called on it
            // directly.
            wv_text.loadDataWithBaseURL(null, html.replace("<img ", "<img width=100% "), "text/html", "utf-8", null);
        }
    }

    /**
     * The line is hidden entirely when its text is null or empty, so a missing title or time takes
     * no space.
     */
    private void setText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initEvent() {
    }
}
