/*
 * Shows a centred custom-layout toast for a set time by re-showing it every three seconds until a
 * countdown ends or hide is called. hide cancels the toast, the countdown and every pending
 * re-show.
 */
package com.ixvalix.data.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.beldavik.suoxing.client.R;

/**
 * @brief 屏幕旋转错误提示框
 */
public class ScreenOrientationErrorCustom {

	/**
	 * Shared instance, created lazily by getInstance from the first context passed in.
	 */
	private static ScreenOrientationErrorCustom instance = null;
	private Handler handler;
	private Toast toast;
	private TimeCount time;
	/**
	 * True while nothing is showing. show clears it and hide sets it, and the re-show chain stops
	 * once it is set.
	 */
	private boolean canceled = true;

	/**
	 * Run on UI Thread
	 */
	public ScreenOrientationErrorCustom(Context context, Handler handler) {
		this.handler = handler;
		View layout = LayoutInflater.from(context).inflate(
				R.layout.view_toast_screen_orientaion_error, null, false);
		if (toast == null) {
			toast = new Toast(context);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
	}

	public static ScreenOrientationErrorCustom getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenOrientationErrorCustom(context);
		}
		return instance;
	}

	public ScreenOrientationErrorCustom(Context context) {
		this(context, new Handler());
	}

	/**
	 * time is the total display length in milliseconds. The countdown starts only when nothing is
	 * showing; it ticks every second, but only its finish acts.
	 */
	public void show(int time) {
		this.time = new TimeCount(time, 1000);
		if (canceled) {
			this.time.start();
			canceled = false;
			showUntilCancel();
		}
	}

	public void hide() {
		if (toast != null) {
			toast.cancel();
		}
		if (time != null) {
			time.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		canceled = true;
	}

	/**
	 * Re-shows the toast every 3 s so it stays up past one toast's duration; hide() ends the chain.
	 */
	private void showUntilCancel() {
		if (canceled) {
			return;
		}
		toast.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showUntilCancel();
			}
		}, 3000);
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// When the countdown finishes, the toast is hidden the same way an explicit hide call
			// does it.
			hide();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

}
