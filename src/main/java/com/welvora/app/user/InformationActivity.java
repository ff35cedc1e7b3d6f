/*
 * Shows a profile form prefilled with the phone number of the user passed in the launching intent,
 * and sends the six edited fields to the server as a JSON PATCH for that user. The reply arrives
 * as a String on the default EventBus, which onCreate registers and onDestroy unregisters. A reply
 * with code 1 and status 202 leaves through onBackPressed, as the skip button does, so both exits
 * open MainActivity and finish this screen.
 */
package com.welvora.app.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.welvora.R;
import com.welvora.app.MainActivity;
import com.welvora.base.BaseActivity;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.User;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.LinkUtil;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 完善资料页面。
 */
public class InformationActivity extends BaseActivity {

    /**
     * Parsed in initViews from the EXTRA_USER intent extra. Its id, mobile phone and API key build
     * the PATCH URL and the authorization value.
     */
    private User currentUser;

    private EditText mRealName;
    private EditText mHospital;
    private EditText mDepartment;
    private EditText mDescription;
    private EditText mEmail;
    private EditText mPhoneNumber;


    @Override
    public void onCreate(Bundle savedInstance){
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_information);

        EventBus.getDefault().register(this);

        initViews();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {

        // Back opens MainActivity rather than returning to the screen below, then finishes this
        // one.
        Intent goMain = new Intent(InformationActivity.this, MainActivity.class);
        startActivity(goMain);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onUserInteraction(View v){
        switch (v.getId()){

            case R.id.information_confirm:
                // JSONObject.quote wraps each value in double quotes and escapes quotes and
                // backslashes, so typed text cannot break the hand-built JSON. The description
                // field is sent under the job_title key.
                String informationParams = "{\n" +
                        "\"real_name\":" + JSONObject.quote(mRealName.getText().toString()) + ",\n" +
                        "\"email\":" + JSONObject.quote(mEmail.getText().toString()) + ",\n" +
                        "\"office_phone\":" + JSONObject.quote(mPhoneNumber.getText().toString()) + ",\n" +
                        "\"hospital\":" + JSONObject.quote(mHospital.getText().toString()) + ",\n" +
                        "\"department\":" + JSONObject.quote(mDepartment.getText().toString()) + ",\n" +
                        "\"job_title\":" + JSONObject.quote(mDescription.getText().toString()) + "\n" +
                        "}";

                // The URL is the information endpoint plus the user id and a trailing slash, and
                // the authorization reads "ApiKey <mobile phone>:<api key>". The reply is handled
                // later in onEventMainThread.
                OkHttpHelper.httpPatch(LinkUtil.information + currentUser.getId() + "/", "ApiKey "
                        + currentUser.getMobile_phone() + ":" + currentUser.getApi_key(), informationParams,
                        100);
                break;

            case R.id.information_pass:
                onBackPressed();
                break;

            default:
                super.onUserInteraction(v);
                break;
        }
    }

    private void initViews(){

        // Must run before the phone label is filled, since both it and the request in
        // onUserInteraction read currentUser.
        currentUser = JSONParser.parse(getIntent().getStringExtra(ExtraUtil.EXTRA_USER), User.class);

        ((TextView)findViewById(R.id.information_mobileNumber_input)).setText(currentUser.getMobile_phone());

        mRealName = (EditText)findViewById(R.id.information_realName_input);
        mEmail = (EditText)findViewById(R.id.information_email_input);
        mPhoneNumber = (EditText)findViewById(R.id.information_phoneNumber_input);
        mHospital = (EditText)findViewById(R.id.information_hospital_input);
        mDepartment = (EditText)findViewById(R.id.information_department_input);
        mDescription = (EditText)findViewById(R.id.information_description_input);

        findViewById(R.id.information_confirm).setOnClickListener(this.getViewClickListener());
        findViewById(R.id.information_pass).setOnClickListener(this.getViewClickListener());
    }

    // 处理 Http Request Method 返回的内容：
    public void onEventMainThread(String userData){

        User user = JSONParser.parse(userData, User.class);

        // Any other reply, including one that does not parse to a User, leaves the user on the
        // form with no message.
        if (user != null && user.getCode() == 1 && user.getStatus_code() == 202) {
            onBackPressed();
        }
    }
}
