/*
 * Draws the home menu from two bitmaps and turns taps into menu messages. The menu sheet holds
 * five items, each itemHeight tall, in its left column, with their highlighted versions in a
 * column to the right. All sizes are fixed numbers scaled by Config's zoom when the view is built.
 * A press inside an item records its index and redraws with the highlight, and the release sends
 * index+1 to the handler if one is set.
 */
package com.selnotor.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selnotor.Helper.Config;
import com.selnotor.Helper.IHomeHandler;

import unnamed.ImageLoader;

public class HomeView extends View
{
	private IHomeHandler homeHandler=null;
	private int selectedIndex=-1;

	/**
	 * These are computed at construction, so the zoom must already be set. With zoom 3.0 the menu
	 * starts at x 90 and y 270, is 300 wide, and each item is 99 tall.
	 */
	private int menuLeft=(int) (30 * Config.GetZoom());
	private int menuTop=(int) (90 * Config.GetZoom());
	private int menuWidth=(int) (100 * Config.GetZoom());
	private int itemHeight=(int) (33 * Config.GetZoom());

	

	public void SetHomeHandler(IHomeHandler homeHandler)
	{
		this.homeHandler = homeHandler;
		// Setting any handler, or null, clears the highlight.
		selectedIndex=-1;
	}
	
	public HomeView(Context context) 
	{
		super(context);		
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{	
		Bitmap background=ImageLoader.load("index.jpg");
		Bitmap menu=ImageLoader.load("menulist.png");
		
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(background, 0,0, null);
		
		Rect src=new Rect();
		src.top=0;
		src.left=0;
		src.bottom=itemHeight*5;
		src.right=menuWidth;
		Rect dest=new Rect();
		dest.top=menuTop;
		dest.left=menuLeft;
		dest.bottom=src.bottom+menuTop;
		dest.right=src.right+menuLeft;
		canvas.drawBitmap(menu, src, dest,null);
		
		// the highlighted item comes from the right half of the menu sheet
		if (selectedIndex>=0)
		{
			Log.d("AAA","draw");
			// The +1 skips one pixel between the plain and highlighted columns of the sheet.
			src.left=menuWidth+1;
			src.top=selectedIndex*itemHeight;
			src.right=src.left+menuWidth;
			src.bottom=src.top+itemHeight;
			dest.top=selectedIndex*itemHeight+menuTop;
			dest.bottom=dest.top+itemHeight;
			canvas.drawBitmap(menu, src, dest, null);
		}
		super.onDraw(canvas);
	}
	
	public boolean onTouchEvent(MotionEvent event)
    {
		int x,y;
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			x=(int)event.getX();
			y=(int)event.getY();
			if (x>=menuLeft&&x<=(menuLeft+this.menuWidth))
			{
				for (int i=0;i<5;i++)
				{
					// Example at zoom 3.0: a press at y 400 selects item 1, because 369 <= 400 <
					// 468.
					if (y>=(menuTop+(this.itemHeight*(i)))&&y<(menuTop+(this.itemHeight*(i+1))))
					{
						this.selectedIndex=i;
						Log.d("AAA","select"+i);
						postInvalidate();
						// Returning true on a hit claims the gesture, so its ACTION_UP is
						// delivered here.
						return true;
					}
				}
			}
			// A press outside the items clears the selection, so nothing is sent on release.
			this.selectedIndex=-1;
			break;
		case MotionEvent.ACTION_UP:
			if (this.selectedIndex>=0&& homeHandler!=null) 
			{
				// Message values run from 1 to 5.
				homeHandler.HandlerMsg(this.selectedIndex+1);
			}
			break;
		default:
			break;
		}	
         return super.onTouchEvent(event);
    }
	public int myKeyDown(int keyCode) 
    {
    	switch (keyCode)
    	{
		case KeyEvent.KEYCODE_BACK:
			// 2 tells ChessActivity to ask about exiting; 0 for any other key leaves it to default
			// handling.
			return 2;
		default:
			break;
		}
    	return 0;
    }
}
