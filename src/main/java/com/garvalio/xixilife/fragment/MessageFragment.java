/*
 * Shows one kind of message list, system notices or order notices, chosen by the "type" argument,
 * in a pull-to-refresh list that loads pages from the server. getData fetches a page, and
 * httpCallBack appends or replaces the rows in mList, which the adapter renders. httpCallBack also
 * decides whether pulling up may load more. Tapping an unread row sends a read request and marks
 * the row read locally. A system notice then opens in WebTextActivity, while an order notice
 * toggles its expanded state in place.
 */
package com.garvalio.xixilife.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshBase;
import com.garvalio.baseframe.pulltorefresh.PullToRefreshRecyclerView;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.TimeUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.activity.WebTextActivity;
import com.garvalio.xixilife.adapter.MessageAdapter;
import com.garvalio.xixilife.bean.ItemObj;
import com.garvalio.xixilife.bean.MsgOrder;
import com.garvalio.xixilife.bean.MsgSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MessageFragment extends BaseFragment {

    private PullToRefreshRecyclerView mRefreshView;
    private MessageAdapter mAdapter;
    /**
     * Passed to MessageAdapter by reference, so rows added, cleared or flagged here show up after
     * notifyDataSetChanged without handing the adapter a new list.
     */
    private List<ItemObj> mList;

    /**
     * Tags each post so httpCallBack can tell which request a response belongs to; list fetches
     * and read-marks of each kind get distinct values.
     */
    private final int REQUEST_ID_MSG_SYS = 19;
    private final int REQUEST_ID_MSG_SYS_READ = 29;
    private final int REQUEST_ID_MSG_ORDER = 18;
    private final int REQUEST_ID_MSG_ORDER_READ = 28;
    /**
     * Next page number to request. It is reset to 1 for a full reload and advances only after a
     * response returns a full page of 10.
     */
    private int page;
    /**
     * Message kind from the arguments, compared with MessageAdapter.VIEW_TYPE_SYSTEM and
     * VIEW_TYPE_ORDER; both the fetch and the read endpoints depend on it.
     */
    private int viewType;

    public static MessageFragment newInstance(Bundle bundle) {
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.refresh_recycler_view, null);
        mRefreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.refresh_view);
        return view;
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        // Pull-up stays disabled until a full first page arrives and httpCallBack switches the
        // mode to BOTH.
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext));
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Bundle.getInt returns 0 when "type" is absent. A type that matches neither adapter
        // constant makes getData post nothing, so the list stays empty.
        viewType = getArguments().getInt("type");
        mAdapter = new MessageAdapter(mContext, mList, viewType);
        mRefreshView.setAdapter(mAdapter);

        page = 1;
        getData(viewType);
        // The request is already queued, so the loading view covers the wait for its first
        // response.
        showLoadingView(true);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        page = 1;
        getData(viewType);
        showLoadingView(true);
    }

    @Override
    protected void initEvent() {
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Only the page is reset here; mList is cleared when the page-1 response arrives,
                // so old rows stay visible until then.
                page = 1;
                getData(viewType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Uses page as httpCallBack left it, which was already incremented after the
                // previous full page.
                getData(viewType);
            }
        });
        mAdapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String tag, int position) {
                if ("msg_system".equals(tag)) {
                    // The tag tells which bean type the row holds, so the cast matches what
                    // httpCallBack added for this viewType.
                    MsgSystem item = (MsgSystem) mList.get(position);
                    // The row is marked read locally without waiting for the server reply; if that
                    // request fails, only a toast appears and the row stays marked read.
                    if (!item.isRead) {
                        readMsg(viewType, item.id);
                        item.isRead = true;
                        mAdapter.notifyDataSetChanged();
                    }
                    Intent mIntent = new Intent(mContext, WebTextActivity.class);
                    mIntent.putExtra("Web_Title", item.name);
                    mIntent.putExtra("Web_html", item.content);
                    // item.time is multiplied by 1000 before formatting, so a value of 5 is passed
                    // as 5000.
                    mIntent.putExtra("Web_Time", TimeUtil.format(1000 * item.time, "yyyy.MM.dd HH:mm:ss"));
                    startActivity(mIntent);
                } else if ("msg_order".equals(tag)) {
                    MsgOrder item = (MsgOrder) mList.get(position);
                    if (!item.isRead) {
                        readMsg(viewType, item.id);
                        item.isRead = true;
                    }
                    // Each tap flips the expanded state, and the unconditional
                    // notifyDataSetChanged redraws it even when the row was already read.
                    item.check = !item.check;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getData(int type) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        switch (type) {
            case MessageAdapter.VIEW_TYPE_SYSTEM:
                post(REQUEST_ID_MSG_SYS, "http://u.service.example/index.php/Api/User/notice", params);
                break;
            case MessageAdapter.VIEW_TYPE_ORDER:
                post(REQUEST_ID_MSG_ORDER, "http://u.service.example/index.php/Api/Order/noticeUserList", params);
                break;
        }
    }

    private void readMsg(int type, int id) {
        Map<String, String> params = new HashMap<>();
        switch (type) {
            case MessageAdapter.VIEW_TYPE_SYSTEM:
                // The two read endpoints name the id parameter differently, "nId" for system
                // notices and "noId" for order notices.
                params.put("nId", "" + id);
                post(REQUEST_ID_MSG_SYS_READ, "http://u.service.example/index.php/Api/User/sysRead", params);
                break;
            case MessageAdapter.VIEW_TYPE_ORDER:
                params.put("noId", "" + id);
                post(REQUEST_ID_MSG_ORDER_READ, "http://u.service.example/index.php/Api/Order/noticeUserRead", params);
                break;
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        // Runs for every response, read-marks included, so the pull indicator never stays spinning
        // after any reply.
        mRefreshView.onRefreshComplete();
        switch (requestId) {
            case REQUEST_ID_MSG_ORDER:
                if (responseCode == HttpManager.SUCCESS) {
                    JSONArray data = JSONTools.parseArray(returnStr);
                    // A page-1 response replaces the list instead of appending, which covers the
                    // first load, reload and pull-down alike.
                    if (page == 1) {
                        mList.clear();
                    }
                    for (int i = 0; i < data.length(); i++) {
                        mList.add(new MsgOrder(JSONTools.getJSONObject(data, i)));
                    }
                    mAdapter.notifyDataSetChanged();
                    // Only turns the empty view on; nothing in this method turns it off when later
                    // rows arrive.
                    if (mList.size() < 1) {
                        showEmptyView(true);
                    }
                    // 10 is the assumed page size. With 10 rows page goes from 1 to 2 and pull-up
                    // is enabled. If page 2 then returns 4 rows, they are appended, page stays 2
                    // and pull-up is disabled.
                    if (data.length() < 10) {
                        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        page++;
                        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_MSG_SYS:
                if (responseCode == HttpManager.SUCCESS) {
                    JSONArray data = JSONTools.parseArray(returnStr);
                    if (page == 1) {
                        mList.clear();
                    }
                    for (int i = 0; i < data.length(); i++) {
                        mList.add(new MsgSystem(JSONTools.getJSONObject(data, i)));
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mList.size() < 1) {
                        showEmptyView(true);
                    }
                    if (data.length() < 10) {
                        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        page++;
                        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    showToast(returnStr);
                }
                break;
            // Read-mark replies need no list update because the row was flagged on tap; only
            // failures are reported.
            case REQUEST_ID_MSG_SYS_READ:
            case REQUEST_ID_MSG_ORDER_READ:
                if (responseCode != HttpManager.SUCCESS) {
                    showToast(returnStr);
                }
                break;
        }
    }
}
