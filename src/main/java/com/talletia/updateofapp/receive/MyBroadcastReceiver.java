/*
 * On each broadcast it checks connectivity through the system ConnectivityManager. If the network
 * is up, downloads resume through the DownloadMgr singleton. Otherwise, when the intent carries a
 * "notification" extra, its progress bar is reset to 0 of 100 and the network-error text is shown.
 * The notification is then posted again through the shared UpdateOfAppOpt.notificationManager.
 */
package com.talletia.updateofapp.receive;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talletia.iptvclient.android.androidsdk.common.ClientNetworkInfo;
import com.talletia.updateofapp.DownloadMgr;
import com.talletia.updateofapp.R;
import com.talletia.updateofapp.UpdateOfAppOpt;

public class MyBroadcastReceiver extends BroadcastReceiver {

	private DownloadMgr mDownloadMgr;

	public MyBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isNet = ClientNetworkInfo.isNetworkAvailable(connectivityManager);
		if (isNet) {
			mDownloadMgr = DownloadMgr.getInstance();
			mDownloadMgr.startDownLoad();
		}else{
			Notification notification = intent.getParcelableExtra("notification");
			// An intent without an "id" extra reuses notification id 0.
			int notificationId = intent.getIntExtra("id", 0);
			if (notification != null) {
				notification.contentView.setProgressBar(R.id.progressBar1, 100, 0, false);
				notification.contentView.setTextViewText(R.id.progress_percentage, 
						context.getString(R.string.error_networkanormal));
				UpdateOfAppOpt.notificationManager.notify(notificationId, notification);
			}
		}
	}
}
