/*
 * Resets a password in two steps. The send button requests a code for the typed phone with a GET,
 * and the recover button posts the phone, the new password and the code as JSON. Both replies come
 * back on the EventBusRecover bus, which onCreate registers and onDestroy unregisters, and
 * onEventMainThread tells them apart by code, status and event status. A confirmed reset stores
 * the returned credentials in JCOApplication and opens MainActivity. Any other reply with code 1
 * and status 200 starts a 30-second countdown on the send button through a Timer whose ticks run
 * on the UI thread.
 */
package com.welvora.app.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.app.MainActivity;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.Event;
import com.welvora.model.User;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.KeyUtil;
import com.welvora.util.LinkUtil;

import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回页面。
 */
public class RecoverActivity extends BaseActivity {

    private EditText mPhone;
    private EditText mCode;
    private EditText mPassword;
    private TextView mCodeSend;
    /**
     * Created anew by each setupTime call.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * Seconds left before another code may be requested. It is reset to 30 when a countdown ends,
     * so the next countdown starts full.
     */
    private int time=30;


    @Override
    public void onCreate(Bundle savedInstance){
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_recover);

        EventBusHelper.EventBusRecover.register(this);

        initViews();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        EventBusHelper.EventBusRecover.unregister(this);
        // Cancelling here stops pending ticks from touching views after the screen is destroyed;
        // timer stays null if no countdown ever started.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {

        // Back leads to LoginActivity and finishes this screen.
        Intent goLogin = new Intent(RecoverActivity.this, LoginActivity.class);
        startActivity(goLogin);
        finish();
    }

    @Override
    public void onUserInteraction(View v){
        switch (v.getId()){

            case R.id.recover_send:
                if (validatePhoneInput()) {
                    // Uri.encode percent-escapes the phone text, so characters such as spaces or a
                    // plus sign reach the query intact. The action value marks the code as one for
                    // a password reset.
                    OkHttpHelper.httpGet(LinkUtil.sendCode + "?phone="
                            + Uri.encode(mPhone.getText().toString())
                            + "&action=" + KeyUtil.actionPasswordReset, ExtraUtil.EXTRA_EVENT_BUS_RECOVER);
                }
                break;

            case R.id.recover_recover:
                // && short-circuits, so only the first failing check runs its toast and the later
                // checks are skipped.
                if (validatePhoneInput() && validateCodeInput() && validatePasswordInput() && validatePasswordSize()) {
                    final String recoverParams = "{\n"
                            + "\"phone\":" + JSONObject.quote(mPhone.getText().toString()) + ",\n"
                            + "\"password\":" + JSONObject.quote(mPassword.getText().toString()) + ",\n"
                            + "\"code\":" + JSONObject.quote(mCode.getText().toString()) + "\n"
                            + "}";

                    OkHttpHelper.httpPost(LinkUtil.recover, recoverParams, ExtraUtil.EXTRA_EVENT_BUS_RECOVER);

                    InputMethodManager imm =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;

            default:
                super.onUserInteraction(v);
                break;
        }
    }

    private void initViews(){
        mPhone = (EditText)findViewById(R.id.recover_phone);
        mCode = (EditText)findViewById(R.id.recover_code);
        mPassword = (EditText)findViewById(R.id.recover_password);
        mCodeSend = (TextView)findViewById(R.id.recover_send);

        mCodeSend.setOnClickListener(this.getViewClickListener());
        findViewById(R.id.recover_recover).setOnClickListener(this.getViewClickListener());
    }

    private boolean validatePhoneInput(){

        boolean valid = false;
        if(TextUtils.isEmpty(mPhone.getText().toString())){
            Toast.makeText(this, R.string.phone_necessary, Toast.LENGTH_SHORT).show();
        }else{
            valid = true;
        }

        return valid;
    }

    private boolean validateCodeInput(){
        boolean valid = false;

        if(TextUtils.isEmpty(mCode.getText().toString())){
            Toast.makeText(this, R.string.code_necessary, Toast.LENGTH_SHORT).show();
        }else{
            valid = true;
        }

        return valid;
    }

    private boolean validatePasswordInput(){
        boolean valid = false;

        if(TextUtils.isEmpty(mPassword.getText().toString())){
            Toast.makeText(this, R.string.password_necessary, Toast.LENGTH_SHORT).show();
        }else{
            valid = true;
        }

        return valid;
    }

    private boolean validatePasswordSize(){
        boolean valid = false;

        // Counts the characters of the typed text: "abc12" has length 5 and is rejected, while
        // "abc123" passes.
        if(mPassword.getText().toString().length() < 6) {
            Toast.makeText(this, R.string.password_size, Toast.LENGTH_SHORT).show();
        }else{
            valid = true;
        }
        return valid;
    }


    // 验证码发送后的倒计时，结束前禁止重新获取
    private void setupTime() {
        task = new TimerTask() {
            public void run() {
                // Timer runs tasks on its own thread, so each tick is moved to the UI thread
                // before it changes the button.
                runOnUiThread(new Runnable() {
                    public void run() {

                        time--;
                        mCodeSend.setEnabled(false);
                        // Starting from 30, the first tick shows 29, and the 30th tick brings time
                        // to 0.
                        mCodeSend.setText(Integer.toString(time) + " 秒后可重新获取");

                        // At 0 the counter resets, the button is re-enabled with its normal label,
                        // and the timer is cancelled so no more ticks run.
                        if (time == 0) {
                            time = 30;
                            mCodeSend.setEnabled(true);
                            mCodeSend.setText(getString(R.string.code_send));
                            timer.cancel();
                        }
                    }
                });
            }
        };
        timer = new Timer();
        // The first tick fires after one second and then every second. Tick n falls at n seconds
        // and shows 30 minus n, so the button re-enables at 30 seconds.
        timer.schedule(task, 1000, 1000);
    }

    // 处理 Http Request Method 返回的内容：
    public void onEventMainThread(Event event){

        User user = JSONParser.parse(event.getData(), User.class);

        // Besides code 1 and status 200, the event status must be true before the new credentials
        // are stored.
        if(user != null && user.getCode() == 1 && user.getStatus_code() == 200
                && event.getStatus()) {
            ((JCOApplication)getApplication()).setUserApiKey("ApiKey "+user.getUsername() + ":" +user.getApi_key());
            ((JCOApplication)getApplication()).setUserUsername(mPhone.getText().toString());
            ((JCOApplication)getApplication()).setUserPassword(mPassword.getText().toString());
            ((JCOApplication)getApplication()).setUserId(user.getId());
            ((JCOApplication)getApplication()).setUserUri(user.getResource_uri());
            ((JCOApplication)getApplication()).setUserHasLogin(true);

            Intent goMain = new Intent(RecoverActivity.this, MainActivity.class);
            startActivity(goMain);
            finish();
        }else if(user != null && user.getCode() == 1 && user.getStatus_code() == 200){
            setupTime();
        }else if(user != null && user.getCode() == 2003 && user.getStatus_code() == 400){
            Toast.makeText(this," "+user.getMessage(),Toast.LENGTH_SHORT).show();
        }else if(user != null && user.getCode() == 1010 && user.getStatus_code() == 400){
            Toast.makeText(this," "+user.getMessage(), Toast.LENGTH_SHORT).show();
        }else if(user != null){
            Toast.makeText(this," "+user.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
}
