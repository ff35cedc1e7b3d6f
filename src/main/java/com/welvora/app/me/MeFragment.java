/*
 * Drives the "me" tab: each row click opens the profile, password, feedback or agreement screen,
 * logs out, or starts a share. initViews routes every row to the shared click listener, which
 * lands in onUserInteraction. Sharing takes two steps: the click fires a GET for the app config
 * tagged with the me bus key, and the String reply reaches onEventMainThread, which picks out the
 * download links and opens a chooser. The bus registration made in onCreateView is undone in
 * onDestroyView, so replies are handled only while the view exists.
 */
package com.welvora.app.me;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvora.R;
import com.welvora.app.AgreementActivity;
import com.welvora.app.JCOApplication;
import com.welvora.app.user.LoginActivity;
import com.welvora.base.BaseFragment;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.config.ConfigTotal;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.KeyUtil;
import com.welvora.util.LinkUtil;

public class MeFragment extends BaseFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Registration here is paired with unregistration in onDestroyView, so it follows the
        // view's lifetime rather than the fragment's; moving one call without the other would
        // break that pairing.
        EventBusHelper.EventBusMe.register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.EventBusMe.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onUserInteraction(View view) {
        switch (view.getId()) {
            case R.id.me_info:
                Intent goMeInfo = new Intent(getActivity(), MeInfoActivity.class);
                startActivity(goMeInfo);
                break;
            case R.id.me_recover:
                Intent goMePassword = new Intent(getActivity(), MePasswordActivity.class);
                startActivity(goMePassword);
                break;
            case R.id.me_feedback:
                Intent goMeFeedback = new Intent(getActivity(), MeFeedbackActivity.class);
                startActivity(goMeFeedback);
                break;
            case R.id.me_about_jaad:
                // Both about rows open the same AgreementActivity; only the title string and the
                // KeyUtil type passed as extras differ between them.
                Intent goAboutJaad = new Intent(getActivity(), AgreementActivity.class);
                goAboutJaad.putExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TITLE, getString(R.string.me_about_jaad));
                goAboutJaad.putExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TYPE, KeyUtil.aboutMagazine);
                startActivity(goAboutJaad);
                break;
            case R.id.me_about_us:
                Intent goAboutUs = new Intent(getActivity(), AgreementActivity.class);
                goAboutUs.putExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TITLE, getString(R.string.me_about_us));
                goAboutUs.putExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TYPE, KeyUtil.aboutUs);
                startActivity(goAboutUs);
                break;
            case R.id.me_share:
                // Nothing is shared at this point; the share sheet opens only when the config
                // reply arrives in onEventMainThread and passes its checks.
                OkHttpHelper.httpGet(LinkUtil.config , ((JCOApplication)getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_ME);
                break;
            case R.id.me_logout:
                ((JCOApplication)getActivity().getApplication()).setUserApiKey("");
                ((JCOApplication)getActivity().getApplication()).setUserUsername("");
                ((JCOApplication)getActivity().getApplication()).setUserPassword("");
                ((JCOApplication)getActivity().getApplication()).setUserHasLogin(false);
                // Before LoginActivity starts, the stored key, username and password are set to
                // empty strings and the logged-in flag is cleared; finishing the host activity
                // then closes the screen that holds this tab.
                Intent goLogin = new Intent(getActivity(), LoginActivity.class);
                startActivity(goLogin);
                getActivity().finish();
                break;
            default:
                super.onUserInteraction(view);
                break;
        }
    }

    //初始化界面
    private void initViews(View view) {
        view.findViewById(R.id.me_info).setOnClickListener(getClickListener());
        view.findViewById(R.id.me_recover).setOnClickListener(getClickListener());
        view.findViewById(R.id.me_feedback).setOnClickListener(getClickListener());
        view.findViewById(R.id.me_about_jaad).setOnClickListener(getClickListener());
        view.findViewById(R.id.me_about_us).setOnClickListener(getClickListener());
        view.findViewById(R.id.me_share).setOnClickListener(getClickListener());
        view.findViewById(R.id.me_logout).setOnClickListener(getClickListener());
    }

    //"我"界面的Event响应函数：获取下载地址配置并分享
    public void onEventMainThread(String config) {
        //构建分享数据
        ConfigTotal configTotal = JSONParser.parse(config, ConfigTotal.class);
        // Only a reply with code 1 and status_code 200 opens the share sheet; any other reply
        // leaves the click with no visible effect.
        if (configTotal != null && configTotal.getCode() == 1 && configTotal.getStatus_code() == 200) {
            String ios = "";
            String androidUrl = "";
            // Each config entry is matched by name. If a name appears twice the later url wins,
            // and a name that never appears leaves its link as an empty string.
            for (int i = 0; i < configTotal.getObjects().size(); i++) {
                if (configTotal.getObjects().get(i).getName().equals(KeyUtil.ios_download)) {
                    ios = configTotal.getObjects().get(i).getUrl();
                }
                if (configTotal.getObjects().get(i).getName().equals(KeyUtil.android_download)) {
                    androidUrl = configTotal.getObjects().get(i).getUrl();
                }

            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.me_share_title));
            // For example, an ios url A and an android url B give the text "<share text> ios:A,
            // android:B".
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.me_share_text) + " " + "ios:" + ios + ", android:" + androidUrl);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(share, getString(R.string.me_share)));
        }
    }
}
