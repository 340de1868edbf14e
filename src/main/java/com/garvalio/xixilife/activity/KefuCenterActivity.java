/*
 * Shows a customer-service article and dials a support phone number, both stored with SPHelper
 * under sp_kefu_article and sp_kefu_phone. initData first shows the stored article so the screen
 * has text at once, then posts a request for the fresh one. httpCallBack writes the returned
 * aContext and aphone back only when they differ from what is stored, and redraws the text only
 * when the article changed. The ll_online click reads the phone from storage at click time, so it
 * always dials whatever the latest successful response saved.
 */
package com.garvalio.xixilife.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.xixilife.R;

import java.util.HashMap;
import java.util.Map;

//客服中心
public class KefuCenterActivity extends BaseActivity
{
    /**
     * Tag passed to post and matched in httpCallBack to pick out the article response.
     */
    private final int REQUEST_ID_KEFU_ARTICLE = 60;

    private TextView tv_text;
    private LinearLayout ll_online;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_kefu_center);
        tv_text = (TextView) findViewById(R.id.tv_text);
        ll_online = (LinearLayout) findViewById(R.id.ll_online);
    }

    @Override
    protected void initData()
    {
        mBaseTitle.setTitle(R.string.kefu_center);
        tv_text.setText(SPHelper.getString(this, "sp_kefu_article"));
        getArticle();
    }

    @Override
    protected void initEvent()
    {
        ll_online.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone = SPHelper.getString(KefuCenterActivity.this, "sp_kefu_phone");
                StringUtil.callPhone(KefuCenterActivity.this, phone);
            }
        });
    }

    private void getArticle()
    {
        Map<String, String> params = new HashMap<>();
        // The server is asked for article id 5; changing this changes which text the screen shows.
        params.put("id", "5");
        post(REQUEST_ID_KEFU_ARTICLE, "http://server.example/index.php/Api/Sys/sysArticle", params);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr)
    {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId)
        {
            case REQUEST_ID_KEFU_ARTICLE:
                if (responseCode == HttpManager.SUCCESS)
                {
                    String article = JSONTools.getString(returnStr, "aContext");
                    String phone = JSONTools.getString(returnStr, "aphone");
                    String cachedArticle = SPHelper.getString(this, "sp_kefu_article");
                    // Comparing with the stored copy skips the write and the TextView reset when
                    // the server text is unchanged.
                    if (!cachedArticle.equals(article))
                    {
                        SPHelper.setString(this, "sp_kefu_article", article);
                        tv_text.setText(article);
                    }
                    // The phone is only stored, not shown; the next tap on ll_online picks up the
                    // new value.
                    String cachedPhone = SPHelper.getString(this, "sp_kefu_phone");
                    if (!cachedPhone.equals(phone))
                    {
                        SPHelper.setString(this, "sp_kefu_phone", phone);
                    }
                }
                else
                {
                    // On failure the raw returnStr is toasted and both stored values stay as they
                    // were, so the last good article remains on screen.
                    showToast(returnStr);
                }
                break;
        }
    }
}
