/*
 * Base screen for Bluetooth pages. It takes the shared LiteBluetooth on create, registers with
 * ActivityUtil, and becomes the Bluetooth state listener on each resume. It tracks one progress
 * dialog and one status dialog, closing the old one before showing another. Delayed writes are
 * spaced out using the time of the last send.
 */
package com.litesuits.bluetooth.utils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.lib.shz.dialog.IProgressDialog;
import com.lib.shz.dialog.IStatusDialog;
import com.litesuits.bluetooth.LiteBluetooth;

public abstract class BaseBluetoothActivity extends FragmentActivity implements LiteBluetooth.BLEStateListener {
	private static final String TAG = BaseBluetoothActivity.class.getSimpleName();
	protected LiteBluetooth liteBluetooth;

	private boolean bNoTitle = false;
	private IStatusDialog mStatusDialog;
	private IProgressDialog mProgressDialog;

    private long sendTime;

	protected abstract void initViews();

	protected abstract void initListeners();

	protected abstract void initValues();

	protected void initTitles() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here and used by onResume and writeByteDelay, so subclasses must call super.onCreate
		// before relying on it.
		liteBluetooth = LiteBluetooth.getInstance(this);
		ActivityUtil.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume so state callbacks go to whichever screen resumed last.
		liteBluetooth.setBLEStateListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityUtil.removeActivity(this);
		// A status dialog still waiting for its timed dismiss goes with its screen.
		dismissStatusDialog();
	}

	public void setNoTitle() {
		bNoTitle = true;
	}

	public void showProgressDialog(String msg, boolean cancelable) {
		// Closes the earlier dialog before its field is overwritten, which would otherwise leave
		// it showing with no reference to dismiss it.
		dismissProgressDialog();
		mProgressDialog = new IProgressDialog(this, msg, cancelable);
		mProgressDialog.show();
	}

	public void showProgressDialog(String msg, boolean cancelable, Handler handler) {
		dismissProgressDialog();
		final IProgressDialog dialog = new IProgressDialog(this, msg, cancelable);
		mProgressDialog = dialog;
		mProgressDialog.show();
		// Dismisses the dialog shown here after 500 ms, not a newer one shown in between.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 500);
	}

	public void showProgressDialog(int msgId) {
		showProgressDialog(getResources().getString(msgId), true);
	}

	public void showProgressDialog(int msgId, boolean cancelable) {
		showProgressDialog(getResources().getString(msgId), cancelable);
	}

	public void dismissProgressDialog() {
		// Does nothing when no dialog has been shown yet or it has already closed.
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void showStatusDialog(String msg, IStatusDialog.DialogStyle style, DialogInterface.OnDismissListener listener) {
		dismissStatusDialog();
		mStatusDialog = new IStatusDialog(this, msg, style, listener);
		mStatusDialog.show();
	}

	public void showStatusDialog(int msgId, boolean isOK) {
		showStatusDialog(getResources().getString(msgId), isOK ? IStatusDialog.DialogStyle.OK : IStatusDialog.DialogStyle.ERROR, null);
	}

	public void dismissStatusDialog() {
		if ((mStatusDialog != null) && mStatusDialog.isShowing()) {
			mStatusDialog.dismiss();
		}
	}


    //延迟发送
    protected void writeByteDelay(final byte[] data) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Runnable runs 200 ms after posting, on the Handler's thread, and sleeps in
                // 100 ms steps while 50 ms or less has passed since the last send. For example,
                // last send at 1000 and run at 1030 gives a gap of 30, so it sleeps to 1130, where
                // the gap of 130 allows the write.
                while (System.currentTimeMillis() - sendTime <= 50) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                liteBluetooth.write(data);
                // Stamped after the write so the next delayed write measures its gap from this
                // send.
                sendTime = System.currentTimeMillis();
            }
        }, 200);
    }

}
