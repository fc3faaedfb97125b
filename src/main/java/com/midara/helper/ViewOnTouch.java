package com.midara.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

/**
 * Layout that switches its ViewFlipper on a horizontal swipe.
 */
public class ViewOnTouch extends LinearLayout{
	
	private float oldTouchValue;
	private Context context; 
	private ViewFlipper vf;

	public ViewOnTouch(Context context) 
	{
		super(context);
		this.context = context;
	} 

	/**
	 * Swipes change screens only when the ViewFlipper is supplied through this constructor.
	 */
	public ViewOnTouch(Context context, ViewFlipper vf) 
	{
		super(context);
		this.context = context;
		this.vf = vf;
	} 

	@Override
	public boolean onTouchEvent(MotionEvent touchevent) 
	{
		switch (touchevent.getAction()) 
		{
		// when user first touches the screen we get the x coordinate
		case MotionEvent.ACTION_DOWN: 
		{
			// The X position at touch-down is kept until the matching up event to measure the
			// swipe.
			oldTouchValue = touchevent.getX();
			Toast.makeText(context,"old:"+oldTouchValue, Toast.LENGTH_SHORT).show();
			break;
		}
		case MotionEvent.ACTION_UP: 
		{
			Toast.makeText(context,"action:"+oldTouchValue, Toast.LENGTH_SHORT).show();
			float currentX = touchevent.getX();
			// Movements under 10 pixels count as a tap and change nothing, as does any swipe
			// without a ViewFlipper.
			if(vf == null || Math.abs(oldTouchValue-currentX)<10f){
				Toast.makeText(context,"false:"+oldTouchValue, Toast.LENGTH_SHORT).show();
				break;
			}
			//next screen
			if (oldTouchValue < currentX)
			{								
				vf.setInAnimation(AnimationHelper.inFromLeftAnimation());
				vf.setOutAnimation(AnimationHelper.outToRightAnimation());
				vf.showNext();

				Toast.makeText(context,"next:"+oldTouchValue, Toast.LENGTH_SHORT).show();
			}
			//previous screen
			if (oldTouchValue > currentX)
			{
				vf.setInAnimation(AnimationHelper.inFromRightAnimation());
				vf.setOutAnimation(AnimationHelper.outToLeftAnimation());
				vf.showPrevious();
				Toast.makeText(context,"prev:"+oldTouchValue, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
		// The touch is taken, so the move and up events that follow come here too.
		return true;
	}

}
