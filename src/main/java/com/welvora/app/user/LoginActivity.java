/*
 * Collects phone and password, posts them as JSON to the password-login endpoint, and waits for
 * the reply on the EventBusLogin bus, which onCreate registers and onDestroy unregisters. A reply
 * that parses to code 1 and status 200, with a true event status, stores the API key, the typed
 * credentials, the user id and the URI in the JCOApplication object. It then marks the user logged
 * in and opens MainActivity, and any other reply shows a login-failed toast. The other buttons
 * open recovery, sign-up through a disclaimer page, or two agreement pages.
 */
package com.welvora.app.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.welvora.R;
import com.welvora.app.AgreementActivity;
import com.welvora.app.JCOApplication;
import com.welvora.app.MainActivity;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.Event;
import com.welvora.model.User;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.JaadUtil;
import com.welvora.util.KeyUtil;
import com.welvora.util.LinkUtil;

import org.json.JSONObject;

/**
 * 登录页面。
 */
public class LoginActivity extends BaseActivity {

    private EditText mPhone;
    private EditText mPassword;


    @Override
    public void onCreate(Bundle savedInstance){
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_login);

        EventBusHelper.EventBusLogin.register(this);

        initViews();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        EventBusHelper.EventBusLogin.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once. Because setCancelable(false) is
        // set, the dialog closes only through one of its two buttons.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.exit))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming ends the login screen without starting any other screen.
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    @Override
    public void onUserInteraction(View v){
        switch (v.getId()){

            case R.id.login_login:
                // Nothing is sent unless validateInput passes, so this bus only gets replies to
                // forms with both fields filled.
                if (validateInput()) {
                    final String loginParams = "{\n"
                            + "\"phone\":" + JSONObject.quote(mPhone.getText().toString()) + ",\n"
                            + "\"password\":" + JSONObject.quote(mPassword.getText().toString()) + "\n"
                            + "}";

                    // The reply reaches onEventMainThread later through the EXTRA_EVENT_BUS_LOGIN
                    // channel, so this branch neither waits nor navigates.
                    OkHttpHelper.httpPost(LinkUtil.loginByPassword, loginParams, ExtraUtil.EXTRA_EVENT_BUS_LOGIN);

                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard with HIDE_NOT_ALWAYS, which closes it if it was
                    // open when the button was pressed.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;

            case R.id.login_signUp:
                // Sign-up starts at the disclaimer page of AgreementActivity rather than at the
                // sign-up form itself, and this screen finishes.
                Intent goDisclaimer = new Intent(LoginActivity.this, AgreementActivity.class);
                goDisclaimer.putExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TITLE, getString(R.string.signUp_disclaimer));
                goDisclaimer.putExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TYPE, KeyUtil.disclaimer);
                startActivity(goDisclaimer);
                finish();
                break;

            case R.id.login_recover:
                Intent goRecover = new Intent(LoginActivity.this, RecoverActivity.class);
                startActivity(goRecover);
                finish();
                break;

            case R.id.login_disclaimer_magazine:
                Intent goDisclaimerMagazine = new Intent(LoginActivity.this, AgreementActivity.class);
                goDisclaimerMagazine.putExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TITLE, getString(R.string.signUp_disclaimer_magazine));
                goDisclaimerMagazine.putExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TYPE, KeyUtil.disclaimer_magazine);
                startActivity(goDisclaimerMagazine);
                break;

            case R.id.login_copyright:
                Intent goCopyRight = new Intent(LoginActivity.this, AgreementActivity.class);
                goCopyRight.putExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TITLE, getString(R.string.signUp_copyright));
                goCopyRight.putExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TYPE, KeyUtil.copyright);
                startActivity(goCopyRight);
                break;

            default:
                super.onUserInteraction(v);
                break;
        }
    }

    private void initViews(){
        mPhone = (EditText)findViewById(R.id.login_phone);
        mPassword = (EditText)findViewById(R.id.login_password);

        findViewById(R.id.login_login).setOnClickListener(this.getViewClickListener());
        findViewById(R.id.login_recover).setOnClickListener(this.getViewClickListener());
        findViewById(R.id.login_signUp).setOnClickListener(this.getViewClickListener());
        findViewById(R.id.login_copyright).setOnClickListener(this.getViewClickListener());
        findViewById(R.id.login_disclaimer_magazine).setOnClickListener(this.getViewClickListener());

        // Prefills the phone field from JaadUtil.BrowseData when it is non-null; otherwise the
        // field keeps its layout default.
        if(JaadUtil.BrowseData!=null){
            mPhone.setText(JaadUtil.BrowseData);
        }

    }

    /**
     * Checks the phone before the password, so at most one toast appears. For example, with both
     * fields empty only the phone message shows and the method returns false.
     */
    private boolean validateInput(){

        boolean valid = false;
        if(TextUtils.isEmpty(mPhone.getText().toString())){
            Toast.makeText(this, R.string.phone_necessary, Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mPassword.getText().toString())){
            Toast.makeText(this, R.string.password_necessary, Toast.LENGTH_SHORT).show();
        }else {
            valid = true;
        }

        return valid;
    }

    // 处理 Http Request Method 返回的内容：
    public void onEventMainThread(Event event){

        User user = JSONParser.parse(event.getData(), User.class);

        // event.getStatus() must also be true. A body with code 1 and status 200 but a false event
        // status still takes the failure branch.
        if(user != null && user.getCode() == 1 && user.getStatus_code() == 200
                && event.getStatus()) {
            ((JCOApplication)getApplication()).setUserApiKey("ApiKey "+user.getUsername() + ":" +user.getApi_key());
            ((JCOApplication)getApplication()).setUserUsername(mPhone.getText().toString());
            ((JCOApplication)getApplication()).setUserPassword(mPassword.getText().toString());
            ((JCOApplication)getApplication()).setUserId(user.getId());
            ((JCOApplication)getApplication()).setUserUri(user.getResource_uri());
            ((JCOApplication)getApplication()).setUserHasLogin(true);

            Intent goMain = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(goMain);
            finish();
        }else{
           // Also reached when the data does not parse to a User, so a malformed reply shows the
           // same message as wrong credentials.
           Toast.makeText(this,R.string.login_wrong,Toast.LENGTH_SHORT).show();
        }
    }

}
