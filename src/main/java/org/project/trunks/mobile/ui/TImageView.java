/*
 * Image view that dims itself to half opacity while a clickable instance is pressed and returns to
 * full opacity when the touch lifts or is cancelled. The dimming is an instant alpha animation
 * that stays applied after it ends, attached as a touch listener by the two constructors that take
 * attributes.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import org.project.trunks.mobile.logger.TLogger;

public class TImageView extends ImageView {
	static TLogger logger = new TLogger(TImageView.class);
	/**
	 * Returns false in every case, so the touch is not consumed and normal click handling still
	 * runs after the dimming.
	 */
	View.OnTouchListener listener_onTouch = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			if (v.isClickable()){
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
					alpha.setDuration(0); // Make animation instant
					alpha.setFillAfter(true); // Tell it to persist after the animation ends
					v.startAnimation(alpha);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					AlphaAnimation resetAlpha = new AlphaAnimation(1.0F, 1.0F);
					resetAlpha.setDuration(0); // Make animation instant
					resetAlpha.setFillAfter(true); // Tell it to persist after the animation ends
					v.startAnimation(resetAlpha);
					break;
			}
		}
		return false;
		}
	};
		
	
		
	/**
	 * This constructor attaches no touch listener, so views created through it never dim.
	 */
	public TImageView(Context context) {
		super(context);
	}
	public TImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.setOnTouchListener(listener_onTouch);
	}

}
