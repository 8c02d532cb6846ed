package com.talletia.ai.speak.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.main.manager.IFlyMgr;
import com.talletia.speaker.bean.DeviceInfo;

/**
 * Started every 5 s by BaseFragmentActivity (startForegroundService from API 26, so it goes to
 * the foreground with a notification each time). Each start asks the cloud for the current
 * device's play state; IFlyMgr posts it as a MusicInfo, which keeps the content page's play bar
 * and the player screen current.
 */
public class GetMusicControlService extends Service {
    private static final String TAG = GetMusicControlService.class.getSimpleName();
    private static final String CHANNEL_ID = "music_control";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .build());
        }
        DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getIflydeviceId())) {
            IFlyMgr.getInstance().getMusicControlState(TAG, deviceInfo.getIflydeviceId());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
