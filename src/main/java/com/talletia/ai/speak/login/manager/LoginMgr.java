package com.talletia.ai.speak.login.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.entity.AuthResult;
import com.talletia.ai.speak.login.LoginActivity;
import com.talletia.ai.speak.login.entity.BaseResponse;
import com.talletia.ai.speak.login.entity.BindResponse;
import com.talletia.ai.speak.login.entity.ForgetPwdResponse;
import com.talletia.ai.speak.login.entity.LoginInfoResponse;
import com.talletia.ai.speak.login.entity.LoginResponse;
import com.talletia.ai.speak.login.entity.LogoutResponse;
import com.talletia.ai.speak.login.entity.ModifyPwdResponse;
import com.talletia.ai.speak.login.entity.RegisterResponse;
import com.talletia.ai.speak.login.entity.SdkTokenResponse;
import com.talletia.ai.speak.login.entity.UnbindResponse;
import com.talletia.ai.speak.login.entity.VcodeResponse;
import com.talletia.ai.speak.main.interf.QueryDeviceListListener;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.bean.DeviceInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the speaker platform's account server (base address: system property "speaker-platform.example",
 * default https://speaker-platform.example). Protocol: POST {base}/api/{call} with a JSON object of strings and
 * the saved app token in "Authorization: Bearer {token}"; the answer is a JSON object {status:"ok"|"error",
 * code, message, ...fields of the response class}. Every call answers asynchronously, from the main thread
 * (SplashActivity registers with EventBus after calling): the answer is posted on EventBus as the caller's
 * response class, with the caller's tag where it passes one; a request that fails on the way answers status
 * "error", code -1. Passwords arrive hashed by the screens (XUtils.encryptPassword).
 */
public class LoginMgr {
    private static final String TAG = LoginMgr.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final LoginMgr instance = new LoginMgr();

    private final OkHttpClient client = new OkHttpClient();
    // One request after the other, in the order the screens make them.
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private interface Answer<T> {
        void on(T response);
    }

    /** The device list as the server sends it: sn and marketopt of each bound speaker. */
    private static class DeviceList extends BaseResponse {
        List<DeviceInfo> devices;
    }

    public static LoginMgr getInstance() {
        return instance;
    }

    /** Salt of the account, plus a nonce for "login" and "changepassword"; "signup" and "resetpassword" send a code. */
    public void getvcode(String tag, String phone, String type) {
        call(VcodeResponse.class, tag, null, "vcode", "phone", phone, "type", type);
    }

    /** password: sha1(sha1(pwd + salt) + nonce). */
    public void login(String phone, String password) {
        call(LoginResponse.class, null, null, "login", "phone", phone, "password", password);
    }

    public void getLoginInfo() {
        call(LoginInfoResponse.class, null, null, "logininfo");
    }

    /** The iFlyOS cloud token of the logged-in user. */
    public void querySDKtoken() {
        call(SdkTokenResponse.class, null, null, "sdktoken");
    }

    public void register(String phone, String password, String code) {
        call(RegisterResponse.class, null, null, "register", "phone", phone, "password", password, "code", code);
    }

    public void forgetpwd(String phone, String password, String code) {
        call(ForgetPwdResponse.class, null, null, "forgetpwd", "phone", phone, "password", password, "code", code);
    }

    /** oldPassword salted then hashed with the nonce, newPassword only salted. */
    public void modifypwd(String oldPassword, String newPassword) {
        call(ModifyPwdResponse.class, null, null, "modifypwd", "oldpassword", oldPassword, "newpassword", newPassword);
    }

    public void bindDevice(String sn, String marketopt) {
        call(BindResponse.class, null, null, "bind", "sn", sn, "marketopt", marketopt);
    }

    /** Whether the speaker just bound is authorised with the user code of its auth URL (AuthResult.isSuccess). */
    public void queryAuth(String userCode, String marketopt) {
        call(AuthResult.class, null, new Answer<AuthResult>() {
            @Override
            public void on(AuthResult response) {
                response.setSuccess("ok".equals(response.getStatus()));
                EventBus.getDefault().post(response);
            }
        }, "queryauth", "user_code", userCode, "marketopt", marketopt);
    }

    public void unbindDevice(String tag, String sn, String marketopt) {
        call(UnbindResponse.class, tag, null, "unbind", "sn", sn, "marketopt", marketopt);
    }

    /** The same unbind, answered to the calling (background) thread; for UnbindAsyncTask. */
    UnbindResponse unbind(String sn, String marketopt) {
        return request(XUtils.getAccessToken(), UnbindResponse.class, null, "unbind", "sn", sn, "marketopt", marketopt);
    }

    /** The speakers bound to the account (deviceId = sn). */
    public void getDeviceList(final QueryDeviceListListener listener) {
        call(DeviceList.class, null, new Answer<DeviceList>() {
            @Override
            public void on(DeviceList response) {
                if (!"ok".equals(response.getStatus()) || response.devices == null) {
                    listener.onFailed();
                    return;
                }
                for (DeviceInfo device : response.devices) {
                    device.setDeviceId(device.getSn());
                }
                listener.deviceInfos(response.devices);
            }
        }, "devices");
    }

    /**
     * Ends the session on the server. MyInfoActivity clears the local session and opens LoginActivity itself;
     * the settings page only shows progress and waits for the screen to change: where the token is still
     * saved when the answer comes, the session is cleared here and the app restarts on LoginActivity.
     */
    public void logout() {
        final String token = XUtils.getAccessToken();
        call(LogoutResponse.class, null, new Answer<LogoutResponse>() {
            @Override
            public void on(LogoutResponse response) {
                EventBus.getDefault().post(response);
                if (!TextUtils.isEmpty(token) && token.equals(XUtils.getAccessToken())) {
                    XUtils.saveAccessToken("");
                    XUtils.saveUid("");
                    MyApplication.getInstance().setCurrentDevice(null);
                    MyApplication.getInstance().getDeviceList().clear();
                    Cache.loginStatus = -1;
                    MyApplication.getInstance().startActivity(new Intent(MyApplication.getInstance(), LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    ToastUtils.showToast(R.string.text_logout_success);
                }
            }
        }, "logout");
    }

    /**
     * Sends the call on the worker thread with the token saved now; the answer is posted (or handed to answer) from
     * the main thread, so a screen that registers with EventBus later in the same onCreate still receives it.
     */
    private <T extends BaseResponse> void call(final Class<T> type, final String tag, final Answer<T> answer,
                                               final String call, final String... fields) {
        final String token = XUtils.getAccessToken();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final T response = request(token, type, tag, call, fields);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            EventBus.getDefault().post(response);
                        } else {
                            answer.on(response);
                        }
                    }
                });
            }
        });
    }

    private <T extends BaseResponse> T request(String token, Class<T> type, String tag, String call, String... fields) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.addProperty(fields[i], fields[i + 1]);
        }
        String base = System.getProperty("speaker-platform.example", "https://speaker-platform.example");
        Request.Builder builder = new Request.Builder().url(base + "/api/" + call).post(RequestBody.create(JSON, body.toString()));
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        T response;
        try (Response http = client.newCall(builder.build()).execute()) {
            response = gson.fromJson(http.body().string(), type);
            if (response == null) {
                throw new IOException("empty answer, HTTP " + http.code());
            }
        } catch (Exception e) {
            Log.e(TAG, call + " failed", e);
            JsonObject error = new JsonObject();
            error.addProperty("status", "error");
            error.addProperty("code", -1);
            error.addProperty("message", String.valueOf(e.getMessage()));
            response = gson.fromJson(error, type);
        }
        response.setTag(tag);
        return response;
    }
}
