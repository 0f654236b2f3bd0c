/*
 * Concrete launcher activity. It forwards lifecycle events to ESActivity, supplies the layout and
 * view ids that ChessActivity.startGame uses, and implements the exit confirmation and banner
 * display.
 */
package com.selnotor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.TalteTra.DreamAd.AdManger;
import com.selnotor.Helper.Config;
import com.selnotor.View.ChessActivity;
import com.es.ESActivity;
import com.es.ads.AdsManager;

public class HomeActivity extends ChessActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		ESActivity.onCreate(this);
		// startGame inflates mainViewId and looks up GameViewId inside it.
		mainViewId= R.layout.main;
		GameViewId= R.id.gv;
		super.onCreate(savedInstanceState);
	}

	protected void ExitGame()
	{
		new AlertDialog.Builder(this).setTitle(getString(R.string.Exit_Title))
				.setMessage(getString(R.string.Exit_Msg))
				.setNegativeButton(getString(R.string.btn_Cancel), null).setPositiveButton(getString(R.string.btn_Yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Ads are disposed before the process is ended outright.
						AdManger.Instance.Dispose();
						System.exit(0);
						HomeActivity.this.finish();
					}
				}).show();
	}

	@Override protected void ShowAd() {
		// The banner is skipped when Config.HideAd reports a short screen or a device id starting
		// with nine zeros.
		if (!Config.HideAd())
			AdsManager.createBannerView(this);
	}

	protected void onPause()
	{
		super.onPause();
		ESActivity.onPause(this);

	}

	protected void onDestroy()
	{
		super.onDestroy();
		ESActivity.onDestroy(this);

	}

	@Override protected void onResume() {
		super.onResume();
		ESActivity.onResume(this);
	}


}
