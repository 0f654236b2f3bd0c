/*
 * Turns home-menu selections into activity actions: codes 1 to 4 start a game whose mode is the
 * code itself, and 6 finishes the activity.
 */
package com.selnotor.View;

import com.selnotor.Helper.IHomeHandler;

class HomeHandler implements IHomeHandler
{
	private ChessActivity chessActivity=null;
    
	HomeHandler(ChessActivity chessActivity)
	{
		this.chessActivity=chessActivity;
	}

	
	/**
	 * HomeView sends 1 to 5 here; 5 falls to the default and does nothing.
	 */
	public void HandlerMsg(int msg) 
	{
		// menu items 1-4 start a game in that mode, 6 closes the activity
		switch (msg) 
		{
		case 1:
		case 2:
		case 3:
		case 4:
			// The mode passed on is msg itself, so menu item order and game mode numbers must stay
			// aligned.
			chessActivity.startGame(msg);
			break;
		case 6:
			chessActivity.finish();
			break;

		default:
			break;
		}
	}

}
