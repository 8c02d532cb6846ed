/*
 * Shows the first setup screen with a product hint image loaded through Glide, and tries to turn
 * Bluetooth on when the screen opens. The next button leads to BtConfigSecondActivity only if
 * Bluetooth is on at the moment of the tap; otherwise it shows a toast. The help link opens
 * HelpActivity with a fixed help page URL.
 */
package com.talletia.ai.speak.btconfig;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.main.activity.HelpActivity;
import com.talletia.ai.speak.utils.BluetoothUtil;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;

public class BtConfigOneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_one);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        initBackButton(true, null);
        initWidget();
        // Enabling is only requested here, so the next button checks the Bluetooth state again
        // when tapped.
        openBluetooth();
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        setDriverVisible(false);
        ImageView img = findViewById(R.id.config_img);
        Glide.with(this).load(R.mipmap.setting_product_tips_new2).into(img);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        Button btn = findViewById(R.id.config_next_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BluetoothUtil.getBlueToothState()) {
                    // 手机蓝牙没打开，弹出提示。

                    ToastUtils.showToast(R.string.toast_bluetooth_close);
                } else {
                    startActivity(new Intent(BtConfigOneActivity.this, BtConfigSecondActivity.class));
                }
            }
        });

        TextView help = findViewById(R.id.config_help_txt);
        // setFlags replaces all paint flags, so anti-aliasing is set together with the underline
        // to keep the text smooth.
        help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        help.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(BtConfigOneActivity.this, HelpActivity.class);
                intent.putExtra("type", "help");
                intent.putExtra("url", "http://help.example:90/speaker/s101/100-10/web/help.html");
                startActivity(intent);
            }
        });
    }

    /**
     * Asks BluetoothUtil to enable Bluetooth only when it reports Bluetooth off, so an adapter
     * that is already on is left alone.
     */
    private void openBluetooth() {
        if (!BluetoothUtil.getBlueToothState()) {
            BluetoothUtil.openBlueTooth();
        }
    }
}
