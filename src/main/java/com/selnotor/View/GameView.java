/*
 * Draws a board game of 9 columns by 10 rows and turns taps and keys into menu choices, level
 * picks and moves, running the computer's reply on a worker thread. round picks the mode: 1
 * resumes a saved position, 2 and 3 start from an opening, and 4 and up play numbered puzzles from
 * Levels through startGame. menuState picks both the overlay onDraw paints and the branch
 * onTouchEvent takes: 0 for play, 1 for options, 2, 4 and 8 for result panels, and 16 for the
 * level picker. aiState links the UI thread with playAiTurn, and history holds save strings used
 * for undo and for saving during a search. setGameModel must run before the first draw, because it
 * loads the bitmaps and builds paint and headRect.
 */
package com.selnotor.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selnotor.Helper.Config;
import com.selnotor.Helper.IGameHandler;
import com.es.ads.AdsManager;

import java.util.ArrayList;
import java.util.Random;

import unnamed.Board;
import unnamed.ImageLoader;
import unnamed.Levels;
import unnamed.MoveGenerator;
import unnamed.MusicPlayer;
import unnamed.SearchNode;
import unnamed.Searcher;

/**
 * Its fields are written both from the UI thread and from worker threads that run playAiTurn, so
 * redraws are asked for with postInvalidate, which either thread may call.
 */
public class GameView extends View {
	private Bitmap backgroundBitmap, boardBitmap, piecesBitmap, selectBitmap,
			fromBitmap, menuBitmap, headBitmap, resultBitmap, levelBitmap,
			onBitmap, optionsBackgroundBitmap, optionsBitmap;
	private Context context;
	private Paint paint;
	/**
	 * Game mode 1 to 3, or from 4 up the puzzle number, which Config.CanJu mirrors in puzzle play.
	 */
	private int round;
	/**
	 * Difficulty 1 to 3 in modes 1 to 3, and 5 in puzzles. It picks the avatar row in onDraw and
	 * the search depth and time budget in playAiTurn.
	 */
	private int level;
	/**
	 * Board index of the piece the player picked, or 0 when none is picked.
	 */
	private int selectedSquare;
	/**
	 * Encoded last move, or 0 for none. drawPieces marks its from and to squares.
	 */
	private int lastMove;
	private int menuState;
	private int marginX;
	private int marginY;
	/**
	 * Unscaled cell size. Each piece sprite in piecesBitmap is cellBase * 3 pixels wide and tall.
	 */
	private int cellBase = 18;
	/**
	 * Squares are spaced cellSize minus one zoom unit apart, so neighbouring cells overlap by one
	 * zoom unit.
	 */
	private float cellSize;
	private String message = "";
	private AlertDialog.Builder dialogBuilder;
	private Rect headRect;
	private Board game;
	private Searcher searcher;
	/**
	 * Side to move when the position was loaded. drawPieces swaps the two sets of sprites when it
	 * is non-zero.
	 */
	private int turn;
	/**
	 * Save strings of settled positions. The undo button steps back one entry, and playAiTurn
	 * trims the list by level.
	 */
	private ArrayList<String> history = new ArrayList<>();
	private IGameHandler listener;

