/*
 * Routes the game view's callbacks to the ChessActivity given at construction. Saved settings go
 * to that activity's dbHelper, and message codes become navigation calls on the activity.
 */
package com.selnotor.View;

import com.selnotor.Helper.IGameHandler;

/**
 * Forwards game-view callbacks to the owning activity and its DBHelper.
 */
class GameHandler implements IGameHandler
{
	/**
	 * Set once by the constructor and never changed. A null activity passed in makes every
	 * callback throw NullPointerException.
	 */
	private ChessActivity chessActivity=null;

 	GameHandler(ChessActivity chessActivity)
	{
		this.chessActivity=chessActivity;
	 }
	
	
	public void ChangeMusic(boolean open)
	{
		this.chessActivity.dbHelper.ChangeMusic(open);
	}

	/**
	 * Codes other than 5 and 6 are ignored.
	 */
	public void HandlerMsg(int msg) 
	{
		// 6: ask to exit, 5: back to the menu
		switch (msg) 
		{
			case 6:
				chessActivity.ExitGame();
				break;
			case 5:
				chessActivity.showHome();
				break;
			default:
				break;
		}
	}

	public void SaveLV(int lv)
	{
		this.chessActivity.dbHelper.setLV(lv);
	}

	public void SaveJM(String jm)
	{
		this.chessActivity.dbHelper.saveJM(jm);
	}

	public void SaveCanJu(int canJu) {
		this.chessActivity.dbHelper.SaveCanJu(canJu);
	}
}
