/*
 * A ProgressDialog that swaps the stock progress view for a custom layout showing one text
 * message, with an optional cancelable flag and dismiss listener. The constructors only store the
 * message and flag in fields. onCreate then inflates the layout, turns off background dimming and
 * applies the flag, so both must be set before the dialog is first shown. The message is written
 * into the tips TextView each time the dialog is shown, by a show listener that onCreate
 * registers.
 */
package com.lib.shz.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrivel.lib.dialog.R;

/**
 * 进度条对话框
 * 
 */
public class IProgressDialog extends ProgressDialog {
	/**
	 * Text put into txt_tips on show; it stays null when only the single-argument constructor is
	 * used.
	 */
	private String msg = null;
	/**
	 * Read only in onCreate, so changing it later has no effect; it defaults to true.
	 */
	private boolean isCancelable = true;

	public IProgressDialog(Activity context) {
		super(context);

	}

	public IProgressDialog(Activity context, String msg) {
		this(context);
		this.msg = msg;
	}

	public IProgressDialog(Activity context, int strMsgID) {

		// The resource is resolved at construction, so the dialog keeps the text, not the id.
		this(context, context.getResources().getString(strMsgID));

	}
	public IProgressDialog(Activity context, int strMsgID,boolean isCancelable) {

		this(context, context.getResources().getString(strMsgID));
		this.isCancelable=isCancelable;

	}
	public IProgressDialog(Activity context, String msg,boolean isCancelable) {

		this(context,msg);
		this.isCancelable=isCancelable;

	}
	public IProgressDialog(Activity context, String msg,OnDismissListener listener) {

		this(context,msg);
		this.setOnDismissListener(listener);

	}
	public IProgressDialog(Activity context, int strMsgID,OnDismissListener listener) {
		this(context, context.getResources().getString(strMsgID),listener);
	}
	public IProgressDialog(Activity context, int strMsgID,boolean isCancelable,OnDismissListener listener) {
		this(context, context.getResources().getString(strMsgID),listener);
		this.isCancelable=isCancelable;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Replaces the stock progress layout; dialog_progress must contain txt_tips for the
		// message to appear.
		setContentView(R.layout.dialog_progress);
		setScreenBrightness();
		// A layout without txt_tips leaves the message unseen instead of throwing, because of the
		// null check.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				TextView tipsTxt = (TextView) findViewById(R.id.txt_tips);
				if (tipsTxt != null)
					tipsTxt.setText(msg);
			}
		});
		setCancelable(isCancelable);
	}

	private void setScreenBrightness() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A dim amount of 0 leaves the content behind the dialog undimmed; the screen brightness
		// itself is not changed.
		lp.dimAmount = 0f;
		window.setAttributes(lp);
	}
}
