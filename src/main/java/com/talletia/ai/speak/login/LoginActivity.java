/*
 * Welcome screen inflated from activity_splash. It fades a welcome text from transparent to opaque
 * over ANIMATION milliseconds and loads a fixed image into an ImageView with Glide. doBtnAction
 * routes clicks to the password-login or registration screen.
 */
package com.talletia.ai.speak.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.utils.StatusBarUtil;

public class LoginActivity extends BaseActivity {
    private static final String tag = LoginActivity.class.getSimpleName();

    /**
     * Fade duration in milliseconds: 2000 gives a two-second fade.
     */
    private static final int ANIMATION = 2000;
    private AnimationSet mAnimationSet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        initWidget();
    }

    private void initWidget() {
        TextView txtwelcome = (TextView) findViewById(R.id.login_welcome_txt);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(ANIMATION);
        mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(alphaAnimation);
        // Keeps the animation's final state, alpha 1.0, applied after the fade ends.
        mAnimationSet.setFillAfter(true);
        txtwelcome.startAnimation(mAnimationSet);
        ImageView img = (ImageView) findViewById(R.id.login_welcome_img);
        Glide.with(this).load(R.mipmap.voiceprint).into(img);
    }


    /**
     * Takes the clicked view and switches on its id; each matching id opens its screen on top of
     * this one without finishing it.
     */
    public void doBtnAction(View v) {
        switch (v.getId()) {
            case R.id.splash_layout_login:
                startActivity(new Intent(this,LoginPwdActivity.class));
                break;
            case R.id.splash_layout_register:
                startActivity(new Intent(this,RegisterActivity.class));
                break;
        }
    }
}
