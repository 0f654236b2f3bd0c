/*
 * Runs Board under Robolectric against positions written as FEN-style strings. Each test loads a
 * position, then plays or probes moves given as coordinate text, which GameViewTest.move turns
 * into the int moves that Board takes. A fresh Board built on the Robolectric application is made
 * before every test, so no position or move history carries over from one test to the next.
 * Squares are named by file a–i and rank 0–9, with red's back rank at 0.
 */
package unnamed;

import static com.selnotor.View.GameViewTest.move;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	private Board board;

	@Before
	public void setUp() {
		board = new Board(RuntimeEnvironment.getApplication());
	}

	/**
	 * Plays a space-separated line of moves. Each move must pass isLegal and then be accepted by
	 * makeMove, and the move text becomes the failure message. Because of the &&, makeMove is
	 * never called for a move that fails isLegal.
	 */
	private void play(String moves) {
		for (String mv : moves.split(" ")) {
			assertTrue(mv, board.isLegal(move(mv)) && board.makeMove(move(mv)));
		}
	}

	@Test
	public void fenRoundTrip() {
		for (String fen : Board.openings) {
			board.load(fen);
			assertEquals(fen, board.toSaveString());
		}
		// The standard start with black to move must save as openings[1], and side 1 then marks
		// black to move.
		board.load("rheakaehr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RHEAKAEHR b - - 0 1");
		assertEquals(Board.openings[1], board.toSaveString());
		assertEquals(1, board.side);
	}

	@Test
	public void eachPieceKeepsItsRule() {
		board.load(Board.openings[0]);
		assertTrue(board.isLegal(move("e0e1")));
		assertFalse(board.isLegal(move("e0e2")));
		assertTrue(board.isLegal(move("d0e1")));
		assertFalse(board.isLegal(move("d0d1")));
		assertTrue(board.isLegal(move("c0e2")));
		assertTrue(board.isLegal(move("b0c2")));
		// b0d1 is refused because the knight's leg at c0 holds the bishop.
		assertFalse(board.isLegal(move("b0d1")));
		assertTrue(board.isLegal(move("a0a2")));
		assertFalse(board.isLegal(move("a0a4")));
		assertTrue(board.isLegal(move("b2b6")));
		assertTrue(board.isLegal(move("b2b9")));
		// b2b9 takes over the single screen at b7, while b2b7 tries to take with nothing between,
		// so it is refused.
		assertFalse(board.isLegal(move("b2b7")));
		assertTrue(board.isLegal(move("c3c4")));
		assertFalse(board.isLegal(move("c3d3")));
		assertFalse(board.isLegal(move("h7h2")));
		play("h2e2 h9g7");
		// The cannon now on e2 takes the pawn on e6 over the one screen on e3; toward e9 there are
		// two pieces between.
		assertTrue(board.isLegal(move("e2e6")));
		assertFalse(board.isLegal(move("e2e9")));
		// the king leaves no palace, a blocked eye stops the bishop, a blocked leg the knight,
		// bishops keep their half, pawns go sideways across the river but never back
		board.load("3k5/9/9/2P6/9/2B6/1N7/3N5/3K5/9 w - - 0 1");
		assertFalse(board.isLegal(move("d1c1")));
		assertTrue(board.isLegal(move("d2e4")));
		// The leg of d2c0 is d1, where the king stands.
		assertFalse(board.isLegal(move("d2c0")));
		assertFalse(board.isLegal(move("c4e6")));
		assertTrue(board.isLegal(move("c4e2")));
		// The eye of c4a2 is b3, where a knight stands.
		assertFalse(board.isLegal(move("c4a2")));
		assertTrue(board.isLegal(move("c6d6")));
		assertFalse(board.isLegal(move("c6c5")));
	}

	@Test
	public void aMoveIntoCheckOrFacingTheOtherKingIsRefused() {
		String fen = "3rk4/9/9/9/9/9/9/9/4R4/4K4 w - - 0 1";
		board.load(fen);
		// e0d0 steps onto the black rook's d file, and e1a1 would leave the kings facing on the
		// open e file; after both refusals the position saves unchanged.
		assertFalse(board.makeMove(move("e0d0")));
		assertFalse(board.makeMove(move("e1a1")));
		assertEquals(fen, board.toSaveString());
		assertTrue(board.makeMove(move("e1e5")));
		assertEquals(1, board.movesSinceCapture);
	}

	@Test
	public void mateAndStalemateEndTheGame() {
		// The rook on d8 checks and is guarded by d7; e8 lies on d8's rank, and e9 would face the
		// red king.
		board.load("3k5/3R5/3R5/9/9/9/9/9/9/4K4 b - - 0 1");
		assertTrue(board.isCheck());
		assertTrue(board.isOver());
		// Black is not in check, but d8 lies on the a8 rook's rank and e9 on the e5 rook's file,
		// so black has no move.
		board.load("3k5/R8/9/9/4R4/9/9/9/9/5K3 b - - 0 1");
		assertFalse(board.isCheck());
		assertTrue(board.isOver());
		board.load(Board.openings[1]);
		assertFalse(board.isOver());
	}

	@Test
	public void repetitionsScorePerpetualCheckAndDraws() {
		board.load("4k4/9/9/9/9/9/9/9/9/3K1R3 w - - 0 1");
		play("f0f9 e9e8 f9f8 e8e9 f8f9 e9e8 f9f8 e8e9");
		// After eight plies of rook checks, repetitionStatus(2) reports a repetition while
		// repetitionStatus(3) still gives 0.
		assertNotEquals(0, board.repetitionStatus(2));
		assertEquals(0, board.repetitionStatus(3));
		play("f8f9 e9e8 f9f8");
		// black to move: only red kept checking, so black wins
		assertTrue(board.repetitionValue(board.repetitionStatus(3)) > 9800);
		play("e8e9");
		// With red to move, the same repetition scores below -9800, so the value is taken from the
		// side to move.
		assertTrue(board.repetitionValue(board.repetitionStatus(3)) < -9800);

		board.load("4k4/9/9/9/9/9/9/9/9/3K1R3 w - - 0 1");
		// The same shuttle along rank 0 gives no check, so the repetition scores as a draw.
		play("f0g0 e9e8 g0f0 e8e9 f0g0 e9e8 g0f0 e8e9");
		assertEquals(board.drawValue(), board.repetitionValue(board.repetitionStatus(3)));
	}

	@Test
	public void aCaptureThatStandsStartsTheHistoryAgain() {
		board.load("4k4/9/9/9/9/r7R/9/9/9/3K5 b - - 0 1");
		play("e9e8 i4i5 e8e9 i5i4 a4i4");
		// a4i4 is the capture. isEat still holds after removeEaten, while the count restarts at 0
		// and grows by one per ply.
		assertTrue(board.isEat());
		board.removeEaten();
		assertEquals(0, board.movesSinceCapture);
		assertTrue(board.isEat());
		play("d0d1 e9e8");
		assertEquals(2, board.movesSinceCapture);
	}

	@Test
	public void theBookAnswersBothStartPositionsAndNothingElse() {
		for (String fen : Board.openings) {
			board.load(fen);
			int mv = board.bookMove();
			assertTrue(board.isLegal(mv) && board.makeMove(mv));
		}
		board.load("3k5/3R5/9/9/9/9/9/9/9/4K4 b - - 0 1");
		// A position off the book gives 0.
		assertEquals(0, board.bookMove());
	}
}
