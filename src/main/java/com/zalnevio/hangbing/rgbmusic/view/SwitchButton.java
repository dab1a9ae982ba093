package com.zalnevio.hangbing.rgbmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 开关按钮：点击切换，监听器收到的是点击之前的状态
 */
public class SwitchButton extends TextView implements View.OnClickListener {
	private boolean state;
	private OnChangeListener listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
		// The button starts OFF. setSwitch never calls the listener, so restoring a saved state
		// triggers nothing.
		setSwitch(false);
	}

	public void setSwitch(boolean on) {
		state = on;
		setText(on ? "ON" : "OFF");
		setTextColor(on ? 0xFFFFFFFF : 0xFF000000);
		setBackgroundColor(on ? 0xFF2E9E44 : 0xFF9E9E9E);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener gets the state before the click. A click from OFF to ON reports false.
		boolean before = state;
		setSwitch(!state);
		if (listener != null) {
			listener.onChange(this, before);
		}
	}

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}
}
