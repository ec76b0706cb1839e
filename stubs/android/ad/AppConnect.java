/*
 * Stand-in for the ad and update SDK's AppConnect. There is no ad or update server here: no ads
 * are shown, and an update check answers a failed check (status 2) unless a test's own call to
 * setUpdateStatus chose another status.
 */
package android.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppConnect {

	private static AppConnect instance;

	private int updateStatus = 2;

	public interface IUpdateListener {
		void onUpdateReturned(int updateStatus);
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public boolean isShowAd() {
		return false;
	}

	public boolean isShowTips() {
		return false;
	}

	public boolean isScrAdEnable() {
		return false;
	}

	public void showAppOffers(Context context) {
	}

	public void dismissScrDlg() {
	}

	public void getNewExitScrAd(Context context, Object ad, OnExitClickListener listener) {
	}

	public void showUpdateDialog(Context context) {
	}

	/**
	 * Answers the listener on the main thread, as the SDK does after its check.
	 */
	public void update(Context context, final IUpdateListener listener) {
		final int status = updateStatus;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(status);
			}
		});
	}

	/** For tests only: the status that the next update checks answer. */
	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}
}
