/*
 * Edits the signed-in user's profile. The profile comes from the intent's "item" extra or, without
 * it, from the account JSON saved under sp_user_account, and is shown in the form. Each pending
 * value lives in the tag of its view: the nickname on et_name, the sex code on tv_sex, and the ids
 * on tv_school and tv_floor. modifyInfo sends all four tags in one request whenever any of them
 * changes, and the avatar goes through CropUtil and a separate upload. httpCallBack copies the
 * tags into mUserInfo after a successful save and sets isModify, which decides whether
 * onBackPressed hands the updated object back to the caller.
 */
package com.garvalio.xixilife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.baseframe.okhttp3.HttpManager;
import com.garvalio.baseframe.picasso.ImageUtil;
import com.garvalio.baseframe.utils.CropUtil;
import com.garvalio.baseframe.utils.JSONTools;
import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.baseframe.view.CircleImageView;
import com.garvalio.xixilife.MyApplication;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.bean.ItemObj;
import com.garvalio.xixilife.bean.UserInfo;
import com.garvalio.xixilife.util.EditTextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * info_edit
 */
public class UserDataActivity extends BaseActivity {

    private LinearLayout ll_head;
    private CircleImageView iv_head;
    private EditText et_name;
    private TextView tv_phone;
    private TextView tv_sex;
    private TextView tv_school;
    private TextView tv_floor;
    private TextView tv_pwd;
    private Button btn_exit;

    private List<ItemObj> mFloorList;
    /**
     * Holds the profile as last confirmed by the server. The view tags hold pending edits, and
     * they are copied here only when a save succeeds.
     */
    private UserInfo mUserInfo;
    /**
     * Set after any successful info save or avatar upload. It is never reset, and onBackPressed
     * uses it to decide whether to return a result.
     */
    private boolean isModify;

    /**
     * Request ids passed to post and matched in httpCallBack to tell the replies apart.
     */
    private final int REQUEST_ID_UPLOAD_IMAGE = 18;
    private final int REQUEST_ID_MODIFY_NICKNAME = 17;
    private final int REQUEST_ID_SELECT_SCHOOL = 123;
    private final int REQUEST_ID_MODIFY_INFO = 127;

