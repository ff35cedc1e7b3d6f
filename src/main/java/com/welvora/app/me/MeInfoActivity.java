/*
 * Loads and edits the signed-in user's profile. initViews shows the stored phone number, then
 * re-sends the stored phone and password to the password-login endpoint to fetch the current
 * profile. That reply arrives as an Event, fills the six fields and keeps the returned User. The
 * confirm button PATCHes the six fields to the information endpoint for that user's id, authorised
 * with the phone and api key taken from the same User, and the save reply, a plain String, closes
 * the screen on success. Both replies use the same bus key and are told apart by the type of the
 * posted object.
 */
package com.welvora.app.me;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.Event;
import com.welvora.model.User;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.LinkUtil;

import org.json.JSONObject;

public class MeInfoActivity extends BaseActivity {
    private EditText mRealName;
    private EditText mEmail;
    private EditText mPhoneNumber;
    private EditText mHospital;
    private EditText mDepartment;
    private EditText mDescription;

    /**
     * Starts as a fresh User and is replaced only by a successful login reply, so the id, mobile
     * phone and api key used by confirm come from that reply.
     */
    private User user = new User();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_me_info);
        EventBusHelper.EventBusMeInfo.register(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.EventBusMeInfo.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onUserInteraction(View view) {
        switch (view.getId()) {
                case R.id.me_info_confirm:
                //发送个人信息参数:一 用户真实姓名，二 Email，三 联系方式，四 医院，五 科室，六 个人描述
                String informationParams = "{\n" +
                        "\"real_name\":" + JSONObject.quote(mRealName.getText().toString()) + ",\n" +
                        "\"email\":" + JSONObject.quote(mEmail.getText().toString()) + ",\n" +
                        "\"office_phone\":" + JSONObject.quote(mPhoneNumber.getText().toString()) + ",\n" +
                        "\"hospital\":" + JSONObject.quote(mHospital.getText().toString()) + ",\n" +
                        "\"department\":" + JSONObject.quote(mDepartment.getText().toString()) + ",\n" +
                        "\"job_title\":" + JSONObject.quote(mDescription.getText().toString()) + "\n" +
                        "}";
                // The URL is the information link plus the user id and a slash, so id 42 gives
                // information + "42/", and the auth header reads "ApiKey <phone>:<key>".
                OkHttpHelper.httpPatch(LinkUtil.information + user.getId() + "/", "ApiKey " + user.getMobile_phone() + ":" + user.getApi_key(),informationParams, ExtraUtil.EXTRA_EVENT_BUS_ME_INFO);
                break;
            default:
                super.onUserInteraction(view);
                break;
        }
    }

    private void initViews() {
        mRealName = (EditText) findViewById(R.id.me_info_realName_input);
        mEmail = (EditText) findViewById(R.id.me_info_email_input);
        mPhoneNumber = (EditText) findViewById(R.id.me_info_phoneNumber_input);
        mHospital = (EditText) findViewById(R.id.me_info_hospital_input);
        mDepartment = (EditText) findViewById(R.id.me_info_department_input);
        mDescription = (EditText) findViewById(R.id.me_info_description_input);

        TextView mMobileNumber = (TextView) findViewById(R.id.me_info_mobileNumber_input);
        mMobileNumber.setText(((JCOApplication)getApplication()).getUserUsername());

        findViewById(R.id.me_info_confirm).setOnClickListener(getViewClickListener());

        //发送个人信息获取参数:一 手机号，二 用户密码
        String loginParams = "{\n" +
                "\"phone\":" + JSONObject.quote(((JCOApplication) getApplication()).getUserUsername()) + ",\n" +
                "\"password\":" + JSONObject.quote(((JCOApplication) getApplication()).getUserPassword()) + "\n" +
                "}";
        OkHttpHelper.httpPost(LinkUtil.loginByPassword, loginParams, ExtraUtil.EXTRA_EVENT_BUS_ME_INFO);
    }

    //"我的信息获取"界面的Event响应函数
    public void onEventMainThread(Event event) {

                User loginUser = JSONParser.parse(event.getData(), User.class);
                // Fields are filled only when the parse gives code 1, status_code 200 and the
                // Event reports success. Any other reply leaves the fields as they were and keeps
                // the previous user.
                if (loginUser != null && loginUser.getCode() == 1 && loginUser.getStatus_code() == 200 && event.getStatus()) {
                    user = loginUser;
                    mRealName.setText(user.getReal_name());
                    mEmail.setText(user.getEmail());
                    mPhoneNumber.setText(user.getOffice_phone());
                    mHospital.setText(user.getHospital());
                    mDepartment.setText(user.getDepartment());
                    // The description field maps to job_title, both when it is filled here and
                    // when it is saved.
                    mDescription.setText(user.getJob_title());
            }
        }

    //"我的信息设置"界面的Event响应函数
    public void onEventMainThread(String userData) {
        User savedUser = JSONParser.parse(userData, User.class);
        // A reply with code 1 and status_code 202 closes the screen; any other reply leaves it
        // open with no message.
        if (savedUser != null && savedUser.getCode() == 1 && savedUser.getStatus_code() == 202) {
            finish();
        }
    }
}
