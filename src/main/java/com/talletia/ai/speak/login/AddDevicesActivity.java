/*
 * Screen listing three device choices under a title bar whose back controls are hidden and whose
 * right-hand text shows an exit-login label. onCreate inflates the layout and calls initWidget.
 * initWidget routes clicks from the right layout and all three device layouts to onClick, which
 * passes them to doBtnAction. Only the first device layout starts another screen,
 * BtConfigThirdActivity.
 */
package com.talletia.ai.speak.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talletia.ai.speak.R;
import com.talletia.ai.speak.btconfig.BtConfigThirdActivity;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.utils.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

public class AddDevicesActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = AddDevicesActivity.class.getSimpleName();

    private RelativeLayout mDevice1;
    private RelativeLayout mDevice2;
    private RelativeLayout mDevice3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_devices);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle("");
        initBackButton(false,null);
        initWidget();
    }

    /**
     * Back press just finishes this activity rather than handing off to the inherited behaviour.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        getRightLayout().setOnClickListener(this);
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setText(R.string.guide_media_exit_login);
        getBackLayout().setVisibility(View.GONE);
        mDevice1 = (RelativeLayout) findViewById(R.id.devices_image_one_layout);
        mDevice2 = (RelativeLayout) findViewById(R.id.devices_image_two_layout);
        mDevice3 = (RelativeLayout) findViewById(R.id.devices_image_three_layout);
        mDevice1.setOnClickListener(this);
        mDevice2.setOnClickListener(this);
        mDevice3.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        doBtnAction(v);
    }

    /**
     * Only the first device layout's id has a case here; clicks from any other registered view
     * pass through with no action.
     */
    public void doBtnAction(View v){
        switch (v.getId()){
            case R.id.devices_image_one_layout:
                startActivity(new Intent(this,BtConfigThirdActivity.class));
                break;
        }
    }
}