    /**
     * Request codes for the school and floor pickers, matched in onActivityResult.
     */
    private final int REQUEST_CODE_SCHOOL = 22;
    private final int REQUEST_CODE_FLOOR = 23;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_data);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_school = (TextView) findViewById(R.id.tv_school);
        tv_floor = (TextView) findViewById(R.id.tv_floor);
        tv_pwd = (TextView) findViewById(R.id.tv_pwd);
        btn_exit = (Button) findViewById(R.id.btn_exit);
    }

    @Override
    protected void initData() {
        mBaseTitle.setTitle("编辑资料");
        mBaseTitle.setRightText("保存");

        // A caller may pass the profile directly; without it, the stored account JSON is parsed
        // instead.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("item");
        if (mUserInfo == null) {
            mUserInfo = new UserInfo(JSONTools.parseJSON(SPHelper.getString(this, "sp_user_account")));
        }
        ImageUtil.loadUrl(this, mUserInfo.headImage, iv_head);
        EditTextUtil.setText(et_name, mUserInfo.nickname);
        // The tags set here seed the values modifyInfo reads, so each of the four views has a tag
        // before any save can run. The tv_sex, tv_school and tv_floor tags must be ints for the
        // casts there.
        et_name.setTag(mUserInfo.nickname);
        // Sex code 1 shows 男, code 2 shows 女, and any other value, such as 0, shows 未知. The raw
        // code, not the text, goes into the tag.
        String sex = mUserInfo.sex == 1 ? "男" : mUserInfo.sex == 2 ? "女" : "未知";
        tv_sex.setText(sex);
        tv_sex.setTag(mUserInfo.sex);
        tv_phone.setText(mUserInfo.username);
        tv_school.setText(mUserInfo.schoolName);
        tv_school.setTag(mUserInfo.schoolID);
        tv_floor.setText(mUserInfo.floorName);
        tv_floor.setTag(mUserInfo.floorID);
    }

    @Override
    protected void initEvent() {
        ll_head.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_school.setOnClickListener(this);
        tv_floor.setOnClickListener(this);
        tv_pwd.setOnClickListener(this);
        btn_exit.setOnClickListener(this);

        // Pressing the keyboard's done action saves at once. A blank nickname is trimmed to empty
        // and skipped, with no tag change and no request, but the action still counts as handled.
        et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean isEnd = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    String nickname = et_name.getText().toString().trim();
                    if (StringUtil.notEmpty(nickname)) {
                        et_name.setTag(nickname);
                        modifyInfo();
                    }
                    // Returning true consumes only the done action; other actions fall through to
                    // default handling.
                    isEnd = true;
                }
                return isEnd;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent mIntent;
        switch (view.getId()) {
            case R.id.ll_head:
                showPicDialog();
                break;
            case R.id.tv_sex:
                showSexDialog();
                break;
            case R.id.tv_school:
                mIntent = new Intent(this, SelectSchoolActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_SCHOOL);
                break;
            case R.id.tv_floor:
                mIntent = new Intent(this, SelectFloorActivity.class);
                // The floor list follows the school shown, which the next save sends with the floor.
                mIntent.putExtra("school_id", (int) tv_school.getTag());
                startActivityForResult(mIntent, REQUEST_CODE_FLOOR);
                break;
            case R.id.tv_pwd:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            case R.id.btn_exit:
                MyApplication.getInstance().backToLogin();
                break;

            // The title's right-hand save button. Unlike the done action, it stores the trimmed
            // nickname in the tag and saves even when that text is empty.
            case R.id.tv_right:
                String nickname = et_name.getText().toString().trim();
                et_name.setTag(nickname);
                modifyInfo();
                break;
        }
    }

    private void showPicDialog() {
        CropUtil.getInstance().showCrop(this, new CropUtil.OnPicSelectListener() {

            @Override
            public void onPicSelect(Bitmap bitmap, String path) {
                // The upload starts from the file path while the cropped bitmap shows at once,
                // before the server confirms. mUserInfo.headImage changes only on a successful
                // reply.
                uploadImage(path);
                iv_head.setImageBitmap(bitmap);
            }
        });
    }


    private void showSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The list index doubles as the sex code: 0 is 未知, 1 is 男 and 2 is 女, the same codes
        // initData maps to text. For example, picking 女 stores tag 2 and sends uSex "2".
        String[] items = new String[]{"未知", "男", "女"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        tv_sex.setText("未知");
                        break;
                    case 1:
                        tv_sex.setText("男");
                        break;
                    case 2:
                        tv_sex.setText("女");
                        break;
                }
                tv_sex.setTag(which);
                // Each pick saves immediately; there is no separate confirm step.
                modifyInfo();
            }
        }).setTitle("选择性别");
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to CropUtil first, whatever its code, so the image picker flow can
        // finish. The switch below reacts only to the two picker codes.
        CropUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result with no data, leaves the form unchanged.
        if (resultCode == RESULT_OK && data != null) {
            ItemObj item;
            switch (requestCode) {
                case REQUEST_CODE_SCHOOL:
                    item = (ItemObj) data.getSerializableExtra("item");
                    tv_school.setText(item.name);
                    tv_school.setTag(item.id);
                    // A new school clears the floor to empty text and tag 0, so the save sends
                    // floor id 0 rather than a floor id from the previous school.
                    tv_floor.setText("");
                    tv_floor.setTag(0);
                    modifyInfo();
                    break;
                case REQUEST_CODE_FLOOR:
                    item = (ItemObj) data.getSerializableExtra("item");
                    tv_floor.setText(item.name);
                    tv_floor.setTag(item.id);
                    modifyInfo();
                    break;
            }
        }
    }

    private void uploadImage(String imagePath) {
        // An empty path means no image was picked, so there is no request and no progress dialog.
        if (!StringUtil.isEmpty(imagePath)) {
            List<String> images = new ArrayList<>();
            images.add(imagePath);
            // The image is posted as a one-element file list with no form parameters.
            post(REQUEST_ID_UPLOAD_IMAGE, "https://api.example/index.php/Api/UploadFile/editPic", null, images, 20000L);
            showProgressDialog("");
        }
    }

    private void modifyNickname(String nickname) {
        if (nickname.equals(mUserInfo.nickname)) {
            showToast("没有修改");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("nickname", nickname);
            post(REQUEST_ID_MODIFY_NICKNAME, "https://api.example/index.php/Api/User/editNic", params);
            showProgressDialog("");
        }
    }

    private void selectSchool(int schoolId) {
        SPHelper.setInt(this, "sp_school_id", schoolId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("school_id", "" + schoolId);
        post(REQUEST_ID_SELECT_SCHOOL, "https://api.example/index.php/Api/User/selectSchool", params);
        showProgressDialog("");
    }

    private void modifyInfo() {
        // Reads the pending values from the view tags rather than from mUserInfo, so every save
        // sends all four fields together, even when only one changed.
        String nickname = (String) et_name.getTag();
        int sex = (int) tv_sex.getTag();
        int school = (int) tv_school.getTag();
        int floor = (int) tv_floor.getTag();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uNickName", nickname);
        // Numbers are sent as strings; for example, school id 5 becomes "5".
        params.put("uSex", "" + sex);
        params.put("uUniversityId", "" + school);
        params.put("uBanId", "" + floor);
        post(REQUEST_ID_MODIFY_INFO, "https://api.example/index.php/Api/User/editUserInfo", params);
        showProgressDialog("", true, false);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        super.httpCallBack(requestId, responseCode, returnStr);
        switch (requestId) {
            case REQUEST_ID_MODIFY_NICKNAME:
                if (responseCode == HttpManager.SUCCESS) {
                    showToast("修改成功");
                    mUserInfo.nickname = JSONTools.getString(returnStr, "nickname");
                } else {
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_MODIFY_INFO:
                if (responseCode == HttpManager.SUCCESS) {
                    // On success the server's reply text is shown as the toast, and the tags and
                    // view texts become the confirmed profile.
                    showToast(returnStr);
                    isModify = true;
                    mUserInfo.nickname = (String) et_name.getTag();
                    mUserInfo.sex = (int) tv_sex.getTag();
                    mUserInfo.schoolID = (int) tv_school.getTag();
                    mUserInfo.schoolName = tv_school.getText().toString().trim();
                    mUserInfo.floorID = (int) tv_floor.getTag();
                    mUserInfo.floorName = tv_floor.getText().toString().trim();
                    // The confirmed school id is also written to preferences under sp_school_id.
                    SPHelper.setInt(this, "sp_school_id", mUserInfo.schoolID);
                } else {
                    // On failure mUserInfo keeps its old values while the views still show the
                    // edits.
                    showToast(returnStr);
                }
                break;
            case REQUEST_ID_UPLOAD_IMAGE:
                if (responseCode == HttpManager.SUCCESS) {
                    showToast("修改成功");
                    isModify = true;
                    // The new avatar address is read from the reply's uHeadImg field.
                    mUserInfo.headImage = JSONTools.getString(returnStr, "uHeadImg");
                } else {
                    showToast(returnStr);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without a successful save the activity finishes without setting a result.
        if (isModify) {
            Intent mIntent = new Intent();
            mIntent.putExtra("item", mUserInfo);
            setResult(RESULT_OK, mIntent);
        }
        finish();
    }

}
