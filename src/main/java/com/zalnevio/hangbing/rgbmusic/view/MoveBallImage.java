/*
 * An ImageView that can be dragged: it centers itself on the touch-move coordinates passed to
 * autoMouse.
 */
package com.zalnevio.hangbing.rgbmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MoveBallImage extends ImageView{

	public MoveBallImage(Context context) {
		super(context);

	}

	public MoveBallImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MoveBallImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setLocation(int x,int y){
		int left=x-getWidth()/2;
		int top=y-getHeight()/2;
		// setFrame moves the view without a layout pass and keeps its size, so the parent's next
		// layout can put it back.
		setFrame(left, top, left+getWidth(), top+getHeight());
	}

	public boolean autoMouse(MotionEvent event) {
		boolean rb=false;
		switch(event.getAction()){
		case MotionEvent.ACTION_MOVE:
			// The coordinates are used as positions in the parent, so the event should come from
			// the parent's touch handling for the image to follow the finger.
			setLocation((int)event.getX(),(int)event.getY());
			rb= true;
			break;
		}
		// True only for moves, so down and up events are reported as unhandled.
		return rb;
	}

}
