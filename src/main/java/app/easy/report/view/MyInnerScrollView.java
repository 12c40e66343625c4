/*
 * A scroll view that stops handling touch moves at its scroll limits. At those limits it returns
 * false instead of scrolling, so the move is not consumed here. Drag direction is measured from
 * the ACTION_DOWN position held in mLastY, not from the previous move.
 */
package app.easy.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyInnerScrollView extends ScrollView {
	private int mLastY = 0;

	public MyInnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean handle = false;
		final int curY =(int)motionEvent.getY();
		
		final View childView = getChildAt(0);  
		
		switch(motionEvent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mLastY = curY;
			break;
		case MotionEvent.ACTION_MOVE:
			 final int scrollY = getScrollY();  
	         final int scrollViewMeasuredHeight = getHeight();  
	         final int childViewMeasuredHeight = childView != null ? childView.getMeasuredHeight() : 0;  
	        Log.i("mLastY",mLastY+ " "+ curY +"    "+childViewMeasuredHeight+"  "+scrollY+"  "+scrollViewMeasuredHeight);
	         // This branch covers the finger moving up while the content is already at the bottom.
	         // For example, a 1000-pixel child in a 400-pixel view at scrollY 600 gives 1000 <=
	         // 1000.
	         if(mLastY - curY  > 0 && childView != null && childViewMeasuredHeight <= scrollY +  scrollViewMeasuredHeight){
	        	 Log.i("YYYYYYYYYYY",mLastY+ " "+ curY +"    "+childViewMeasuredHeight+"  "+scrollY+"  "+scrollViewMeasuredHeight);
	        	 
		         return false;  
	        
	       //"curY-mLastY>0" 判断向下拉，在顶部时这里禁止它
	         }else if(curY - mLastY > 0 && scrollY ==0 ){
	        	 Log.i("YYYYYYYYYYY","AA");
	        	 return false;
	         }
	         break;  
		}
		
		// ACTION_DOWN, moves away from the limits and all other actions get normal ScrollView
		// handling.
		handle = super.onTouchEvent(motionEvent);
		return handle;
	}

}
