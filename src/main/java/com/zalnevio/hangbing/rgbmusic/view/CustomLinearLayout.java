/*
 * A LinearLayout that shows a palette encoded as a hex string, adding one equally weighted child
 * view per color. setColorShow checks the string's length and reads a scrim flag from its last
 * character. It then clears the old children and decodes each six-digit group into a color, and
 * addColor adds a view with a solid or gradient fill. The last string under the length cap is kept
 * for getColorString.
 */
package com.zalnevio.hangbing.rgbmusic.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnevio.hangbing.rgbmusic.utils.ScrimUtil;

public class CustomLinearLayout extends LinearLayout{
	private Context context;
	private TextView title;
    /**
     * Set by the flag in setColorShow: true gives each swatch a fading gradient, false a solid
     * fill.
     */
    private boolean isScrim=false;
    private String hexStringColor;
	public CustomLinearLayout(Context context) {
		super(context);
		this.context=context;
		init();
	}

	 public CustomLinearLayout(Context context, AttributeSet attr) {
	        super(context, attr);
	        this.context=context;
	        init();
	 }

	 public CustomLinearLayout(Context context, AttributeSet attr,int defStyle) {
        super(context, attr, defStyle);
        this.context=context;
        init();
     }

    private void init() {

	}
	
	
	private void addColor(int rgb) {
	   Log.i("addColor", "addColor");
	   View v=new View(this.context);
	   if(isScrim)
       v.setBackground(ScrimUtil.makeCubicGradientScrimDrawable(rgb,-1,Gravity.LEFT));
       else
       v.setBackgroundColor(rgb);	   
	   // Zero width with weight 1 splits the width equally among all swatches.
	   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0 ,
               LayoutParams.MATCH_PARENT);
       params.weight = 1;      
       this.addView(v,params);
	   
	}
	
	public void setColorShow(String hexString){
		// Strings over 85 characters are ignored entirely and the stored string is not updated;
		// non-hex characters make parseInt throw.
		if(hexString.length()>85) return;
		// Stored before the format check, so a string of the wrong length is still returned by
		// getColorString while the views stay unchanged.
		hexStringColor=hexString;
		// six hex digits per color, followed by a two-character suffix whose last digit is the scrim flag
		if(hexString.length()%6!=2) return;
		// Only the final character counts: 1 means solid and any other hex digit means gradient;
		// for example, "FF00000000FF01" has 14 characters, 14 % 6 = 2, and gives solid red and
		// blue swatches.
		int flag=Integer.parseInt(hexString.substring(hexString.length()-1,hexString.length()), 16);
	    if(flag==1){
	       isScrim=false;
	    }else{
	       isScrim=true;
	    }
		this.removeAllViews();
		// Integer division drops the two-character suffix, so there is one pass per color; 14 / 6
		// = 2.
		for (int i=1;i<=hexString.length()/6;i++){		   
		   // s is a 1-based offset and the substrings use s-1, so i=2 reads characters 6 to 11.
		   int s=(i-1)*6+1;
		   int r=Integer.parseInt(hexString.substring(s-1,s+1), 16);
		   int g=Integer.parseInt(hexString.substring(s+1,s+3), 16);
		   int b=Integer.parseInt(hexString.substring(s+3,s+5), 16);
		   Log.i("addColor", "rgb"+r+","+g+","+b);
		   addColor(Color.rgb(r, g, b));
		}
		
	}
	
    public String getColorString() {
      return hexStringColor;
    }
    

}
