/*
 * Sends user feedback to the server and reports the outcome. onCreate registers the activity on
 * the feedback event bus and onDestroy unregisters it. The confirm button runs validateInput, then
 * posts the text as a one-field JSON body tagged with the feedback bus key. The server's reply
 * comes back as a String through onEventMainThread, which shows a success or failure toast.
 */
package com.welvora.app.me;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.Feedback;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.LinkUtil;

import org.json.JSONObject;

public class MeFeedbackActivity extends BaseActivity {
    private EditText mFeedbackInput;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_me_feedback);
        EventBusHelper.EventBusMeFeedback.register(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.EventBusMeFeedback.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onUserInteraction(View view) {
        switch (view.getId()) {
            case R.id.me_feedback_confirm:
                if(validateInput()) {
                    //发送意见反馈参数:一 意见反馈内容
                    String feedbackParams = "{\n" +
                            "\"content\":" + JSONObject.quote(mFeedbackInput.getText().toString()) + "\n" +
                            "}";
                    // The body is built by hand, and JSONObject.quote escapes the text so a quote
                    // or newline typed by the user stays inside the string value; for example, say
                    // "hi" becomes "say \"hi\"".
                    OkHttpHelper.httpPost(LinkUtil.feedback, ((JCOApplication) getApplication()).getUserApiKey(), feedbackParams, ExtraUtil.EXTRA_EVENT_BUS_ME_FEEDBACK);
                    // The field is emptied and the keyboard hidden right after httpPost returns,
                    // before any reply arrives, so the text is gone whether or not the send later
                    // succeeds.
                    mFeedbackInput.setText("");
                    mFeedbackInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            default:
                super.onUserInteraction(view);
                break;
        }
    }

    private void initViews() {
        mFeedbackInput = (EditText) findViewById(R.id.me_feedback_input);
        findViewById(R.id.me_feedback_confirm).setOnClickListener(getViewClickListener());
    }

    private boolean validateInput() {
        boolean isValid;
        // Only a field of length zero is rejected, because TextUtils.isEmpty checks length; input
        // made only of spaces passes and is sent.
        if (TextUtils.isEmpty(mFeedbackInput.getText().toString())) {
            isValid = false;
            Toast.makeText(this, R.string.bbs_detail_input_necessary, Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    //意见反馈界面的Event响应函数
    public void onEventMainThread(String feedbackData) {
        Feedback feedback = JSONParser.parse(feedbackData, Feedback.class);
        // Success needs a parsed reply with code 1 and status_code 201. A null parse or any other
        // pair, such as code 1 with 200, shows the failure toast.
        if (feedback != null && feedback.getCode() == 1 && feedback.getStatus_code() == 201) {
            Toast.makeText(this, R.string.bbs_detail_input_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.bbs_detail_input_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
