/*
 * Base for fragment screens that ties its lifetime to three things: an EventBus registration, a
 * connectivity receiver, and a timer that keeps starting GetMusicControlService every 5 s.
 * onCreate sets these up and onDestroy undoes them. When a connected-network event arrives while
 * the first attached fragment is AddDevicesFragment, AndroidSDK is reinitialised and a new SDK
 * token is requested. A non-empty SdkTokenResponse saves the token, sets it on IFlyHome, and runs
 * the same IFly/bound device reconciliation as BaseActivity. Instead of opening a screen, it then
 * posts a SmartHomeResult tagged "netrecovery". Title-bar helpers and a double back press round it
 * out.
 */
package com.talletia.ai.speak.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.home.sdk.IFlyHome;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.view.nicespinner.NiceSpinner;
import com.talletia.ai.speak.entity.NetworkChangedEvent;
import com.talletia.ai.speak.login.entity.SdkTokenResponse;
import com.talletia.ai.speak.login.entity.SmartHomeResult;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.login.manager.UnbindAsyncTask;
import com.talletia.ai.speak.main.fragment.AddDevicesFragment;
import com.talletia.ai.speak.main.interf.QueryDeviceListListener;
import com.talletia.ai.speak.main.manager.IFlyMgr;
import com.talletia.ai.speak.main.service.GetMusicControlService;
import com.talletia.ai.speak.receiver.NetWorkReceiver;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragmentActivity extends FragmentActivity {
	private static final String TAG = BaseFragmentActivity.class.getSimpleName();


    private NetWorkReceiver netWorkReceiver;
    /**
     * Time of the last back press that showed the hint. Starting at 0 means the first press always
     * shows it.
     */
    private long mExitTime = 0;

    private UnbindAsyncTask unbindAsyncTask;
    private List<DeviceInfo> mLstifly = new ArrayList<DeviceInfo>();
	private String mstrLastid;

	private Timer mTimerservice = null;
	private TimerTask mTimerTaskservice = null;
	/**
	 * Service intent built in onCreate. The repeating timer and stopService in onDestroy both use
	 * this one instance.
	 */
	private Intent intent = null;

    public void onBackPressed() {
        // Two presses within 2000 ms send the task to the background instead of finishing.
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms
        // differs by 1500, so moveTaskToBack runs.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastUtils.showToast(R.string.toast_back_again);
            mExitTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true);
        }
    }

    private void registerNetworkReceiver() {
        netWorkReceiver = new NetWorkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, filter);
    }

	/**
	 * First run after 5 s, then every 5 s, on the Timer's thread. From Android O on,
	 * startForegroundService is used. It reads the intent field, so that field must be set before
	 * this is called.
	 */
	private void startServiceTimer() {
		mTimerservice = new Timer();
		mTimerTaskservice = new TimerTask() {

			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(intent);
				} else {
					startService(intent);
				}

			}
		};
		mTimerservice.schedule(mTimerTaskservice, 5 * 1000, 5 * 1000);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");

		super.onCreate(savedInstanceState);
	    EventBus.getDefault().register(this);
		// Assigned before startServiceTimer because the timer task reads this field.
		intent = new Intent(this, GetMusicControlService.class);
		startServiceTimer();

        registerNetworkReceiver();
    }

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView( name, context, attrs);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)   //在主线程响应事件
	public void onEventMainThread(NetworkChangedEvent result) {
		if (result.isConnected()) {
			Log.i(TAG, "network is connected");

			// Only the first attached fragment is checked. With no fragment attached, nothing is
			// done.
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			Fragment fragment = fragments.isEmpty() ? null : fragments.get(0);
			if (fragment instanceof AddDevicesFragment) {
				Log.i(TAG, "AddDevicesFragment");

				// The SDK is torn down and brought up again with the application context before
				// the token request, so the request goes through the new instance.
				AndroidSDK.uninitialize();
				AndroidSDK.initialize(MyApplication.getInstance());

				LoginMgr.getInstance().querySDKtoken();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)   //在主线程响应事件
	public void onEventMainThread(SdkTokenResponse result) {
		final String token = result.getAccess_token();
		// A null or empty token is ignored. Otherwise the token is stored and given to IFlyHome
		// before initDeviceList, so the device queries run with it.
		if (!TextUtils.isEmpty(token)) {
			Log.i(TAG, "set sdk token");
			XUtils.saveIFlyAccessToken(token);
			IFlyHome.INSTANCE.setCustomToken(token);

			initDeviceList();
		}
	}
    
    @Override
    protected void onPause() {
		Log.i(TAG, "onPause");

		super.onPause();
    }
    
    @Override
    protected void onDestroy() {
		Log.i(TAG, "onDestroy");

    	super.onDestroy();
		// 停止定时启动服务，避免销毁后服务被重新拉起
		if (mTimerservice != null) {
			mTimerservice.cancel();
			mTimerservice = null;
		}
    	stopService(intent);
        // Unregistering here pairs with the receiver and EventBus registrations made in onCreate.
        unregisterReceiver(netWorkReceiver);
		EventBus.getDefault().unregister(this);
    }

	/**
	 * Unlike BaseActivity there is no timeout or navigation, and a failed IFly query is only
	 * logged, which ends the sync.
	 */
	protected void initDeviceList() {
		mstrLastid = XUtils.getLastDeviceid();
		mLstifly.clear();
		IFlyMgr.getInstance().getIFlyDevices(new QueryDeviceListListener() {

			@Override
			public void deviceInfos(List<DeviceInfo> list) {
				Log.i(TAG,"getUserDevices onSuccess:" + list.size());

				if (!list.isEmpty()) {
					mLstifly.addAll(list);

					for (int i = 0; i < mLstifly.size(); i++) {
						Log.i(TAG, "ifly deviceid: " + mLstifly.get(i).getDeviceId() + "name: " + mLstifly.get(i).getName());
					}
				}
				getBindDevices();
			}

			@Override
			public void onFailed() {
				Log.i(TAG, "getUserDevices onFailed");
			}
		});
	}

	/**
	 * Same reconciliation as BaseActivity: mLstifly keeps the devices that are also bound, and
	 * bound devices absent from IFly are passed to processunbind. A failed query does nothing, so
	 * no event is posted.
	 */
	private void getBindDevices() {
		LoginMgr.getInstance().getDeviceList(new QueryDeviceListListener() {

			@Override
			public void deviceInfos(List<DeviceInfo> infos) {
				Log.i(TAG, "getBindDevices size: " + infos.size());

				//取交集
				mLstifly.retainAll(infos);

				if (!infos.isEmpty()) {
					for (int i = 0; i < infos.size(); i++) {
						Log.i(TAG, "deviceid: " + infos.get(i).getDeviceId());
					}

					//移除交集中的设备
					infos.removeAll(mLstifly);

					Log.i(TAG, "removeall size: " + infos.size());

					if (!infos.isEmpty()) {
						for (int j = 0; j < infos.size(); j++) {
							Log.i(TAG, "remove deviceid: " + infos.get(j).getDeviceId());
						}

						//解绑剩余设备
						processunbind(infos);
					}
				}

				Log.i(TAG, "retain size: " + mLstifly.size());

				//设置当前设备列表
				setCurrentDeviceList();

				Log.i(TAG, "current size: " + MyApplication.getInstance().getDeviceList().size());

				// Posted only after MyApplication has the new list, so subscribers reading it see
				// the result of this sync.
				SmartHomeResult smartHomeResult = new SmartHomeResult();
				smartHomeResult.setTag("netrecovery");
				EventBus.getDefault().post(smartHomeResult);
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * Unlike BaseActivity, an empty list leaves MyApplication untouched, and the break makes the
	 * first device with the last used id win.
	 */
	private void setCurrentDeviceList() {
		//默认选取第一个设备
		if (!mLstifly.isEmpty()) {
			MyApplication.getInstance().addDevice(mLstifly);
			MyApplication.getInstance().setCurrentDevice(mLstifly.get(0));

			for (int i = 0; i < mLstifly.size(); i++) {
				DeviceInfo deviceInfo = mLstifly.get(i);
				if (mstrLastid.equals(deviceInfo.getDeviceId())) {
					MyApplication.getInstance().setCurrentDevice(deviceInfo);
					break;
				}
			}
		}
	}

	private void processunbind(List<DeviceInfo> list) {
		// A new unbind starts only when none exists or the previous task has FINISHED; otherwise
		// this list is dropped.
		if (null == unbindAsyncTask || unbindAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			cancelAysncTask();
			unbindAsyncTask = new UnbindAsyncTask(list);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				unbindAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				unbindAsyncTask.execute(new Void[0]);
			}
		}
	}

	private void cancelAysncTask() {
		if (null != unbindAsyncTask) {
			if (!unbindAsyncTask.isCancelled()) {
				unbindAsyncTask.cancel(true);
			}
			unbindAsyncTask = null;
		}
	}

    public void setTitle(int id) {
        TextView tvName = (TextView) findViewById(R.id.titelbar_title);
        tvName.setText(id);
    }

    protected void setTitle(String title) {
        TextView tvName = (TextView) findViewById(R.id.titelbar_title);
        tvName.setText(title);
    }

    protected TextView getTitleView() {
        return (TextView) findViewById(R.id.titelbar_title);
    }

    /**
     * A click starts the given intent if it is non-null, then always finishes this screen.
     */
    protected void initBackButton(boolean visible,final Intent intent) {
        RelativeLayout layoutBack = (RelativeLayout) findViewById(R.id.titlebar_layout_left);
        layoutBack.setVisibility(visible ? View.VISIBLE : View.GONE);
        layoutBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != intent) {
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    protected RelativeLayout getBackLayout() {
        return (RelativeLayout) findViewById(R.id.titlebar_layout_left);
    }

    public ImageView getBackView() {
        return (ImageView) findViewById(R.id.titlebar_back);
    }

    public NiceSpinner getBackTextView() {
        return (NiceSpinner) findViewById(R.id.titlebar_back_text);
    }

    protected void setLeftTitle(int id) {
        TextView leftTitle = (TextView) findViewById(R.id.titlebar_back_text);
        leftTitle.setText(id);
    }

    protected void setLeftTitle(String title) {
        TextView leftTitle = (TextView) findViewById(R.id.titlebar_back_text);
        leftTitle.setText(title);
    }

    protected ImageView getRightView() {
        return (ImageView) findViewById(R.id.titlebar_right_image);
    }

    protected TextView getRightTextView() {
        return (TextView) findViewById(R.id.titlebar_right_text);
    }

    protected void setRightTitle(int id) {
        TextView rightName = getRightTextView();
        rightName.setText(id);
    }

    protected void setRightTitle(String title) {
        TextView rightName = getRightTextView();
        rightName.setText(title);
    }

    protected RelativeLayout getRightLayout() {
        return (RelativeLayout) findViewById(R.id.titlebar_layout_right);
    }
    
}
