package com.talletia.ai.speak.login.manager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.ai.speak.login.entity.UnbindResponse;
import com.talletia.speaker.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Unbinds on the account server, one after the other, the bound speakers that the cloud no longer lists
 * (initDeviceList of BaseActivity and BaseFragmentActivity); a speaker without marketopt goes as "100-10".
 */
public class UnbindAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = UnbindAsyncTask.class.getSimpleName();
    private final List<DeviceInfo> devices;

    public UnbindAsyncTask(List<DeviceInfo> devices) {
        this.devices = new ArrayList<>(devices);
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (DeviceInfo device : devices) {
            if (isCancelled()) {
                break;
            }
            String marketopt = TextUtils.isEmpty(device.getMarketopt()) ? "100-10" : device.getMarketopt();
            UnbindResponse response = LoginMgr.getInstance().unbind(device.getDeviceId(), marketopt);
            Log.i(TAG, "unbind " + device.getDeviceId() + ": " + response.getStatus() + " " + response.getCode());
        }
        return null;
    }
}
