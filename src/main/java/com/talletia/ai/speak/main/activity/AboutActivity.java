/*
 * Shows the About screen, with the app version label and rows that start an update check, open
 * feedback, or open three web pages in HelpActivity. onCreate builds the layout and then calls
 * initWidget, which wires each row to onClick and creates the UpdateOfAppOpt helper. onClick
 * therefore depends on initWidget having run first. The helper reports each check's outcome
 * through checkVersionResult, which turns two result codes into toasts.
 */
package com.talletia.ai.speak.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.updateofapp.UpdateOfAppOpt;

public class AboutActivity extends BaseActivity implements View.OnClickListener,UpdateOfAppOpt.ICallbackCheckVersionResult {

    private static final String TAG = AboutActivity.class.getSimpleName();
    /**
     * The base host comes from a JVM system property, or from the default string when the property
     * is unset. The fixed path is then appended, so the property must hold scheme, host and port
     * with no trailing slash. The web-page URLs in onClick are literal strings and do not use this
     * property.
     */
    private static final String UPDATE_URL = System.getProperty("speaker-service.example", "http://speaker-service.example:90") + "/speaker/s101/100-10/androidapp/xhs.json";
    private UpdateOfAppOpt mUpdateOfAppOpt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle(R.string.text_setting_about);
        initBackButton(true, null);
        initWidget();

    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        TextView mTxtversion = (TextView) findViewById(R.id.txt_app_version);
        // The version shown is Cache.versionName with a "V" prefix, so a value of 1.2.0 displays
        // as "V1.2.0".
        mTxtversion.setText("V" + Cache.versionName);
        RelativeLayout rlyUpgrade = (RelativeLayout) findViewById(R.id.layout_app_upgrade);
        rlyUpgrade.setOnClickListener(this);
        RelativeLayout rlyCallback = (RelativeLayout) findViewById(R.id.layout_callback);
        rlyCallback.setOnClickListener(this);
        RelativeLayout rlyHelp = (RelativeLayout) findViewById(R.id.layout_help);
        rlyHelp.setOnClickListener(this);
        RelativeLayout rlyProtocal = (RelativeLayout) findViewById(R.id.layout_protocal);
        rlyProtocal.setOnClickListener(this);
        RelativeLayout rlyProduct = (RelativeLayout) findViewById(R.id.layout_product);
        rlyProduct.setOnClickListener(this);
        // The helper is created once per screen and reused on every upgrade tap. Its final
        // argument registers this activity as the callback that receives the result.
        mUpdateOfAppOpt = new UpdateOfAppOpt(this,R.layout.update_version_of_app_dialog, R.mipmap.ic_launcher_my,this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_app_upgrade:// 版本升级
                // The outcome is not returned here; it arrives later through checkVersionResult.
                mUpdateOfAppOpt.checkVersion(UPDATE_URL, false, 8000L);
                break;

            case R.id.layout_callback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;

            case R.id.layout_help:
                // The intent variable declared here is reused by the next two cases. All cases in
                // a Java switch share one scope, which is why those cases assign it without
                // declaring it again.
                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra("type", "help");
                intent.putExtra("url", "http://speaker-service.example:90/speaker/s101/100-10/web/help.html");
                startActivity(intent);
                break;

            case R.id.layout_protocal:
                intent = new Intent(this, HelpActivity.class);
                intent.putExtra("type", "protocal");
                intent.putExtra("url", "http://speaker-service.example:90/speaker/s101/100-10/web/privacy.html");
                startActivity(intent);
                break;

            case R.id.layout_product:
                intent = new Intent(this, HelpActivity.class);
                intent.putExtra("type", "product");
                intent.putExtra("url","http://speaker-service.example:90/speaker/s101/100-10/web/agreement.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void checkVersionResult(int msgTyep) {
        // Any code other than 122 and 125 is only logged, and no toast is shown for it.
        LogEx.w(TAG,"upgrade result =  " + msgTyep);
        // 122: no newer version, 125: version info could not be obtained
        if (msgTyep == 122) {
            ToastUtils.showToast(R.string.toast_no_new_version);
        } else if (msgTyep == 125) {
            ToastUtils.showToast(R.string.obtain_info_fail);
        }
    }
}
