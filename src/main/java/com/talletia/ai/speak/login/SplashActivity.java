/*
 * Drives the launch screen: it checks runtime permissions, plays a fade-in on the splash text, and
 * then decides where the app goes next. On versions before M it goes straight to toLogin;
 * otherwise it requests any missing permissions and calls toLogin from the result callback,
 * whatever the user chose. toLogin opens LoginActivity when no access token is stored or when the
 * saved first time is at least 30 days old; otherwise it asks LoginMgr for the SDK token. The
 * SdkTokenResponse subscriber stores any non-empty token, passes it to IFlyHome and calls
 * initDeviceList.
 */
package com.talletia.ai.speak.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.home.sdk.IFlyHome;
import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.login.entity.SdkTokenResponse;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity {
    /**
     * Duration of the splash text fade in milliseconds, so 3000 gives a three-second fade.
     */
    private static final int ANIMATION = 3000;//动画
    private static final String tag = SplashActivity.class.getSimpleName();
    /**
     * Read from XUtils in onCreate and used here only for logging.
     */
    private String mstrLastid;

    protected Cache mCache;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;

    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE };
    /**
     * Cleared at the start of each permission check, then filled with only the permissions not yet
     * granted.
     */
    private List<String> mPermissionList =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**检查运行时权限*/
        checkPermission();
        mCache = MyApplication.getInstance().getCache();
        setContentView(R.layout.activity_start);
        initWidget();
        mstrLastid = XUtils.getLastDeviceid();
        Log.i(tag,"lastid: "+mstrLastid);
        EventBus.getDefault().register(this);
    }

    private void initWidget() {
        ImageView imgSplash = (ImageView) findViewById(R.id.splash_img);
        Glide.with(this).load(R.mipmap.startup).into(imgSplash);
        TextView tvSplash = (TextView) findViewById(R.id.splash_txt);
        //透明度从0-1.0表示完全透明，1表示完全不透明。
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);//第一个表示动画开始前的透明度，第2个参数表示动  画结束后的透明度。
        alphaAnimation.setDuration(ANIMATION);//动画持续时间，以毫秒为单位。
        // Passing false lets each child animation keep its own interpolator; fill-after holds the
        // text at full opacity once the fade ends.
        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(alphaAnimation);
        mAnimationSet.setFillAfter(true);
        tvSplash.startAnimation(mAnimationSet);

        // The listener is attached after the animation starts and only logs its end; navigation
        // does not wait for the fade.
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.i(tag,"onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void toLogin(){
        String token = XUtils.getAccessToken();
        long firsttime = XUtils.getFirstTime();
        if (TextUtils.isEmpty(token)){
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }else{
            long curernttime = System.currentTimeMillis();
            long delat = curernttime - firsttime;
            // The elapsed milliseconds are turned into seconds and compared with 30 days, which is
            // 2,592,000 seconds; for example, a first time 31 days ago gives 2,678,400 and sends
            // the user to login.
            if (delat / 1000 >= 30 * 24 * 60 * 60) {
                // 1个月到期，直接到登录界面
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                // 获取第三方平台token
                startTimer();
                // Any SdkTokenResponse posted on the bus is handled by the subscriber below.
                LoginMgr.getInstance().querySDKtoken();
            }
        }
    }


    /**
     * check permission
     */
    private void checkPermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            //6.0以下
            toLogin();
        }else {
            Log.i(tag,"checkPermission");
            mPermissionList.clear();
            for (int i = 0;i<permissions.length;i++){
                // Only permissions that are not granted are collected, so an empty list means
                // everything is already granted.
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            Log.i(tag,"checkPermission end: "+mPermissionList.size());
            if (mPermissionList.isEmpty()){//未授予的权限为空，表示都授予了
                Log.i(tag,"checkPermission:已经授权");
                toLogin();
            }else{
                //请求权限方法
                String[] permissionsresult = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                ActivityCompat.requestPermissions(this, permissionsresult, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /**
         * 判断是否应该再次询问,返回true说明没有勾选我不再询问，返回false authorized
         * 权限：不再提示询问,则返回false， 下次点击后不会弹出询问框，如果想弹出，需要去设置打开
         */
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_CALL_CAMERA:
                // Here permissions is the callback parameter, which hides the field, so each index
                // lines up with grantResults.
                for (int i = 0;i<grantResults.length;i++){
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//未授予该权限
                        // For each denied permission, a warning toast appears only if the system
                        // would still show the rationale, which is when the user has not chosen
                        // never to ask again.
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (showRequestPermission) {
                            ToastUtils.showToast(R.string.toast_permissions_warning);
                        }
                    }
                }
                // Navigation goes ahead even when permissions are denied.
                toLogin();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SdkTokenResponse result){
        String token = result.getAccess_token();
        // An empty or null token is ignored, which leaves the user on the splash screen.
        if(!TextUtils.isEmpty(token)) {
            Log.i(tag, "set sdk token");
            XUtils.saveIFlyAccessToken(token);
            IFlyHome.INSTANCE.setCustomToken(token);
            initDeviceList();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(tag,"onDestroy");
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }


}
