/*
 * Base activity that switches between a home menu view and a game view inflated from ids the
 * subclass supplies. onCreate sets up Config, loads saved settings through DBHelper and shows the
 * menu. startGame and showHome swap the content, attach the matching handler and detach the other,
 * and inGame records which view is active. Key presses go to the active view, and its return code
 * selects exit, return to the menu, or default handling.
 */
package com.selnotor.View;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.selnotor.Helper.Config;
import com.selnotor.Helper.DBHelper;
import com.es.ads.AdsManager;

public abstract class ChessActivity extends Activity {
    protected int GameViewId;
    protected int mainViewId;
    private HomeView homeView=null;
    /**
     * Created in onCreate and closed in onDestroy.
     */
    DBHelper dbHelper=null;
    private GameView gameView =null;
    private GameHandler gameHandler=null;
    private HomeHandler homeHandler=null;
    
    private boolean inGame=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before HomeView is built, since its sizes read the zoom set here.
        Config.InitContext(this);

        dbHelper=new DBHelper(this);
        dbHelper.getConfig();
        showHome();
    }

    protected abstract void ExitGame();
    protected abstract void ShowAd() ;
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
     	boolean flag=true;
     	int keyResult=-1;
    	try {
    		// If the active view throws, keyResult stays -1 and the key is consumed.
    		keyResult= inGame? gameView.myKeyDown(keyCode) : homeView.myKeyDown(keyCode);
		} catch (Exception e) {
			Log.d("AAA","error"+e.getMessage());
			e.printStackTrace();
		}
   	
    	// 2: ask to exit, 1: back to the menu, -1: consume, else: default handling
    	switch (keyResult) 
    	{
		case 2:
			ExitGame();
			break;

		case 1:
			showHome();
			break;
		case -1:
			break;
		default:
			flag=super.onKeyDown(keyCode, event);
			break;
		}
    	return flag;
    }


    
    final void startGame(int gameModel)
    {
        // mode 1 reloads the saved configuration first
        if (gameModel == 1) 
        {
        	dbHelper.getConfig();
        }
        setContentView(mainViewId);
        // The game view is looked up again on every call, because setContentView inflates a fresh
        // layout.
        gameView = findViewById(GameViewId);
		if(gameHandler==null)
		{
			gameHandler = new GameHandler(this);
		}

        gameView.setListener(gameHandler);
        // Detaching the home handler stops taps on the menu from sending messages while the game
        // is shown.
        homeView.SetHomeHandler(null);
        gameView.setGameModel(gameModel);
    	inGame=true;
       	ShowAd();

    }
    
    final void showHome()
    {
    	if (gameView != null) 
        {
    		// Detaching stops the old game view from reporting to the handler once the menu is
    		// back.
    		gameView.setListener(null);
		}
		if(homeHandler==null)
		{
			homeHandler = new HomeHandler(this);
		}
		// The home view and both handlers are created once and reused on every switch.
		if(homeView==null)
		{
			homeView = new HomeView(this);
		}
        homeView.SetHomeHandler(homeHandler);
		inGame=false;
    	setContentView(homeView);
		AdsManager.createBannerView(this);
    }
    

    protected void onDestroy()
    {
    	super.onDestroy();
    	dbHelper.close();
    }

}
