/*
 * Changes the user's password. The confirm button runs validatePassword against the three fields
 * and the locally stored password, then PATCHes only the new password to the information endpoint
 * for the stored user id, using the stored api key. The String reply reaches onEventMainThread on
 * the password bus. On success it saves the new password locally, clears the logged-in flag and
 * closes the screen. Bus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.welvora.app.me;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.User;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.LinkUtil;

import org.json.JSONObject;

public class MePasswordActivity extends BaseActivity {
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mRepeatPassword;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_me_password);
        EventBusHelper.EventBusMePassword.register(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.EventBusMePassword.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onUserInteraction(View view) {
        switch (view.getId()) {
            case R.id.me_password_confirm:
                if(validatePassword()) {
                    //发送密码修改参数:一 新密码
                    String informationParams = "{\n" +
                            "\"password\":" + JSONObject.quote(mNewPassword.getText().toString()) + "\n" +
                            "}";
                    // The user id and api key come from the application. The old password is
                    // checked only locally in validatePassword and is never sent.
                    OkHttpHelper.httpPatch(LinkUtil.information + ((JCOApplication) getApplication()).getUserId() + "/", ((JCOApplication) getApplication()).getUserApiKey(), informationParams, ExtraUtil.EXTRA_EVENT_BUS_ME_PASSWORD);
                }
                break;
            default:
                super.onUserInteraction(view);
                break;
        }
    }

    private void initViews() {
        mOldPassword = (EditText) findViewById(R.id.me_password_old_input);
        mNewPassword = (EditText) findViewById(R.id.me_password_new_input);
        mRepeatPassword = (EditText) findViewById(R.id.me_password_repeat_input);

        findViewById(R.id.me_password_confirm).setOnClickListener(getViewClickListener());
    }

    private boolean validatePassword() {
        boolean isValid;
        // Checks run in order and the first one that fails picks the toast: any empty field, old
        // password not equal to the stored one, new password equal to old, repeat not equal to
        // new. For example, stored "abc" with old "abc" and new "abc" fails at the third check.
        // The single | evaluates all three emptiness tests but gives the same result as ||.
        if (TextUtils.isEmpty(mOldPassword.getText().toString()) | TextUtils.isEmpty(mNewPassword.getText().toString()) | TextUtils.isEmpty(mRepeatPassword.getText().toString())) {
            isValid = false;
            Toast.makeText(this, R.string.me_password_necessary, Toast.LENGTH_SHORT).show();
        } else if(!mOldPassword.getText().toString().equals(((JCOApplication)getApplication()).getUserPassword())) {
            isValid = false;
            Toast.makeText(this, R.string.me_password_wrong_three, Toast.LENGTH_SHORT).show();
        } else if(mOldPassword.getText().toString().equals(mNewPassword.getText().toString())) {
            isValid = false;
            Toast.makeText(this, R.string.me_password_wrong_one, Toast.LENGTH_SHORT).show();
        } else if(!mNewPassword.getText().toString().equals(mRepeatPassword.getText().toString())) {
            isValid = false;
            Toast.makeText(this, R.string.me_password_wrong_two, Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    //"我的密码修改"界面的Event响应函数
    public void onEventMainThread(String userData) {
        User user = JSONParser.parse(userData, User.class);
        // Code 1 with status_code 202 counts as saved. The new password stored locally is read
        // from the field at reply time, since the request left the field unchanged.
        if (user != null && user.getCode() == 1 && user.getStatus_code() == 202) {
            ((JCOApplication)getApplication()).setUserPassword(mNewPassword.getText().toString());
            ((JCOApplication)getApplication()).setUserHasLogin(false);
            finish();
        }
    }
}
