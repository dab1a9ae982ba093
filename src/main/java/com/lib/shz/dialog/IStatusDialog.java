/*
 * A self-closing status dialog that shows a message in an OK or ERROR layout and then dismisses
 * itself after a fixed delay. The constructors record the message, the style and an optional
 * dismiss listener. onCreate picks the layout by style, turns off background dimming, blocks
 * cancelling and posts a delayed dismiss: 1600 ms for ERROR and 1000 ms otherwise. The message is
 * written into txt_tips when the dialog is shown.
 */
package com.lib.shz.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrivel.lib.dialog.R;

/**
 * 操作状态对话框
 * 
 *
 */
public class IStatusDialog extends ProgressDialog {
	private String msg = null;
	/**
	 * Decides both the layout and how long the dialog stays up; it defaults to OK.
	 */
	private DialogStyle style= DialogStyle.OK;
	/**
	 * onCreate overwrites this from style before using it, so the initial value never sets the
	 * timing.
	 */
	private long showTime=1000;

	public IStatusDialog(Activity context, String msg) {
		super(context);
		this.msg = msg;
	}

	public IStatusDialog(Activity context, int strMsgID) {
		this(context, context.getResources().getString(strMsgID));
	}

	public IStatusDialog(Activity context, String msg,DialogStyle style) {
		this(context,msg);
		this.style=style;
	}

	public IStatusDialog(Activity context, int strMsgID,DialogStyle style) {
		this(context, context.getResources().getString(strMsgID),style);
	}

	public IStatusDialog(Activity context, String msg,DialogStyle style,OnDismissListener listener) {
		this(context,msg,style);
		this.setOnDismissListener(listener);
	}

	public IStatusDialog(Activity context, int strMsgID,DialogStyle style,OnDismissListener listener) {
		this(context, context.getResources().getString(strMsgID),style,listener);
	}

	public enum DialogStyle {
	    ERROR,OK
	 }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ERROR and OK each have their own layout, and both must hold txt_tips for the message to
		// appear.
		if (style ==DialogStyle.ERROR){
			setContentView(R.layout.dialog_error);
		}else if (style ==DialogStyle.OK){
			setContentView(R.layout.dialog_ok);
		}

		setScreenBrightness();
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				TextView tipsTxt = (TextView) findViewById(R.id.txt_tips);
				if (tipsTxt != null)
					tipsTxt.setText(msg);
			}

		});
		// Back and outside touches cannot close it; it ends through the timed dismiss or an
		// explicit dismiss call.
		setCancelable(false);
		// Errors stay on screen 600 ms longer, 1600 ms against 1000 ms.
		if (style ==DialogStyle.ERROR){
			showTime=1600;
		}else{
			showTime=1000;
		}
		// The Handler binds to the looper of the thread running onCreate, so dismiss runs on that
		// thread; the timer starts at creation, not at show.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, showTime);
	}

	private void setScreenBrightness() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A dim of zero keeps the content behind visible; the window brightness is untouched.
		lp.dimAmount = 0f;
		window.setAttributes(lp);
	}
}
