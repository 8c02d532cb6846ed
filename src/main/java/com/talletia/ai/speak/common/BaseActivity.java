/*
 * Base screen that gives subclasses title-bar helpers, a loading dialog, and a startup device sync
 * that ends by opening MainActivity. initDeviceList asks IFlyMgr for the IFly device list, then
 * getBindDevices asks LoginMgr for the bound list. Bound devices missing from the IFly list are
 * unbound, and the overlap is stored in MyApplication. mLstifly and mstrLastid carry state between
 * these callbacks. startTimer arms a 5 s fallback to MainActivity that clearTimer cancels. Every
 * end of the sync (success, either query failing, or the timeout) starts MainActivity and finishes
 * this screen.
 */
package com.talletia.ai.speak.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.MainActivity;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.view.CommonProgressDialog;
import com.talletia.ai.speak.common.view.nicespinner.NiceSpinner;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.login.manager.UnbindAsyncTask;
import com.talletia.ai.speak.main.interf.QueryDeviceListListener;
import com.talletia.ai.speak.main.manager.IFlyMgr;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {
    private static final String tag = BaseActivity.class.getSimpleName();

	private UnbindAsyncTask unbindAsyncTask;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private List<DeviceInfo> mLstifly = new ArrayList<DeviceInfo>();
	private CommonProgressDialog mProgressDialog;
	private String mstrLastid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Android rule is that this must come before any content view is set, so a subclass
        // has to call setContentView only after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    
        // The dialog is built once per instance; showProgress, hideProgress and setProgressContent
        // skip a null dialog, but setProgressCanceledOnTounchOutside does not.
        if (null == mProgressDialog) {
        	mProgressDialog = XUtils.getProgressDialog(this, this.getResources().getString(R.string.text_loading));
        }
    }

	public void setTitle(int id) {
		TextView tvName = (TextView) findViewById(R.id.titelbar_title);
		tvName.setText(id);
	}

	/**
	 * Only hides the divider; passing true leaves its current visibility as it is, so this cannot
	 * show it again.
	 */
	public void setDriverVisible(boolean isVisible) {
		View driver = findViewById(R.id.layout_bottom_driver);
		if (!isVisible) {
			driver.setVisibility(View.GONE);
		}
	}

	protected void setTitle(String title) {
		TextView tvName = (TextView) findViewById(R.id.titelbar_title);
		tvName.setText(title);
	}

	protected TextView getTitleView() {
		return (TextView) findViewById(R.id.titelbar_title);
	}
	
	protected void setColor(int color) {
		getTitleView().setTextColor(color);
	}

	/**
	 * A click first starts the given intent, if there is one, and then always finishes this
	 * screen, so a null intent means plain back.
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
	
    protected void setBackgroud(int color) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
		
		if (null == layout) {
			Log.e(tag, "layout is null");
		}else {
			layout.setBackgroundColor(color);
		}      
    }
    
	protected RelativeLayout getBackLayout() {
		return (RelativeLayout) findViewById(R.id.titlebar_layout_left);
	}

	protected ImageView getBackView() {
		return (ImageView) findViewById(R.id.titlebar_back);
	}

	protected NiceSpinner getBackTextView() {
		return (NiceSpinner) findViewById(R.id.titlebar_back_text);
	}

	protected ImageView getBackTwoView() {
		return (ImageView) findViewById(R.id.title_two_back);
	}

	protected RelativeLayout getBackTwoLayout() {
		return (RelativeLayout) findViewById(R.id.titlebar_layout_left_two);
	}

	protected void setLeftTitle(int id) {
		NiceSpinner leftTitle = getBackTextView();
		leftTitle.setText(id);
	}

	protected void setLeftTitle(String title) {
		NiceSpinner leftTitle = getBackTextView();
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

	protected LinearLayout getMiddleLayout() {
		return (LinearLayout) findViewById(R.id.title_layout);
	}

	protected ImageView getMiddleImgView() {
		return (ImageView) findViewById(R.id.home_more_stb);
	}

	public void showProgress() {
		if (mProgressDialog != null) {
			// Applied on every show, so it overrides an earlier
			// setProgressCanceledOnTounchOutside(true) for touches outside.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}

	public void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	public void setProgressCanceledOnTounchOutside(boolean isTouch) {
		// The two flags take opposite values: touch-outside cancelling follows isTouch, and the
		// general cancelable flag gets its inverse.
		mProgressDialog.setCancelable(!isTouch);
		mProgressDialog.setCanceledOnTouchOutside(isTouch);
	}
	
	public void setProgressContent(String content) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgressContent(content);
		}
	}
	
	/**
	 * Reads the last used device id before querying, and clears mLstifly so a repeated call does
	 * not pile up old entries.
	 */
	protected void initDeviceList() {  
		mstrLastid = XUtils.getLastDeviceid();    
		mLstifly.clear();
		IFlyMgr.getInstance().getIFlyDevices(new QueryDeviceListListener() {
			
			@Override
			public void deviceInfos(List<DeviceInfo> list) {
				Log.i(tag,"getUserDevices onSuccess:"+list.size());
				// Cancels the 5 s fallback as soon as the first answer arrives, so the timeout
				// cannot open MainActivity while the second query is still running.
				clearTimer();
				if (!list.isEmpty()) {
					mLstifly.addAll(list);

					for (int i = 0; i < mLstifly.size(); i++) {
						Log.i(tag,"ifly deviceid: "+mLstifly.get(i).getDeviceId()+ "name: " + mLstifly.get(i).getName());
					}
				}			
				getBindDevices();
			}
			
			@Override
			public void onFailed() {
				Log.i(tag,"getUserDevices onFailed");
				// Stops the 5 s fallback, so MainActivity is opened once.
				clearTimer();

				Intent intent = new Intent(BaseActivity.this, MainActivity.class);
			    startActivity(intent);
			    finish();
			}
		});			 
	}
	
	/**
	 * Second step of the sync, reached only from a successful IFly query, with mLstifly already
	 * filled.
	 */
	private void getBindDevices() {  		
		LoginMgr.getInstance().getDeviceList(new QueryDeviceListListener() {
			
			@Override
			public void deviceInfos(List<DeviceInfo> infos) {
                 Log.i(tag,"getBindDevices size: "+infos.size());

				//取交集
                 mLstifly.retainAll(infos);			

                 if (!infos.isEmpty()) {
                	 for (int i = 0; i < infos.size(); i++) {                		 
                		 Log.i(tag,"deviceid: "+infos.get(i).getDeviceId()); 
                	 }

                	 //移除交集中的设备
                	 infos.removeAll(mLstifly);

                	 Log.i(tag,"removeall size: "+infos.size());

                	 if (!infos.isEmpty()) {
                		 for (int j = 0; j < infos.size(); j++) {                		 
                    		 Log.i(tag,"remove deviceid: "+infos.get(j).getDeviceId()); 
                    	 }

                		 //解绑剩余设备
                		 processunbind(infos);
                	 }		             
                 }

                 Log.i(tag,"retain size: "+mLstifly.size());

                 //设置当前设备列表
                 setCurrentDeviceList();

				// A failure of this query also ends by opening MainActivity, from onFailed.
				Log.i(tag,"current size: "+MyApplication.getInstance().getDeviceList().size());

				// Posted to the UI thread because the dialog, toast and new Handler need it. The
				// Handler is created inside run, so it uses the main looper, and MainActivity
				// opens 100 ms after the toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						ToastUtils.showToast(R.string.toast_login_success);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(BaseActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}
						}, 100);
					}
				});
			}
			
			@Override
			public void onFailed() {
				Log.i(tag,"getBindDevices onFailed");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						Intent intent = new Intent(BaseActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
		});
	}

	/**
	 * Picks the first device as current, then the loop overrides it with the one whose id equals
	 * mstrLastid. With no break, the last match wins. With an empty list, MyApplication gets the
	 * empty list and a blank DeviceInfo as current. mstrLastid must be non-null when the list has
	 * entries.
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
				}
			}
		} else {
			MyApplication.getInstance().addDevice(mLstifly);
			DeviceInfo deviceInfo = new DeviceInfo();
			MyApplication.getInstance().setCurrentDevice(deviceInfo);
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

	private void processunbind(List<DeviceInfo> list) {
		// A new unbind starts only when no task exists or the previous one has FINISHED. While one
		// is pending or running, this list is dropped.
		if (null == unbindAsyncTask || unbindAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {			 
			cancelAysncTask();
			unbindAsyncTask = new UnbindAsyncTask(list);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From HONEYCOMB on, the task goes to the thread pool so it does not wait behind
				// other AsyncTasks on the serial executor.
				unbindAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				unbindAsyncTask.execute(new Void[0]);
			}
		}
	}
	
	/**
	 * Cancels and nulls both timer fields. Once they are null, further calls do nothing, so both
	 * the timeout task and the query callbacks can call it.
	 */
	protected void clearTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	/**
	 * One-shot 5000 ms timer whose task runs on the Timer's own thread. Each call replaces the
	 * fields without cancelling an earlier timer, so call clearTimer first when restarting.
	 */
	protected void startTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				clearTimer();
				Log.i(tag,"getUserDevices timeout");
				Intent intent = new Intent(BaseActivity.this, MainActivity.class);
			    startActivity(intent);
			    finish();
			}
		};
		mTimer.schedule(mTimerTask, 5 * 1000);
	}
	
    @Override
    protected void onResume() {
		super.onResume();
    }
    
    @Override
    protected void onPause() {             
 		super.onPause();
   }
    
}
