/*
 * Robolectric tests of the home screen, driven by real touches and key events. They check that the
 * first start creates the database and config, that menu items open their game modes, that back
 * asks before exiting, that DBHelper round-trips saved data, and that ad and push setup log as
 * expected. Each test starts with a fresh HomeActivity, and some start more. The assertions read
 * Config statics, the view tree and ShadowLog entries.
 */
package com.selnotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.TalteTra.DreamAd.AdManger;
import com.selnotor.Helper.Config;
import com.selnotor.Helper.DBHelper;
import com.selnotor.View.GameView;
import com.selnotor.View.HomeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import unnamed.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private HomeActivity activity;

	@Before
	public void start() {
		// setupActivity runs the activity through create, start and resume, so its database and
		// view setup are done before each test.
		activity = Robolectric.setupActivity(HomeActivity.class);
	}

	private View screen() {
		// The content view's first child is whichever screen the activity set last.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Presses and releases menu item 1..5 of the home view. */
	public static void touchMenuItem(View home, int item) {
		// Touches x 240 and y = 270 + 99 × (item - 1) + 50; for example, item 3 gives 270 + 198 +
		// 50 = 518.
		float y = 270 + 99 * (item - 1) + 50;
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, y, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, y, 0));
	}

	private void back() {
		// Calls onKeyDown directly, then runs queued main-looper work, so dialogs and screen
		// changes finish before the asserts.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startCreatesTheDatabaseAndShowsTheMenu() {
		// Opens the app's database file directly to count rows: one config row and three jifen
		// rows after the first start.
		SQLiteDatabase db = activity.openOrCreateDatabase("deamfacCC.db", 0, null);
		try (Cursor config = db.rawQuery("select lv, music, lstjm, canju from config", null);
				Cursor wins = db.rawQuery("select level, win from jifen order by level", null)) {
			assertEquals(1, config.getCount());
			assertEquals(3, wins.getCount());
		}
		db.close();
		assertEquals(0, Config.Level);
		assertEquals(4, Config.CanJu);
		assertTrue(Config.lastJM.startsWith("rnbakabnr/9/1c5c1/"));
		assertTrue(MusicPlayer.musicOn);
		assertTrue(screen() instanceof HomeView);
		assertEquals(3.0f, Config.GetZoom(), 0);
		// Android requeries the cursors an activity manages when it comes back from the background
		assertFalse(shadowOf(activity).getManagedCursors().stream().anyMatch(Cursor::isClosed));
	}

	@Test
	public void menuItemsStartTheirModesAndItemFiveDoesNothing() {
		View home = screen();
		// Item 5 leaves the home view in place.
		touchMenuItem(home, 5);
		assertTrue(screen() instanceof HomeView);
		// a press outside the menu selects nothing, so its release sends nothing
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 300, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 300, 0));
		assertTrue(screen() instanceof HomeView);
		for (int item = 1; item <= 4; item++) {
			touchMenuItem(screen(), item);
			// Each item opens a GameView whose mode equals the item number.
			GameView game = activity.findViewById(R.id.gv);
			assertNotNull(game);
			assertEquals(item, game.GetGameModel());
			if (item == 2) {
				// with no saved level the level picker is open: back closes it first
				back();
				assertEquals(game, screen().findViewById(R.id.gv));
			}
			// A further back leaves the game for the menu, ready for the next item.
			back();
			assertTrue(screen() instanceof HomeView);
		}
	}

	@Test
	public void backOnTheMenuAsksToExitCancelKeepsTheAppYesEndsIt() {
		// The first back shows the exit dialog, and its negative button keeps the home view.
		back();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.Exit_Title), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.Exit_Msg), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(screen() instanceof HomeView);

		back();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ShadowLog.clear();
		// A SecurityManager that refuses exit turns System.exit into an exception, so the test
		// sees status 0 without ending the JVM. The empty checkPermission lets the manager be set
		// and restored.
		SecurityManager system = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally, so later tests run without the exit guard.
			System.setSecurityManager(system);
		}
		// The log was cleared just before the click, so this expects disposal to be logged before
		// the exit call throws.
		assertEquals("disposed", logs("AdManger").get(0));
	}

	@Test
	public void savedDataKeepsWinsPerLevelAndTheConfigRow() {
		// getWin gives -1 for a level without a row until createNewLV adds that row with 0 wins.
		DBHelper db = new DBHelper(activity);
		db.saveWin(2);
		db.saveWin(2);
		assertEquals(2, db.getWin(2));
		assertEquals(0, db.getWin(1));
		assertEquals(-1, db.getWin(7));
		db.createNewLV(7);
		assertEquals(0, db.getWin(7));
		db.setLV(3);
		db.SaveCanJu(6);
		db.saveJM("4k4/9/9/9/9/9/9/9/9/4K4 w - - 0 1");
		db.ChangeMusic(false);
		// getConfig copies the config row into the Config statics and MusicPlayer.musicOn, which
		// the asserts then read.
		db.getConfig();
		assertEquals(3, Config.Level);
		assertEquals(6, Config.CanJu);
		assertEquals("4k4/9/9/9/9/9/9/9/9/4K4 w - - 0 1", Config.lastJM);
		assertFalse(MusicPlayer.musicOn);
	}

	@Test
	public void adsReadTheAppSettingsAndThePushAdIsSetUpOnce() {
		// Disposing and clearing first lets the push setup be counted afresh. Two more activities
		// start, but push init must log only once.
		AdManger.Instance.Dispose();
		ShadowLog.clear();
		activity = Robolectric.setupActivity(HomeActivity.class);
		Robolectric.setupActivity(HomeActivity.class);
		assertEquals(1, logs("PushManager").size());
		assertEquals("init YOUR_PUSH_APP_KEY", logs("PushManager").get(0));
		// one banner on each menu; the game screen asks for another on a tall screen
		assertEquals(2, logs("AdsManager").size());
		touchMenuItem(screen(), 3);
		assertEquals(3, logs("AdsManager").size());
		// The game screen's banner request is the third one, at index 2.
		assertEquals("banner YOUR_BANNER_AD_UNIT_ID", logs("AdsManager").get(2));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h720dp-mdpi")
	public void aShortScreenHidesTheGameBanner() {
		ShadowLog.clear();
		touchMenuItem(screen(), 3);
		assertNotNull(activity.findViewById(R.id.gv));
		assertEquals(0, logs("AdsManager").size());
	}
}
