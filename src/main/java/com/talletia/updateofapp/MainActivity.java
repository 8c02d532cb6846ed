/*
 * Demo screen for the app-update flow. It builds an UpdateOfAppOpt with the update dialog layout
 * and itself as the result callback. It runs a version check against mUrl once during onCreate
 * with true, then again with false each time the button is pressed. httptest shows a raw OkHttp
 * fetch of the same kind of JSON, parsed with Gson into UpdateAppBeen.
 */
package com.talletia.updateofapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.talletia.updateofapp.been.UpdateAppBeen;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 完整升级流程如下：
 * <p/>
 * 1 下载程序创建版本升级程序的实例  <br/>
 * 2 调用升级程序的检查版本方法（checkVersion）来执行检查版本的操作
 * <p/>
 */
public class MainActivity extends Activity implements UpdateOfAppOpt.ICallbackCheckVersionResult {
    private static final String TAG = "MainActivity";
    private Button mbtnCheckVersion;

    /**
     * JSON endpoint used by both the startup check and the button check.
     */
    private String mUrl = "http://updates.example:90/homecloud/test/app/remote.json";
    private String[] urls1 = {"http://updates.example:90/homecloud/test/app/remote.apk",
            "http://d.hiphotos.baidu.com/zhidao/pic/item/e61190ef76c6a7ef95cfb341fefaaf51f2de66ef.jpg",
            "http://www.bz55.com/uploads/allimg/140918/138-14091PZ133.jpg" };
    private String[] urls2 = {"http://updates.example:90/homecloud/test/app/remote.apk",
            "http://www.bz55.com/uploads/allimg/140918/138-14091PZ133.jpg",
            "http://pic.paopaoche.net/up/201405/105742_1934079825878.jpg" };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mGson = new Gson();

        // Arguments are this activity as context, the dialog layout, 0, and this activity as the
        // ICallbackCheckVersionResult receiver.
        appMgr = new UpdateOfAppOpt(this, R.layout.update_version_of_app_dialog, 0, this);
        mbtnCheckVersion = (Button) findViewById(R.id.main_button1);
        mbtnCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appMgr.checkVersion( mUrl,false );
            }
        });

        // Runs after the click listener is set up, so the check passes true on startup and false
        // on a manual click.
        appMgr.checkVersion( mUrl,true );
    }


    /**
     * Reports the check's result type; the body is empty, so results are not acted on here.
     */
    @Override
    public void checkVersionResult(int msgTyep) {


    }

    private Gson mGson;
    private void httptest(String url) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call arg0, Response response) throws IOException {

                // enqueue calls this on an OkHttp background thread, so only logging happens here,
                // with no UI work.
                String jsonStr = response.body().string();
                Log.e(TAG, "\u7ed3\u679c： " +jsonStr );
                UpdateAppBeen appBeen = mGson.fromJson(jsonStr, UpdateAppBeen.class);

                Log.i(TAG, "\u7ed3\u679c  AppID\uff1a " + appBeen.toString());



            }

            @Override
            public void onFailure(Call arg0, IOException response) {

                Log.e(TAG, "\u5931\u8d25\uff1a " + response.getMessage());


            }
        });

    }

    UpdateOfAppOpt appMgr ;

}