	/**
	 * 0 until setGameModel runs, 1 when idle, 2 while playAiTurn is deciding, and 3 after its
	 * move. Only 2 blocks touches.
	 */
	int aiState;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Board and Searcher are built only when the context's package name matches this fixed
		// value.
		if (context.getPackageName().equalsIgnoreCase("com.selnotor")) {
			this.context = context;
			game = new Board(context);
			searcher = new Searcher(game, 12);
			aiState = 0;
		}
	}

	/**
	 * Copy of game.squares that drawPieces reads. It is refreshed only at settled points, so the
	 * screen does not show the moves the search makes and unmakes on the board.
	 */
	private byte[] myBoard = new byte[256];

	/**
	 * Starts puzzle number Config.CanJu, mapping round to Levels entry round - 4, so puzzle 4 is
	 * entry 0. Level 5 gives depth 6 and a budget of 1000 << 10 = 1024000 ms in playAiTurn.
	 */
	final void startGame() {
		round = Config.CanJu;
		menuState = 0;
		level = 5;
		if (levels == null) {
			levels = new Levels(this.context);
		}
		if (round - 3 < levels.count) {
			game.load(levels.entries.get(round - 4).saveData);
		}
		// The copy lets drawPieces show the new position, and the history reset makes that
		// position the only undo point.
		System.arraycopy(game.squares, 0, myBoard, 0, 256);
		lastMove = 0;
		message = "Cờ thế thứ " + Config.CanJu;
		history.clear();
		history.add(game.toSaveString());
		turn = game.side;
		postInvalidate();
	}

	Levels levels;

	public void setListener(IGameHandler iGameHandler) {
		this.listener = iGameHandler;
	}

	/**
	 * Loads bitmaps and drawing objects on first use only (each is null-checked), then starts the
	 * given mode. Mode 1 loads Config.lastJM, modes 2 and 3 load opening 0, and 4 and up go
	 * through startGame.
	 */
	public void setGameModel(int gameModel) {
		if (headRect == null) {
			headRect = new Rect();
			// Avatar box, 24 zoom units square. At zoom 2 it spans left 19, top 10, right 67,
			// bottom 58.
			headRect.left = (int) (Config.GetZoom() * 10 - 1);
			headRect.top = (int) (Config.GetZoom() * 5);
			headRect.right = (int) (headRect.left + Config.GetZoom() * 24);
			headRect.bottom = (int) (headRect.top + Config.GetZoom() * 24);
		}

		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(16);
			paint.setColor(Color.WHITE);
		}
		selectedSquare = 0;
		lastMove = 0;
		// Board origin in pixels. onTouchEvent's hit test and drawPieces both measure from these
		// margins.
		marginX = (int) (3 * Config.GetZoom());
		marginY = (int) (32 * Config.GetZoom());
		cellSize = cellBase * Config.GetZoom();
		if (backgroundBitmap == null) {
			backgroundBitmap = ImageLoader.load("main_bg.jpg");
		}
		if (boardBitmap == null) {
			boardBitmap = ImageLoader.load("qipan.jpg");
		}
		if (piecesBitmap == null) {
			piecesBitmap = ImageLoader.load("qizi.png");
		}
		if (selectBitmap == null) {
			selectBitmap = ImageLoader.load("select.png");
		}
		if (fromBitmap == null) {
			fromBitmap = ImageLoader.load("from.png");
		}
		if (menuBitmap == null) {
			menuBitmap = ImageLoader.load("quickmenu.png");
		}
		if (headBitmap == null) {
			headBitmap = ImageLoader.load("head.jpg");
		}
		if (resultBitmap == null) {
			resultBitmap = ImageLoader.load("result.png");
		}
		if (levelBitmap == null) {
			levelBitmap = ImageLoader.load("lv.png");
		}
		if (onBitmap == null) {
			onBitmap = ImageLoader.load("on.png");
		}

		menuState = 0;
		String jm = "";
		this.round = gameModel;
		switch (this.round) {
		case 1:
			jm = Config.lastJM;
			break;
		case 2:
		case 3:
			jm = Board.openings[0];
			break;
		}
		if (this.round < 4) {
			game.load(jm);
			turn = game.side;
			history.add(jm);
			System.arraycopy(game.squares, 0, myBoard, 0, 256);
		} else {
			startGame();
		}
		switch (this.round) {
		default:
			message = "Cờ thế - Click vào avatar để chọn thế cờ";
			break;
		case 1:
			message = "Lượt của bạn";
			level = Config.Level;
			break;
		case 2:
			// Mode 2 with no saved level opens the level picker before play starts.
			if (Config.Level <= 0) {
				menuState = 16;
			} else {
				message = "Click vào avatar để thay đổi độ khó";
			}
			level = Config.Level;
			break;
		case 3:
			message = "Đỏ đi trước";
			level = Config.Level;
			break;
		}
		// Setting 1 releases any worker thread still polling while aiState is 0.
		aiState = 1;
	}

	public int GetGameModel() {
		return round;
	}

	/**
	 * Maps a tap in the options overlay to one of four rows within x 43 to 110 zoom units. Rows
	 * start at 71 and repeat every 28, each 20 tall. At zoom 2, y 200 falls in 198 to 238, which
	 * is row 1. Row 0 toggles music, row 1 restarts, and rows 2 and 3 save and send message 5 or
	 * 6. Returns false when the options overlay is not open.
	 */
	private boolean handleMenuTap(int touchX, int touchY) {
		boolean onMenu = true;
		int elementHit = -1;
		if (menuState == 1) {
			if (!(touchX > 110 * Config.GetZoom()) && !(touchX < 43 * Config.GetZoom())
					&& !(touchY < 71 * Config.GetZoom())) {
				for (int i = 0; i < 4; i++) {
					if (touchY > (71 + i * 28) * Config.GetZoom()
							&& touchY < (71 + i * 28 + 20) * Config.GetZoom()) {
						elementHit = i;
						break;
					}
				}
			}
			switch (elementHit) {
			case 0:
				MusicPlayer.musicOn = !MusicPlayer.musicOn;
				if (listener != null)
					this.listener.ChangeMusic(MusicPlayer.musicOn);
				postInvalidate();
				break;
			case 1:
				switch (round) {
				case 1:
				case 2:
				case 3:
					lastMove = 0;
					selectedSquare = 0;
					// nextInt() % 2 is -1, 0 or 1, so abs picks opening 0 or 1.
					int rand = new Random().nextInt() % 2;
					rand = Math.abs(rand);
					game.load(Board.openings[rand]);
					turn = game.side;
					history.clear();
					history.add(Board.openings[rand]);
					System.arraycopy(game.squares, 0, myBoard, 0, 256);
					menuState = 0;
					postInvalidate();
					// In modes 1 and 2 the computer moves first when the opening leaves side
					// non-zero to move. The search blocks, so it runs on its own thread.
					if ((round == 1 || round == 2) && game.side != 0) {
						new Thread() {
							public void run() {
								playAiTurn();
							}
						}.start();
					}
					break;
				default:
					this.startGame();
					break;
				}
				break;
			case 2:
				// Mode 3 positions are never saved. The listener message is still sent.
				if (round != 3 && listener != null)
					listener.SaveJM(game.toSaveString());
				if (listener != null)
					listener.HandlerMsg(5);
				break;
			case 3:
				if (round != 3 && listener != null)
					listener.SaveJM(game.toSaveString());
				if (listener != null)
					listener.HandlerMsg(6);
				break;
			}
		} else {
			onMenu = false;
		}
		return onMenu;
	}

	/**
	 * A tap on the avatar opens the puzzle dialog for round above 3 and returns false. In other
	 * modes it opens the level picker and returns true.
	 */
	public boolean touchHandler_Head(int x, int y) {

		if (menuState == 0 && aiState != 2 && headRect.contains(x, y)) {
			if (this.round > 3) {
				showStartDialog();
			} else {
				menuState = 16;
				postInvalidate();
				return true;
			}
		}
		return false;
	}

	/**
	 * Three bands starting at 70, 99 and 127 zoom units, each about 20 tall, set level to 1, 2 or
	 * 3. If no band is hit, level keeps its old value, and if that is 1 to 3 it is saved again and
	 * the picker closes.
	 */
	public boolean touchHandler_LV(int x, int y) {
		if (menuState == 16 && aiState != 2) {
			if (y > 70 * Config.GetZoom() && y < 90 * Config.GetZoom()) {
				level = 1;
			}
			if (y > 99 * Config.GetZoom() && y < 118 * Config.GetZoom()) {
				level = 2;
			}
			if (y > 127 * Config.GetZoom() && y < 147 * Config.GetZoom()) {
				level = 3;
			}
			if (level > 0 && level < 4) {
				Config.Level = level;
				this.listener.SaveLV(Config.Level);
				message = "Độ khó hiện tại cấp " + Config.Level;
				menuState = 0;
				postInvalidate();
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps each piece code to a sprite slot: codes below 15 lose 8 and the rest lose 9, so 8 gives
	 * slot 0 and 16 gives slot 7. When turn is non-zero, slots 0 to 6 and 7 to 13 swap, so slot 2
	 * becomes 9. At zoom 2 (cellSize 36), square 0x35 lands at x 6 + 2 * 34 = 74 and y 64.
	 */
	private void drawPieces(Canvas canvas) {
		int column;
		int piecesType;
		int moveSquare;
		int row;
		Rect rect1, rect2;
		// squares keep the row in the high nibble and the column in the low
		// nibble, both offset by 3
		for (int i = 0; i < 256; i++) {
			if (Board.isSquare(i)) {
				piecesType = myBoard[i];
				if (piecesType > 0) {
					if (piecesType < 15) {
						piecesType -= 8;
					} else {
						piecesType -= 9;
					}
					if (turn != 0) {
						if (piecesType > 6) {
							piecesType -= 7;
						} else {
							piecesType += 7;
						}
					}
					// The move markers are redrawn on each occupied square's pass, just before
					// that square's piece. The from marker is shifted two zoom units inward.
					if (lastMove > 0) {
						moveSquare = Board.fromSquare(lastMove);
						canvas.drawBitmap(
								fromBitmap,
								((moveSquare & 0xf) - 3)
										* (cellSize - Config.GetZoom())
										+ marginX + Config.GetZoom() * 2,
								((moveSquare >> 4) - 3)
										* (cellSize - Config.GetZoom())
										+ marginY + Config.GetZoom() * 2,
								null);
						moveSquare = Board.toSquare(lastMove);
						canvas.drawBitmap(
								selectBitmap,
								((moveSquare & 0xf) - 3)
										* (cellSize - Config.GetZoom())
										+ marginX,
								((moveSquare >> 4) - 3)
										* (cellSize - Config.GetZoom())
										+ marginY, null);
					}
					if (selectedSquare > 0) {
						row = (selectedSquare >> 4) - 3;
						column = (selectedSquare & 0xf) - 3;
						canvas.drawBitmap(
								selectBitmap,
								column * (cellSize - Config.GetZoom())
										+ marginX,
								row * (cellSize - Config.GetZoom()) + marginY,
								null);
					}
					row = (i >> 4) - 3;
					column = (i & 0xf) - 3;
					// Slot n is taken from x 54n to 54(n+1) of the sprite sheet and scaled into a
					// cellSize square.
					rect1 = new Rect(cellBase * piecesType * 3, 0, cellBase
							* (piecesType + 1) * 3, cellBase * 3);
					rect2 = new Rect(
							(int) (marginX + column
									* (cellSize - Config.GetZoom())),
							(int) (marginY + row
									* (cellSize - Config.GetZoom())),
							(int) (column * (cellSize - Config.GetZoom())
									+ marginX + cellSize),
							(int) (row * (cellSize - Config.GetZoom())
									+ marginY + cellSize));
					canvas.drawBitmap(piecesBitmap, rect1, rect2, paint);
				}
			}
		}
	}

	/**
	 * Layers, back to front: black, background, board (one zoom unit above marginY), quick-menu
	 * strip ten cells below marginY, avatar, pieces, then the overlay for menuState.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		canvas.drawBitmap(boardBitmap, 0, marginY - Config.GetZoom(), null);
		canvas.drawBitmap(menuBitmap, 7 * Config.GetZoom(), marginY + cellSize
				* 10, null);
		// level picks a 24-zoom-unit row of headBitmap. Level 2 uses rows 24z to 48z.
		Rect rect1 = new Rect(0, (int) (24 * Config.GetZoom() * (level - 1)),
				(int) (24 * Config.GetZoom()),
				(int) (24 * Config.GetZoom() * level));
		canvas.drawBitmap(headBitmap, rect1, headRect, null);
		drawPieces(canvas);
		rect1 = new Rect();
		switch (menuState) {
		case 16:
			canvas.drawColor(Color.argb(200, 0, 0, 0));
			canvas.drawBitmap(levelBitmap, 45 * Config.GetZoom(),
					70 * Config.GetZoom(), null);
			if (level > 0) {
				// The check mark moves down 28 zoom units per level, matching the bands
				// touchHandler_LV tests.
				canvas.drawBitmap(onBitmap, 55 * Config.GetZoom(),
						77 * Config.GetZoom()
								+ (level - 1) * 28 * Config.GetZoom(), paint);
			}
			break;
		case 0:
			canvas.drawText(message, 45 * Config.GetZoom(), 17 * Config.GetZoom(),
					paint);
			break;
		case 1:
			// Opening the options clears message, so the text line stays empty after closing until
			// something sets it again.
			message = "";
			canvas.drawColor(Color.argb(200, 0, 0, 0));
			if (optionsBackgroundBitmap == null) {
				optionsBackgroundBitmap = ImageLoader.load("xuanxiang_bg.png");
			}
			if (optionsBitmap == null) {
				optionsBitmap = ImageLoader.load("xuanxiang.png");
			}

			canvas.drawBitmap(optionsBackgroundBitmap, 0, 40 * Config.GetZoom(),
					null);
			canvas.drawBitmap(optionsBitmap,
					new Rect(0, 0, (int) (72 * Config.GetZoom()),
							(int) (110 * Config.GetZoom())), new Rect(
							(int) (40 * Config.GetZoom()), (int) (70 * Config
									.GetZoom()), (int) (112 * Config.GetZoom()),
							(int) (180 * Config.GetZoom())), null);
			// With music on, a 72 by 20 zoom-unit strip taken from x 75z is drawn over the first
			// row.
			if (MusicPlayer.musicOn) {
				canvas.drawBitmap(optionsBitmap,
						new Rect((int) (75 * Config.GetZoom()), 0,
								(int) (147 * Config.GetZoom()),
								(int) (20 * Config.GetZoom())), new Rect(
								(int) (40 * Config.GetZoom()), (int) (70 * Config
										.GetZoom()), (int) (112 * Config
										.GetZoom()), (int) (90 * Config
										.GetZoom())), null);
			}
			break;
		// State 2 shows the top part of resultBitmap, and states 4 and 8 show the part from 72z to
		// 143z.
		case 2:
			rect1.left = 0;
			rect1.right = (int) (115 * Config.GetZoom());
			rect1.top = 0;
			rect1.bottom = (int) (72 * Config.GetZoom());
			canvas.drawColor(Color.argb(200, 0, 0, 0));
			canvas.drawBitmap(resultBitmap, rect1, new Rect(
					(int) (25 * Config.GetZoom()), (int) (75 * Config.GetZoom()),
					(int) (140 * Config.GetZoom()),
					(int) (146 * Config.GetZoom())), null);
			break;
		case 4:
		case 8:
			rect1.left = 0;
			rect1.right = (int) (115 * Config.GetZoom());
			rect1.top = (int) (72 * Config.GetZoom());
			rect1.bottom = (int) (143 * Config.GetZoom());
			canvas.drawColor(Color.argb(200, 0, 0, 0));
			canvas.drawBitmap(resultBitmap, rect1, new Rect(
					(int) (25 * Config.GetZoom()), (int) (75 * Config.GetZoom()),
					(int) (140 * Config.GetZoom()),
					(int) (146 * Config.GetZoom())), null);
			break;
		}
	}

	/**
	 * A negative side means the player has just moved (playAiTurn passes -1 before searching), and
	 * any other value means the computer has. A finished game shows a win for a negative side and
	 * a loss otherwise. On a third repetition, i is from the player's view: above 9800 gives loss
	 * panel 4, below -9800 gives win panel 2, and anything else gives draw panel 8. More than 100
	 * moves since a capture is a draw. Returns true when any end panel was set.
	 */
	private boolean checkGameOver(int side) {
		String msg = "";
		boolean gameover = true;
		if (game.isOver()) {
			MusicPlayer.getInstance(context)
					.play(side < 0 ? "gamewin.wav" : "loss.mp3");
			message = side < 0 ? "Chúc mừng chiến thắng" : "Bạn đã thua";
			menuState = side < 0 ? 2 : 4;
			postInvalidate();
		} else {
			int repetition = game.repetitionStatus(3);
			if (repetition > 0) {
				int i;
				if (side < 0) {
					i = game.repetitionValue(repetition);
				} else {
					i = -game.repetitionValue(repetition);
				}
				msg = i > 9800 ? "Ván đấu thật căng thẳng, xin đừng nản chí" : i < -9800 ? "Đã đánh bại máy, chúc mừng chiến thắng"
						: "Hai bên đang hòa, cực khổ rồi";
				menuState = i > 9800 ? 4 : i < -9800 ? 2 : 8;
				message = msg;
				postInvalidate();
			} else if (game.movesSinceCapture > 100) {
				menuState = 8;
				message = "Đã quá giới hạn, cực khổ rồi";
				postInvalidate();
			} else {
				gameover = false;
			}
		}
		return gameover;
	}

	/**
	 * This runs on a worker thread. aiState 2 makes onTouchEvent ignore taps from the game-over
	 * check until the move is made, and aiState 3 marks the AI move as done.
	 */
	final boolean playAiTurn() {
		aiState = 2;
		if (checkGameOver(-1)) {
			aiState = 1;
			return false;
		}
		message = "Đang suy nghĩ...";
		System.arraycopy(game.squares, 0, myBoard, 0, 256);
		postInvalidate();
		Searcher srch = this.searcher;
		// Depth is level + 1, and the budget below is 1000 << (2 * level) ms. Level 1 gives depth
		// 2 and 4000 ms, and level 3 gives depth 4 and 64000 ms.
		int depth = level + 1;

		// time budget in milliseconds grows with the level
		int limit = 1000 << (level << 1);
		// The book move is kept only if repetitionStatus(3) finds nothing after it. Otherwise it falls
		// through to the counted moves and the full search.
		srch.bestMove = srch.board.bookMove();
		int m = 0, len = 0;
		search: {
			// Leaving the block with break keeps the book move and skips both the move count and
			// the search.
			if (srch.bestMove > 0) {
				srch.board.makeMove(srch.bestMove);
				if (srch.board.repetitionStatus(3) == 0) {
					srch.board.unmakeMove();
					break search;
				}
				srch.board.unmakeMove();
			}
			// Counts legal moves by making and unmaking each one, since makeMove returns false for
			// illegal moves. A single legal move is played without a search.
			int moves[] = new int[128];
			len = srch.board.generateMoves(moves);
			for (int i = 0; i < len; i++) {
				if (srch.board.makeMove(moves[i])) {
					srch.board.unmakeMove();
					srch.bestMove = moves[i];
					m++;
				}
			}

			if (m != 1) {
				int i, move;
				// Clears the table entries, killer moves and history scores, so each turn's search
				// starts fresh.
				for (i = 0; i <= srch.hashMask; i++) {
					SearchNode node = srch.nodes[i];
					node.value = 0;
					node.depth = 0;
					node.flag = 0;
					node.move = 0;
					node.age = 0;
				}
				for (i = 0; i < 64; i++) {
					srch.killerMoves[i][1] = 0;
					srch.killerMoves[i][0] = 0;
				}
				for (i = 0; i < 4096; i++) {
					srch.historyScores[i] = 0;
				}
				srch.bestMove = 0;
				srch.nodesSearched = 0;
				srch.board.distance = 0;
				long elapsed = System.currentTimeMillis();
				// iterative deepening until a mate score, the depth or the time limit is reached
				for (int currentDepth = 1; currentDepth <= depth; currentDepth++) {
					// -10000 marks that no move has been scored yet. The first legal move gets the
					// full window. Later moves get a null-window scout just above bestScore and a
					// full alphaBeta re-search only if they beat it.
					int bestScore = -10000;
					MoveGenerator mgen = new MoveGenerator(srch, srch.bestMove);
					int newDepth;
					while ((move = mgen.next()) > 0) {
						if (srch.board.makeMove(move)) {
							// A move that gives check is searched at the same depth instead of one
							// less.
							newDepth = srch.board.isCheck() ? currentDepth
									: currentDepth - 1;
							int val;
							if (bestScore == -10000) {
								val = -srch.alphaBeta(-10000, 10000, newDepth);
							} else {
								val = -srch.scout(-bestScore - 1, -bestScore, newDepth);
								if (val > bestScore) {
									val = -srch.alphaBeta(-10000, -bestScore, newDepth);
								}
							}
							srch.board.unmakeMove();
							if (val <= bestScore) {
								continue;
							}
							srch.bestMove = move;
							// Non-decisive scores get a jitter of -7 to +7 (the difference of two
							// values from 0 to 7), so 120 may become 123. A result equal to
							// drawValue is lowered by one.
							if (val > -9800 && val < 9800) {
								bestScore = val
										+ ((Board.random.nextInt() & 7) - (Board.random
												.nextInt() & 7));
								bestScore = bestScore == srch.board.drawValue() ? (bestScore - 1)
										: bestScore;
							} else {
								bestScore = val;
							}
						}
					}
					// storeRoot records the best move for this depth. The next depth's
					// MoveGenerator is handed srch.bestMove.
					srch.storeRoot(srch.bestMove, currentDepth);
					if (bestScore > 9800 || bestScore < -9800) {
						break;
					}
					srch.elapsedMs = (int) (System.currentTimeMillis() - elapsed);

					if (srch.elapsedMs > limit) {
						break;
					}
				}
			}
		}
		// The chosen move is played on the real board and becomes the highlighted last move.
		m = srch.bestMove;
		lastMove = m;
		game.makeMove(m);
		// 3, 5 and 7 tag a quiet move, a capture and a check. checkGameOver only tests the sign,
		// so any of them marks the computer as the last mover.
		int side = 3;
		if (game.isCheck()) {
			side = 7;
		} else if (game.isEat()) {
			side = 5;
		}
		if (game.isEat()) {
			game.removeEaten();
		}
		// 3 lifts the touch block that 2 set.
		aiState = 3;
		System.arraycopy(game.squares, 0, myBoard, 0, 256);
		// Keeps at most 10 - 3 * level entries plus the new one. At level 1 the list holds 8, at
		// level 3 it holds 2, and at level 5 it holds 1, because one entry is dropped per call.
		int s = history.size();
		if (s > 10 - level * 3) {
			history.remove(0);
		}
		history.add(game.toSaveString());
		message = "Lượt của bạn";
		if (game.isCheck()) {
			message = "Chiếu tướng!";
			MusicPlayer.getInstance(context).play("check.wav");
		} else if (game.isEat()) {
			message = "Ăn";
			MusicPlayer.getInstance(context).play("eat.wav");
		}
		postInvalidate();
		// Returns true when the game goes on after the computer's move.
		return !checkGameOver(side);
	}

	/**
	 * Returns -1 when Back closes an overlay, 1 after Home or a Back that saves, and -2 for Menu
	 * and every other key. Menu opens the puzzle dialog in modes 3 and up and toggles the options
	 * overlay otherwise.
	 */
	public int myKeyDown(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			break;
		case KeyEvent.KEYCODE_BACK:
			if (menuState > 0) {
				menuState = 0;
				postInvalidate();
				return -1;
			}
			// While the AI searches, the board holds its search, so the last settled position is
			// saved.
			if (round != 3)
				if (listener != null)
					listener.SaveJM(aiState == 2 ? history.get(history.size() - 1)
							: game.toSaveString());
			break;
		case KeyEvent.KEYCODE_MENU:
			if (this.round > 2) {
				showStartDialog();
			} else {
				if (menuState == 1) {
					menuState = 0;
				} else {
					menuState = 1;
				}
			}
			postInvalidate();
			// falls through

		default:
			return -2;
		}
		return 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// While the computer is deciding, touches are not consumed.
		if (aiState == 2) {
			return false;
		}
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) me.getX();
			int y = (int) me.getY();
			switch (menuState) {
			case 0:
				boolean flag = false;
				// strip of quick-menu buttons below the board
				if (menuState == 0 && y > 213 * Config.GetZoom()
						&& y < 232 * Config.GetZoom()) {
					flag = true;
					// The left button reloads the second-to-last history entry and drops the last.
					// From [start, A1] it returns to start and leaves [start], undoing the
					// player's move and the reply together. With one entry nothing changes.
					if (x > 7 * Config.GetZoom() && x < 75 * Config.GetZoom()) {
						boolean undone = false;
						int lastIndex = history.size() - 1;
						if (lastIndex > 0) {
							game.load(history.get(lastIndex - 1));
							history.remove(lastIndex);
							undone = true;
						}
						if (undone) {
							System.arraycopy(game.squares, 0, myBoard, 0, 256);
							message = "Thua không hối tiếc nhé";
						} else {
							message = "Hối hận cũng muộn màn";
						}
						postInvalidate();
					} else if (x > 85 * Config.GetZoom()
							&& x < 150 * Config.GetZoom()) {
						menuState = 1;
						postInvalidate();
					}
				}
				if (flag) {
					break;
				}
				if (touchHandler_Head(x, y)) {
					break;
				}

				// The tap maps to a cell by dividing by the cell spacing. At zoom 2, x 80 gives
				// (80 - 6) / 34 = 2, which is column 5 after the +3 offset.
				if (menuState == 0
						&& aiState != 2
						&& !(x < marginX || y < marginY || x > marginX + cellSize
								* 10 || y > marginY + cellSize * 10)) {
					flag = false;
					int boardX = (int) ((x - marginX) / (cellSize - Config
							.GetZoom()));
					int boardY = (int) ((y - marginY) / (cellSize - Config
							.GetZoom()));
					if (boardX >= 0 && boardX <= 8 && boardY >= 0
							&& boardY <= 9) {
						boardX += 3;
						boardY += 3;
						int sq = Board.squareIndex(boardX, boardY);
						// Tapping a piece of the side to move selects it. Any other square tries a
						// move from the selected piece.
						if ((game.squares[sq] & Board.sideMask(game.side)) != 0) {
							flag = true;
							lastMove = 0;
							selectedSquare = sq;
							MusicPlayer.getInstance(context)
									.play("select.wav");
							postInvalidate();
						} else if (selectedSquare > 0) {
							int move = Board.encodeMove(selectedSquare, sq);
							// The move must pass isLegal and makeMove must succeed before it
							// counts.
							if (game.isLegal(move) && game.makeMove(move)) {
								if (game.isCheck()) {
									message = "Chiếu!";
								} else if (game.isEat()) {
									message = "ăn";
								}
								MusicPlayer
										.getInstance(context)
										.play(game.isCheck() ? "check.wav"
												: game.isEat() ? "eat.wav"
														: "go.wav");
								if (game.isEat()) {
									game.removeEaten();
								}
								flag = true;
								selectedSquare = 0;
								lastMove = move;
							} else {
								flag = false;
								message = "Không được đi như vậy nhé ^_^";
								// In mode 3 a rejected tap also runs the end check, so a finished
								// position still shows its panel.
								if (round == 3) {
									checkGameOver(-1);
								}
								postInvalidate();
							}
							if (flag) {
								switch (this.round) {
								case 3:
									// nextInt() % 3 may be -1 or -2, and both fall to the default
									// turn message.
									int tip = new Random().nextInt() % 3;
									switch (tip) {
									case 1:
										message = "Nhấp vào avatar để chọn độ khó";
										break;
									case 2:
										message = "Đừng chạy, ta muốn cùng ngươi đại chiến 300 hiệp";
										break;
									default:
										message = "Đến lượt " + (game.side == 0 ? "đỏ" : "đen") + "đánh";
										break;
									}
									// Mode 3 refreshes the shown board here. In the other modes,
									// playAiTurn does it before its search.
									System.arraycopy(game.squares, 0, myBoard,
											0, 256);
									postInvalidate();
									break;
								default:
									new Thread() {
										public void run() {
											// The worker polls every 100 ms until setGameModel has
											// set aiState away from 0.
											while (aiState == 0) {
												try {
													sleep(100);
												} catch (Exception e) {
												}
											}
											playAiTurn();

										}
									}.start();
									break;
								}
							}
						}
					}
				}
				break;
			case 1:
				handleMenuTap(x, y);
				break;
			case 2:
			case 4:
			case 8:
				// A tap on a result panel in puzzle play moves to the next puzzle after a win and
				// restarts the same one otherwise. In other modes it loads opening 1 after a win
				// and opening 0 after a loss or draw.
				AdsManager.showInterstitial();
				if (round > 3) {
					if (menuState == 2) {
						// For example, with count 10 and round 12, the increment gives 13, and 13
						// - 3 >= 10 sets round back to 4.
						Config.CanJu = ++this.round;
						// Past the last puzzle that startGame loads, the numbering wraps to 4.
						if (this.round - 3 >= levels.count) {
							Config.CanJu = this.round = 4;
						}
						if (listener != null)
							listener.SaveCanJu(Config.CanJu);
					}
					this.startGame();
				} else {
					String opening = "";
					switch (menuState) {
					case 2:
						opening = Board.openings[1];
						break;
					case 4:
					case 8:
						opening = Board.openings[0];
						AdsManager.showInterstitial();
						break;
					}
					game.load(opening);
					history.clear();
					history.add(opening);
					System.arraycopy(game.squares, 0, myBoard, 0, 256);
					lastMove = 0;
					selectedSquare = 0;
					menuState = 0;
					postInvalidate();
					turn = game.side;
					AdsManager.showInterstitial();
				}
				// In modes 1 and 2 the computer moves first if the new position leaves side
				// non-zero to move.
				if ((round == 1 || round == 2) && game.side != 0) {
					new Thread() {
						public void run() {
							while (aiState == 0) {
								try {
									sleep(100);
								} catch (Exception e) {
								}
							}
							playAiTurn();
						}
					}.start();
				}
				break;

			case 16:
				touchHandler_LV(x, y);
				break;
			}
		}
		// Returns true for every touch outside a search, so later events of the same gesture keep
		// coming to this view.
		return true;
	}

	/**
	 * The builder is made once and reused. The previous button steps Config.CanJu down and wraps
	 * from 4 to count + 1. The next button steps it up and wraps from count to 4. Both then call
	 * startGame.
	 */
	private void showStartDialog() {
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialog.Builder(getContext())
					.setTitle("Chọn cờ thế")
					.setMessage("Chọn ván trước hay ván kế")
					.setNegativeButton("Ván trước",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int sel) {
									if (Config.CanJu > 4) {
										Config.CanJu--;
									} else {
										Config.CanJu = levels.count + 1;
									}
									GameView.this.startGame();
								}
							})
					.setPositiveButton("Ván kế",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int sel) {
									if (Config.CanJu < levels.count) {
										Config.CanJu++;
									} else {
										Config.CanJu = 4;
									}
									GameView.this.startGame();
								}
							});
		}
		dialogBuilder.show();

	}
}
