/*
 * Drives GameView end to end from the home menu, using taps at coordinates computed from board
 * squares, key events, and direct calls to playAiTurn, then reads GameView's private fields by
 * reflection. Computer moves run on worker threads, so tap waits for every thread started during
 * it and idles the main looper before asserting. ShadowMediaPlayer gives every sound a length and
 * records each player created, which lets tests count sounds.
 */
package com.selnotor.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selnotor.Helper.Config;
import com.selnotor.Helper.DBHelper;
import com.selnotor.HomeActivity;
import com.selnotor.HomeActivityTest;
import com.selnotor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Board;
import unnamed.Levels;
import unnamed.MusicPlayer;

/** The game screen's jobs, played by touch and keys from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	private static final String START = Board.openings[0];
	private HomeActivity activity;
	private GameView view;
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void start() {
		// Every media source gets a 100 ms length and no preparation delay, so prepare and start
		// succeed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Each MediaPlayer created is recorded, so players.size() counts the sounds made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		activity = Robolectric.setupActivity(HomeActivity.class);
	}

	private View screen() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void open(int item) {
		HomeActivityTest.touchMenuItem(screen(), item);
		// Looked up again after each menu tap, so view always refers to the game view now shown.
		view = activity.findViewById(R.id.gv);
	}

	/** Saves a position and level as the game does, then continues it from the menu. */
	private void resume(String fen, int level) {
		DBHelper db = new DBHelper(activity);
		// Saved through DBHelper as the game saves, so menu item 1 continues from exactly this
		// position and level.
		db.saveJM(fen);
		db.setLV(level);
		open(1);
	}

	/** Taps, then waits for any computer move that the tap started. */
	private void tap(float x, float y) throws InterruptedException {
		// Threads alive before the tap are left alone. Each new thread is joined for up to 60
		// seconds.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		joinThreadsStartedSince(before);
		// After the joins, idling runs the UI work the computer's move posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void joinThreadsStartedSince(Set<Thread> before) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(60000);
			}
		}
	}

	public static int square(String point) {
		// Same mapping as Board's book reader; for example, "e0" gives x 7, y 12, which is square
		// 0xc7.
		return Board.squareIndex(point.charAt(0) - 'a' + 3, 12 - (point.charAt(1) - '0'));
	}

	public static int move(String mv) {
		return Board.encodeMove(square(mv.substring(0, 2)), square(mv.substring(2)));
	}

	/** Where the point of square sq is on the 480x800 screen. */
	private static float screenX(int sq) {
		// Points are 51 pixels apart, starting at (36, 123) for x 3, y 3; for example, e0 (x 7, y
		// 12) is at (240, 582).
		return 36 + 51 * ((sq & 15) - 3);
	}

	private static float screenY(int sq) {
		return 123 + 51 * ((sq >> 4) - 3);
	}

	private void tapSquare(int sq) throws InterruptedException {
		tap(screenX(sq), screenY(sq));
	}

	private void play(int mv) throws InterruptedException {
		// A move is two taps: one selects the piece and one picks its target.
		tapSquare(Board.fromSquare(mv));
		tapSquare(Board.toSquare(mv));
	}

	private Object field(String name) throws ReflectiveOperationException {
		// A renamed GameView field makes these tests fail with NoSuchFieldException.
		Field field = GameView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(view);
	}

	private Board board() throws ReflectiveOperationException {
		// This is the view's own Board, so load or makeMove on it changes the game in place.
		return (Board) field("game");
	}

	private void key(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A move of the side to move that leaves the other side no legal move, or 0. */
	private int mateInOne(Board b) {
		int[] moves = new int[128];
		// Each move is made and undone, so b ends unchanged. A move counts only if the other side
		// then has no legal move.
		for (int i = 0, n = b.generateMoves(moves); i < n; i++) {
			if (b.makeMove(moves[i])) {
				boolean over = b.isOver();
				b.unmakeMove();
				if (over) {
					return moves[i];
				}
			}
		}
		return 0;
	}

	@Test
	public void continueResumesTheSavedPositionAtTheSavedLevel() throws Exception {
		String saved = "4k4/9/9/9/9/9/9/9/4R4/3K5 w - - 0 1";
		resume(saved, 2);
		// The saved string comes back unchanged, because toSaveString appends the same counters
		// the save holds.
		assertEquals(saved, board().toSaveString());
		assertEquals(2, field("level"));
		assertEquals("Lượt của bạn", field("message"));
	}

	@Test
	public void againstTheComputerPicksALevelFirstThenAnswersFromTheBook() throws Exception {
		open(2);
		// Mode 2 opens with menuState 16, the level picker, because no level has been chosen yet.
		assertEquals(16, field("menuState"));
		// This tap picks level 1, and the fresh getConfig shows the choice is already saved.
		tap(240, 240);
		assertEquals(1, Config.Level);
		new DBHelper(activity).getConfig();
		assertEquals(1, Config.Level);
		// After the player's cannon move, the computer's reply is one of the book's moves, and
		// side 0 is to move again.
		play(move("h2e2"));
		assertEquals(0, board().side);
		int reply = (int) field("lastMove");
		assertTrue(Arrays.asList(move("h9g7"), move("b9c7"), move("h7e7"), move("c6c5"), move("g6g5")).contains(reply));
	}

	@Test
	public void twoPlayersMoveInTurnAndSeeATipOrTheSideToMove() throws Exception {
		open(3);
		play(move("h2e2"));
		// In two-player mode nothing replies, so the side flips to 1, and the message is one of
		// three the view may show.
		assertEquals(1, board().side);
		assertTrue(Arrays.asList("Đến lượt đenđánh", "Nhấp vào avatar để chọn độ khó",
				"Đừng chạy, ta muốn cùng ngươi đại chiến 300 hiệp").contains(field("message")));
		play(move("h7e7"));
		assertEquals(0, board().side);
	}

	@Test
	public void puzzlesTurnByDialogAndAWinMovesOnAndIsSaved() throws Exception {
		open(4);
		// Kept to show later that a different puzzle has loaded.
		String first = board().toSaveString();
		key(KeyEvent.KEYCODE_MENU);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog's positive button moves CanJu from 4 to 5 and loads that puzzle.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, Config.CanJu);
		assertEquals("Cờ thế thứ 5", field("message"));
		assertNotEquals(first, board().toSaveString());
		assertFalse(board().isOver());
		// the key move, then the mate whatever the computer defends with
		play(move("i2i8"));
		// The computer has replied, so side 0 is to move again.
		assertEquals(0, board().side);
		play(mateInOne(board()));
		// The win sets menuState 2, and tapping the banner moves on to puzzle 6, which is saved at
		// once.
		assertEquals(2, field("menuState"));
		tap(240, 400);
		assertEquals(6, Config.CanJu);
		new DBHelper(activity).getConfig();
		assertEquals(6, Config.CanJu);
		assertEquals("Cờ thế thứ 6", field("message"));
	}

	@Test
	public void aWinOnTheLastPuzzleThatLoadsGoesBackToTheFirst() throws Exception {
		// "previous" from puzzle 4 reaches 11, and a win there 12, the last number that loads a puzzle
		Config.CanJu = 12;
		open(4);
		// Replaces the puzzle with a position where c7c9 mates, so the win comes in one move.
		board().load("3k5/7R1/2R6/9/9/9/9/9/9/4K4 w - - 0 1");
		play(move("c7c9"));
		assertEquals(2, field("menuState"));
		tap(240, 400);
		// After the last puzzle that loads, CanJu returns to 4, and the first entry of levels.txt
		// is loaded.
		assertEquals(4, Config.CanJu);
		assertEquals(new Levels(activity).entries.get(0).saveData, board().toSaveString());
	}

	@Test
	public void touchesSelectPlayRefuseCaptureAndCheck() throws Exception {
		open(3);
		Board board = board();
		// e0 holds side 0's king, and one tap selects it.
		tapSquare(square("e0"));
		assertEquals(square("e0"), field("selectedSquare"));
		// A two-point king move is refused: the message changes and the position stays at START.
		play(move("e0e2"));
		assertEquals("Không được đi như vậy nhé ^_^", field("message"));
		assertEquals(START, board.toSaveString());
		play(move("h2e2"));
		play(move("h7e7"));
		int sounds = players.size();
		// the cannon takes the centre pawn over its own and gives check over the other cannon
		play(move("e2e6"));
		// 13 is sideMask(0) + CANNON, so side 0's cannon now stands on e6.
		assertEquals(13, board.squares[square("e6")]);
		assertTrue(board.isEat());
		assertTrue(board.isCheck());
		// Only load or removeEaten set this to 0, so the game called one of them after the
		// capture.
		assertEquals(0, board.movesSinceCapture);
		// The capture that gives check creates two players.
		assertEquals(sounds + 2, players.size());
	}

	@Test
	public void aMateWinsAndTheBannerStartsTheNextGameWithTheComputerOpening() throws Exception {
		// Level 1 with side 0 to move, and c7c9 mates.
		resume("3k5/7R1/2R6/9/9/9/9/9/9/4K4 w - - 0 1", 1);
		ShadowLog.clear();
		play(move("c7c9"));
		assertEquals(2, field("menuState"));
		assertEquals("Chúc mừng chiến thắng", field("message"));
		tap(240, 400);
		// The banner tap returns to play with menuState 0 and a new game in which the computer has
		// already opened, so side 0 moves and the board differs from START.
		assertEquals(0, field("menuState"));
		assertEquals(0, board().side);
		assertNotEquals(START, board().toSaveString());
		assertEquals("interstitial YOUR_INTERSTITIAL_AD_UNIT_ID", ShadowLog.getLogsForTag("AdsManager").get(0).msg);
	}

	@Test
	public void undoGoesBackToTheStoredPositionAndKeepsTheFirst() throws Exception {
		resume(START, 1);
		play(move("h2e2"));
		assertNotEquals(START, board().toSaveString());
		// (100, 660) is undo. The first undo returns to START; a second keeps START and shows a
		// different message.
		tap(100, 660);
		assertEquals(START, board().toSaveString());
		assertEquals("Thua không hối tiếc nhé", field("message"));
		tap(100, 660);
		assertEquals(START, board().toSaveString());
		assertEquals("Hối hận cũng muộn màn", field("message"));
	}

	@Test
	public void optionsToggleSoundStartNewGamesAndLeaveSavingTheGame() throws Exception {
		resume(START, 1);
		// The menu key toggles the options overlay, menuState 1, on and off, and tapping (350,
		// 660) opens it too.
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(1, field("menuState"));
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(0, field("menuState"));
		tap(350, 660);
		assertEquals(1, field("menuState"));
		// (200, 243) toggles sound. Switching it back on starts the first player created after
		// that point.
		tap(200, 243);
		assertFalse(MusicPlayer.musicOn);
		int sounds = players.size();
		tap(200, 243);
		assertTrue(MusicPlayer.musicOn);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(sounds).getState());
		// ChangeMusic persists the setting, and getConfig reads it back into musicOn.
		new DBHelper(activity).ChangeMusic(false);
		new DBHelper(activity).getConfig();
		assertFalse(MusicPlayer.musicOn);

		// (200, 327) starts a new game with side 0 to move.
		tap(200, 327);
		assertEquals(0, field("menuState"));
		assertEquals(0, board().side);
		play(move("h2e2"));
		String position = board().toSaveString();
		tap(350, 660);
		// (200, 411) returns to the menu and saves the position reached.
		tap(200, 411);
		assertTrue(screen() instanceof HomeView);
		new DBHelper(activity).getConfig();
		assertEquals(position, Config.lastJM);

		resume(START, 1);
		tap(350, 660);
		// (200, 495) shows a dialog, and the saved game is still the one resume wrote.
		tap(200, 495);
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		new DBHelper(activity).getConfig();
		assertEquals(START, Config.lastJM);
	}

	@Test
	public void theAvatarOpensTheLevelPickerAndTheChoiceIsSaved() throws Exception {
		resume(START, 1);
		// The avatar at (60, 50) opens the level picker, and (240, 410) picks level 3, which is
		// saved at once.
		tap(60, 50);
		assertEquals(16, field("menuState"));
		tap(240, 410);
		assertEquals(0, field("menuState"));
		assertEquals("Độ khó hiện tại cấp 3", field("message"));
		new DBHelper(activity).getConfig();
		assertEquals(3, Config.Level);
	}

	@Test
	public void backWhileTheComputerThinksSavesTheLastSettledPosition() throws Exception {
		resume("r1bakab1r/9/1cn3nc1/p1p1p1p1p/9/9/P1P1P1P1P/1CN3NC1/9/R1BAKAB1R w - - 0 1", 2);
		String settled = board().toSaveString();
		tapSquare(square("e3"));
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// The target tap is dispatched without waiting, so the computer's thread is still running
		// when back is pressed.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screenX(square("e4")), screenY(square("e4")), 0));
		assertEquals(1, board().side);
		// Back is pressed only after aiState has left 1; the worker is then joined before the save
		// is read.
		while (view.aiState == 1) {
			Thread.sleep(1);
		}
		key(KeyEvent.KEYCODE_BACK);
		joinThreadsStartedSince(before);
		new DBHelper(activity).getConfig();
		// The save equals the position read before the player's move.
		assertEquals(settled, Config.lastJM);
	}

	@Test
	public void backClosesAnOverlayThenSavesTheGameAndReturnsToTheMenu() throws Exception {
		resume(START, 1);
		play(move("h2e2"));
		String position = board().toSaveString();
		tap(350, 660);
		// The first back only closes the options overlay; the second saves the game and shows the
		// menu.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, field("menuState"));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(screen() instanceof HomeView);
		new DBHelper(activity).getConfig();
		assertEquals(position, Config.lastJM);
	}

	@Test
	public void soundsPlayOnlyWhileSoundIsOn() throws Exception {
		open(3);
		tapSquare(square("h2"));
		// musicOn is as HomeActivity set it, so selecting a piece creates one player; after
		// switching it off, no more are created.
		assertEquals(1, players.size());
		MusicPlayer.musicOn = false;
		tapSquare(square("b2"));
		play(move("b2e2"));
		assertEquals(1, players.size());
	}

	// The computer's replies, through playAiTurn as the game's worker thread runs it.

	@Test
	public void theComputerTakesAHangingRook() throws Exception {
		resume("4k4/9/9/9/9/r7R/9/9/9/3K5 b - - 0 1", 1);
		// playAiTurn runs the computer's move on the test thread, and true means the game goes on.
		// The rook on a4 takes the rook on i4 along the open rank.
		assertTrue(view.playAiTurn());
		assertEquals(move("a4i4"), field("lastMove"));
		assertEquals("Ăn", field("message"));
	}

	@Test
	public void theComputerMatesInOneAndThePlayerLoses() throws Exception {
		resume("3k5/9/9/9/9/9/9/1r7/r8/4K4 b - - 0 1", 1);
		// False means the game ended: the rooks mate with b2b0, and menuState becomes 4.
		assertFalse(view.playAiTurn());
		assertEquals(move("b2b0"), field("lastMove"));
		assertEquals(4, field("menuState"));
		assertEquals("Bạn đã thua", field("message"));
	}

	@Test
	public void theComputerFindsAMateInTwoAtLevelThree() throws Exception {
		// At level 3 the move found must leave every legal reply open to a mate in one; each reply
		// is made, tested with mateInOne and undone.
		resume("9/4k4/8r/9/r8/6r2/9/5A3/8N/3A1K3 b - - 0 1", 3);
		assertTrue(view.playAiTurn());
		Board board = board();
		int[] replies = new int[128];
		for (int i = 0, n = board.generateMoves(replies); i < n; i++) {
			if (board.makeMove(replies[i])) {
				assertNotEquals(0, mateInOne(board));
				board.unmakeMove();
			}
		}
	}

	@Test
	public void theComputerAnswersABookPositionFromTheBook() throws Exception {
		resume("rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C2C4/9/RNBAKABNR b - - 0 1", 3);
		long start = System.currentTimeMillis();
		assertTrue(view.playAiTurn());
		// The one-second bound checks that the reply comes from the book without a long search.
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertTrue(Arrays.asList(move("h9g7"), move("b9c7"), move("h7e7"), move("c6c5"), move("g6g5"))
				.contains(field("lastMove")));
	}

	@Test
	public void aMatedComputerEndsTheGameInsteadOfSearching() throws Exception {
		// Side 1 is to move and has no legal move.
		resume("3k5/3R5/3R5/9/9/9/9/9/9/4K4 b - - 0 1", 1);
		// a tap while the check runs (here, as the win sound starts) is refused, and the banner's is not
		List<Boolean> taps = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> taps.add(view.onTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0))));
		assertFalse(view.playAiTurn());
		assertEquals(Arrays.asList(false), taps);
		ShadowMediaPlayer.setCreateListener(null);
		assertEquals(2, field("menuState"));
		// No move was made: lastMove stays 0 and side 1 is still to move.
		assertEquals(0, field("lastMove"));
		assertEquals(1, board().side);
		// The banner tap is accepted once playAiTurn has returned.
		tap(240, 400);
		assertEquals(0, field("menuState"));
	}
}
