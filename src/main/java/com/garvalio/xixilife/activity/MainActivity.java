/*
 * Hosts three tab fragments (home, orders, mine) that FragmentTabAdapter swaps inside fl_main as
 * tab_group changes, and makes sure a school is chosen. When started with extra id 0, it opens a
 * dialog that sends the user to SelectSchoolActivity. The chosen ItemObj is shown in a fresh
 * dialog and posted to the server, with sp_school_id stored before the request and reset to 0 if
 * the request fails. onNewIntent lets other screens switch tabs by extra index, and leaving with
 * Back takes two presses within one second.
 */
package com.garvalio.xixilife.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalio.baseframe.adapter.FragmentTabAdapter;
import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.permission.PermissionsActivity;
import com.garvalio.baseframe.utils.ResUtil;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.UpdateUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.ItemObj;
import com.garvalio.xixilife.fragment.HomeFragment;
import com.garvalio.xixilife.fragment.MineFragment;
import com.garvalio.xixilife.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity
{
    private final int REQUEST_CODE_SELECT_SCHOOL = 122;
    private final int REQUEST_ID_SELECT_SCHOOL = 123;

    private FrameLayout fl_main;
    private RadioGroup tab_group;
    private RadioButton tab_radio1, tab_radio2, tab_radio3;
    private FragmentTabAdapter mFragmentAdapter;
    private ArrayList<Fragment> mFragments;

    /**
     * Static, so the pending-exit flag is shared by every instance; a Timer thread clears it one
     * second after the first Back press.
     */
    private static Boolean isExit = false;
    private AlertDialog mDialog;
    /**
     * Set by showSchoolDialog and read by the dialog button: an empty value means no school has
     * been picked yet.
     */
    private String schoolName;
    private int schoolID;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_main);
        fl_main = (FrameLayout) findViewById(R.id.fl_main);
        tab_group = (RadioGroup) findViewById(R.id.tab_group);
        tab_radio1 = (RadioButton) findViewById(R.id.tab_radio1);
        tab_radio2 = (RadioButton) findViewById(R.id.tab_radio2);
        tab_radio3 = (RadioButton) findViewById(R.id.tab_radio3);
    }

    @Override
    protected void initData()
    {
        setSwipeBackEnable(false);
        mFragments = new ArrayList<>();
        mFragments.add(new HomeFragment());
        mFragments.add(new OrderFragment());
        mFragments.add(new MineFragment());
        mFragmentAdapter = new FragmentTabAdapter(this, mFragments, R.id.fl_main, tab_group);
        //检查更新
        UpdateUtil.checkUpdateSilent(this, ResUtil.getColor(this, R.color.colorPrimary));
        // A missing id extra gives -1 and skips the dialog; only exactly 0, as LoginActivity
        // passes for an unset uUniversityId, triggers it.
        schoolID = getIntent().getIntExtra("id", -1);
        if (schoolID == 0)
        {
            showSchoolDialog("");
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent != null)
        {
            // Index 0 is the default, so an intent without the extra selects the first tab; values
            // outside 0 to 2 change nothing.
            int index = intent.getIntExtra("index", 0);
            switch (index)
            {
                case 0:
                    tab_radio1.setChecked(true);
                    break;
                case 1:
                    tab_radio2.setChecked(true);
                    break;
                case 2:
                    tab_radio3.setChecked(true);
                    break;
            }
        }
    }

    @Override
    protected void initEvent()
    {
        if (PermissionsActivity.checkPermission(this, "请允许APP获取定位", Manifest.permission.ACCESS_FINE_LOCATION))
        {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_SCHOOL && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                // The dialog is rebuilt with the chosen name, so its button now only closes it,
                // and the id is then sent to the server.
                ItemObj item = (ItemObj) data.getSerializableExtra("item");
                showSchoolDialog(item.name);
                selectSchool(item.id);
            }
        }
    }

    //选择的学校
    public void showSchoolDialog(final String name)
    {
        // Any earlier dialog is closed and dropped first, so mDialog holds at most one school
        // dialog.
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog.cancel();
            mDialog = null;
        }
        this.schoolName = name;
        mDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_select_school, null);
        TextView text = (TextView) view.findViewById(R.id.tv_text);
        Button btn = (Button) view.findViewById(R.id.btn_confirm);
        // With an empty name the layout's own text and button label stay and the button opens the
        // school picker; with a name the text turns black, the button reads 确定 and it only
        // dismisses.
        if (!TextUtils.isEmpty(schoolName))
        {
            text.setText(schoolName);
            text.setTextColor(ResUtil.getColor(this, R.color.black_normal));
            btn.setText("确定");
        }
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!TextUtils.isEmpty(schoolName))
                {
                    mDialog.dismiss();
                }
                else
                {
                    startActivityForResult(new Intent(MainActivity.this, SelectSchoolActivity.class), REQUEST_CODE_SELECT_SCHOOL);
                }
            }
        });
        mDialog.setView(view);
        mDialog.show();
    }

    private void selectSchool(int schoolId)
    {
        // Stored before the request so the choice takes effect locally at once; httpCallBack sets
        // it back to 0 if the server reports failure.
        SPHelper.setInt(this, "sp_school_id", schoolId);
        Map<String, String> params = new HashMap<>();
        params.put("school_id", "" + schoolId);
        post(REQUEST_ID_SELECT_SCHOOL, "http://server.example/index.php/Api/User/selectSchool", params);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr)
    {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId)
        {
            case REQUEST_ID_SELECT_SCHOOL:
                if (responseCode == HttpManager.SUCCESS)
                {
                    // Both branches toast returnStr; only the failure branch also clears the
                    // stored school id.
                    showToast(returnStr);
                }
                else
                {
                    showToast(returnStr);
                    SPHelper.setInt(this, "sp_school_id", 0);
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The double-press check runs only when the base class's isBackPressed returns true.
        if (isBackPressed())
            exitBy2Click();
    }

    private void exitBy2Click()
    {
        // For example, a first press sets the flag and shows the hint; a second press within 1000
        // ms reaches super.onBackPressed, while a press after the Timer has cleared the flag
        // starts over.
        if (!isExit)
        {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    isExit = false;
                }
            }, 1000);
        }
        else
        {
            super.onBackPressed();
        }
    }
}
