/*
 * Holds a xiangqi position and plays, checks and takes back moves on it, for the search and the
 * game screen. Pieces are only placed or lifted through addPiece and delPiece, which keep squares,
 * the Zobrist key and material in step. makeMove pushes each move, with its capture, the prior key
 * and a check flag, onto parallel stacks that unmakeMove pops, so calls must pair last-in
 * first-out. isCheck, isEat and repetitionStatus read those same stacks. load resets everything,
 * and the constructor reads the opening book before it loads the first opening.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

/**
 * A xiangqi position on a 16x16 array: square = x + (y << 4), x 3..11 from the left, y 3..12
 * from the top. Side 0's pieces are 8..14, side 1's 16..22, in the order king, advisor, bishop,
 * knight, rook, cannon, pawn. Side 0 is the FEN's upper case and starts at the bottom.
 */
public class Board {
	/**
	 * Both openings share the starting layout and differ only in which side moves first, w or b.
	 */
	public static final String[] openings = {
			"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w - - 0 1",
			"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR b - - 0 1" };
	/**
	 * Shared by every Board; bookMove uses it to pick among a position's book moves.
	 */
	public static final Random random = new Random();

	static final int KING = 0, ADVISOR = 1, BISHOP = 2, KNIGHT = 3, ROOK = 4, CANNON = 5, PAWN = 6;
	/** Material by piece type; a pawn across the river gains CROSSED. */
	static final int[] VALUE = { 0, 120, 120, 270, 600, 285, 30 };
	private static final int CROSSED = 40;
	/**
	 * The score repetitionValue gives when only one side kept checking. It lies above Searcher's
	 * WIN of 9800, so the hash table adjusts it by distance as it does mate scores.
	 */
	private static final int BAN = 9900;
	private static final String LETTERS = "KABNRCP";
	/**
	 * A rank is 16 array slots wide, so plus or minus 16 moves along a file and plus or minus 1
	 * along a rank.
	 */
	private static final int[] ORTHOGONAL = { -16, -1, 1, 16 };
	/**
	 * Indexed by piece type. Bishop steps are twice the advisor diagonals, and the knight's are
	 * the eight L shapes; for example, -33 is two ranks up and one file left. Rook and cannon
	 * slide, so generateMoves handles them apart, and their null rows are not read there.
	 */
	private static final int[][] STEPS = { ORTHOGONAL, { -17, -15, 15, 17 }, { -34, -30, 30, 34 },
			{ -33, -31, -18, -14, 14, 18, 31, 33 }, null, null, ORTHOGONAL };
	/**
	 * 23 rows so that the highest piece code, 22 (side 1's pawn, 16 + 6), indexes a row directly.
	 */
	private static final long[][] ZOBRIST = new long[23][256];
	private static final long SIDE_KEY;

	static {
		// A fixed seed gives the same keys on every run.
		Random keys = new Random(20240601);
		for (long[] piece : ZOBRIST) {
			for (int sq = 0; sq < 256; sq++) {
				piece[sq] = keys.nextLong();
			}
		}
		SIDE_KEY = keys.nextLong();
	}

	/**
	 * Only indices that pass isSquare hold pieces. The rest stays 0, so the few steps off the
	 * board that checked and isLegal take stay inside the array and read as empty.
	 */
	public byte[] squares = new byte[256];
	public int side;
	/** Plies made since the search root; mate scores count from it. */
	public int distance;
	/** Moves made since the last capture or load. */
	public int movesSinceCapture;
	/** Zobrist key of the position, the side to move included. */
	long key;
	/**
	 * Per-side sum of value() over that side's pieces. The index is pc >> 4, which is 0 for codes
	 * 8..14 and 1 for 16..22.
	 */
	private final int[] material = new int[2];

	// Moves made since load; those before start are permanent (see removeEaten).
	private int count, start;
	/**
	 * Parallel stacks indexed by count: the move, the piece it took (0 if none), the key before
	 * it, and whether the new side to move was left in check. makeMove doubles all four together
	 * when they are full.
	 */
	private int[] moves = new int[256];
	private byte[] captured = new byte[256];
	private boolean[] checks = new boolean[256];
	private long[] keys = new long[256];

	/**
	 * Keyed by boardString's output, the board plus " w" or " b", so lookups ignore the counters
	 * that toSaveString appends.
	 */
	private final HashMap<String, int[]> book = new HashMap<>();

	/**
	 * Reads the opening book, assets/book.txt: a line holds a position's board and side, as
	 * toSaveString writes them, then its moves in coordinates such as h2e2 (files a-i from the
	 * left, ranks 0-9 from the bottom).
	 */
	public Board(Context context) {
		// A missing or unreadable book is fatal: the IOException becomes an IllegalStateException.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				context.getAssets().open("book.txt"), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				// Lines with fewer than three fields, blank lines included, carry no move and are
				// skipped.
				String[] fields = line.trim().split(" +");
				if (fields.length < 3) {
					continue;
				}
				int[] list = new int[fields.length - 2];
				for (int i = 0; i < list.length; i++) {
					String m = fields[i + 2];
					// Only the first four characters of a move are read. For example, h2e2 gives
					// from = 10 + (10 << 4) and to = 7 + (10 << 4).
					list[i] = encodeMove(coordinate(m.charAt(0), m.charAt(1)),
							coordinate(m.charAt(2), m.charAt(3)));
				}
				// A later line for the same position replaces the earlier one.
				book.put(fields[0] + " " + fields[1], list);
			}
		} catch (IOException e) {
			throw new IllegalStateException("book.txt", e);
		}
		// A new Board is therefore ready at the opening where side 0 moves first.
		load(openings[0]);
	}

	private static int coordinate(char file, char rank) {
		// Rank 0 is the bottom row, y = 12, and rank 9 is the top row, y = 3.
		return squareIndex(file - 'a' + 3, 12 - (rank - '0'));
	}

	public static boolean isSquare(int sq) {
		// The board runs from 0x33 (x 3, y 3, top left) to 0xcb (x 11, y 12, bottom right). The
		// range test keeps negative or large values out.
		int x = sq & 15, y = sq >> 4;
		return sq >= 0 && sq < 256 && x >= 3 && x <= 11 && y >= 3 && y <= 12;
	}

	private static boolean inPalace(int sq) {
		int x = sq & 15, y = sq >> 4;
		// Files 6..8, in either the top three rows or the bottom three. Which palace it is does
		// not matter here, because one-step king and advisor moves never reach the other palace.
		return x >= 6 && x <= 8 && (y <= 5 || y >= 10);
	}

	/** True when sq lies across the river for the given side. */
	private static boolean crossed(int side, int sq) {
		// Bit 0x80 is set for rows 8..12, the lower half. A side 0 pawn has crossed when the bit
		// is clear, a side 1 pawn when it is set; for example, 0x57 (row 5) is crossed for side 0.
		return ((sq & 0x80) == 0) == (side == 0);
	}

	public static int squareIndex(int x, int y) {
		return x + (y << 4);
	}

	public static int sideMask(int side) {
		// Gives 8 for side 0 and 16 for side 1, so pc & sideMask(side) tests who owns a piece and
		// pc - sideMask(side) gives its type.
		return 8 << side;
	}

	public static int encodeMove(int from, int to) {
		// from sits in the low byte and to above it. Every move on the board is positive, because
		// from is at least 0x33, so callers can use 0 to mean no move.
		return from + (to << 8);
	}

	public static int fromSquare(int mv) {
		return mv & 255;
	}

	public static int toSquare(int mv) {
		return mv >> 8;
	}

	/** The square of the knight's leg for a knight move from from to to, or from if it is none. */
	private static int knightLeg(int from, int to) {
		// The leg is the square next to from along the long arm of the L. For example, 0x57 to
		// 0x36 has dx -1 and dy -2, so the leg is 0x57 - 16 = 0x47.
		int dx = (to & 15) - (from & 15), dy = (to >> 4) - (from >> 4);
		if (Math.abs(dx) == 1 && Math.abs(dy) == 2) {
			return from + (dy / 2 << 4);
		}
		if (Math.abs(dx) == 2 && Math.abs(dy) == 1) {
			return from + dx / 2;
		}
		return from;
	}

	private void addPiece(int sq, int pc) {
		squares[sq] = (byte) pc;
		// XOR makes delPiece an exact undo. material uses the square, so a pawn's CROSSED bonus
		// follows where it stands.
		key ^= ZOBRIST[pc][sq];
		material[pc >> 4] += value(pc, sq);
	}

	private void delPiece(int sq, int pc) {
		squares[sq] = 0;
		key ^= ZOBRIST[pc][sq];
		material[pc >> 4] -= value(pc, sq);
	}

	private static int value(int pc, int sq) {
		return VALUE[pc & 7] + ((pc & 7) == PAWN && crossed(pc >> 4, sq) ? CROSSED : 0);
	}

	public void load(String fen) {
		Arrays.fill(squares, (byte) 0);
		material[0] = material[1] = 0;
		key = 0;
		// FEN rows run down from y = 3, each starting at x = 3, and digits skip that many empty
		// points.
		int x = 3, y = 3, i = 0;
		for (; i < fen.length() && fen.charAt(i) != ' '; i++) {
			char c = fen.charAt(i);
			if (c == '/') {
				x = 3;
				y++;
			} else if (c >= '1' && c <= '9') {
				x += c - '0';
			} else {
				char upper = Character.toUpperCase(c);
				// E and H are also read as bishop and knight. Any other letter places nothing but
				// still takes a column.
				int type = LETTERS.indexOf(upper == 'E' ? 'B' : upper == 'H' ? 'N' : upper);
				// Pieces that would land off the board, from too many columns or rows, are
				// dropped.
				if (type >= 0 && isSquare(squareIndex(x, y))) {
					addPiece(squareIndex(x, y), sideMask(c == upper ? 0 : 1) + type);
				}
				x++;
			}
		}
		// The field after the first space decides who moves: b means side 1, and anything else or
		// nothing means side 0.
		side = fen.startsWith("b", i + 1) ? 1 : 0;
		if (side == 1) {
			key ^= SIDE_KEY;
		}
		// Clearing count and start empties the history, so nothing before a load can be undone or
		// count as a repetition.
		count = start = movesSinceCapture = distance = 0;
	}

	private String boardString() {
		StringBuilder fen = new StringBuilder();
		for (int y = 3; y <= 12; y++) {
			int empty = 0;
			for (int x = 3; x <= 11; x++) {
				int pc = squares[squareIndex(x, y)];
				if (pc == 0) {
					empty++;
					continue;
				}
				if (empty > 0) {
					fen.append(empty);
					empty = 0;
				}
				char c = LETTERS.charAt(pc & 7);
				// Codes below 16 are side 0 and are written in upper case, matching what load
				// reads back.
				fen.append(pc < 16 ? c : Character.toLowerCase(c));
			}
			if (empty > 0) {
				fen.append(empty);
			}
			if (y < 12) {
				fen.append('/');
			}
		}
		return fen.append(side == 0 ? " w" : " b").toString();
	}

	public String toSaveString() {
		// The counters are never saved; load reads only the board and the side.
		return boardString() + " - - 0 1";
	}

	/** A move of the side to move by its piece's rules; the mover's king is not looked at. */
	public boolean isLegal(int mv) {
		int from = fromSquare(mv), to = toSquare(mv);
		int self = sideMask(side), pc = squares[from];
		// A piece of the side to move must stand on from, and to must not hold one of its own
		// pieces.
		if (!isSquare(from) || !isSquare(to) || (pc & self) == 0 || (squares[to] & self) != 0) {
			return false;
		}
		int delta = to - from;
		switch (pc - self) {
		case KING:
			return inPalace(to) && (delta == 1 || delta == -1 || delta == 16 || delta == -16);
		case ADVISOR:
			return inPalace(to) && (delta == 15 || delta == -15 || delta == 17 || delta == -17);
		case BISHOP:
			// Equal 0x80 bits keep the bishop on its own half. The eye is (from + to) >> 1; for
			// example, 0xa7 to 0x89 (delta -30) checks 0x98.
			return ((from ^ to) & 0x80) == 0 && (delta == 30 || delta == -30 || delta == 34 || delta == -34)
					&& squares[(from + to) >> 1] == 0;
		case KNIGHT:
			int leg = knightLeg(from, to);
			return leg != from && squares[leg] == 0;
		case PAWN:
			// A pawn steps forward, up (-16) for side 0 and down (+16) for side 1, and sideways
			// only from a crossed square.
			return delta == (side == 0 ? -16 : 16) || crossed(side, from) && (delta == 1 || delta == -1);
		default:
			int step;
			// Rook and cannon need one shared rank or file. The loop counts the pieces strictly
			// between the two ends.
			if ((from >> 4) == (to >> 4)) {
				step = delta > 0 ? 1 : -1;
			} else if ((from & 15) == (to & 15)) {
				step = delta > 0 ? 16 : -16;
			} else {
				return false;
			}
			int between = 0;
			for (int sq = from + step; sq != to; sq += step) {
				if (squares[sq] != 0) {
					between++;
				}
			}
			// A move to an empty point, or any rook move, needs a clear line; a cannon capture
			// needs exactly one screen.
			return squares[to] == 0 || pc - self == ROOK ? between == 0 : between == 1;
		}
	}

	/** Writes every move isLegal accepts for the side to move and returns their count. */
	public int generateMoves(int[] list) {
		int n = 0, self = sideMask(side);
		// The scan covers the board's first to last point. Slots in between that are off the board
		// hold 0 and are skipped.
		for (int from = 0x33; from <= 0xcb; from++) {
			int pc = squares[from];
			if ((pc & self) == 0) {
				continue;
			}
			int type = pc - self;
			if (type == ROOK || type == CANNON) {
				for (int step : ORTHOGONAL) {
					int sq = from + step;
					for (; isSquare(sq) && squares[sq] == 0; sq += step) {
						list[n++] = encodeMove(from, sq);
					}
					// A cannon jumps the first piece it meets and looks for the next piece beyond
					// it. A rook tries the piece it stopped at.
					if (type == CANNON && isSquare(sq)) {
						for (sq += step; isSquare(sq) && squares[sq] == 0; sq += step) {
						}
					}
					if (isSquare(sq) && (squares[sq] & self) == 0) {
						list[n++] = encodeMove(from, sq);
					}
				}
			} else {
				// Other pieces try their fixed steps and keep those that isLegal accepts, which
				// tests palace, river, eye and leg.
				for (int step : STEPS[type]) {
					int mv = encodeMove(from, from + step);
					if (isSquare(from + step) && isLegal(mv)) {
						list[n++] = mv;
					}
				}
			}
		}
		return n;
	}

	/** Whether the king of side s is attacked, or faces the other king on an open file. */
	private boolean checked(int s) {
		int self = sideMask(s), opp = sideMask(1 - s), king = 0;
		// Only side s's own palace is searched: rows 10..12 for side 0 and rows 3..5 for side 1. A
		// missing king reports no check.
		for (int y = s == 0 ? 10 : 3, last = y + 2; y <= last && king == 0; y++) {
			for (int x = 6; x <= 8; x++) {
				if (squares[squareIndex(x, y)] == self + KING) {
					king = squareIndex(x, y);
				}
			}
		}
		if (king == 0) {
			return false;
		}
		// An enemy pawn directly in front of the king (toward the enemy) or beside it attacks it.
		// Inside the palace a pawn beside the king has always crossed.
		if (squares[king + (s == 0 ? -16 : 16)] == opp + PAWN || squares[king - 1] == opp + PAWN
				|| squares[king + 1] == opp + PAWN) {
			return true;
		}
		for (int step : STEPS[KNIGHT]) {
			int sq = king + step;
			// The leg tested belongs to the knight's move from sq to the king, so it is the point
			// next to the knight, not next to the king.
			if (squares[sq] == opp + KNIGHT && squares[knightLeg(sq, king)] == 0) {
				return true;
			}
		}
		// On each line the first piece met decides rook checks and the facing-kings rule. The
		// first piece beyond that screen decides a cannon check.
		for (int step : ORTHOGONAL) {
			int sq = king + step;
			for (; isSquare(sq) && squares[sq] == 0; sq += step) {
			}
			if (!isSquare(sq)) {
				continue;
			}
			if (squares[sq] == opp + ROOK || squares[sq] == opp + KING) {
				return true;
			}
			for (sq += step; isSquare(sq) && squares[sq] == 0; sq += step) {
			}
			if (isSquare(sq) && squares[sq] == opp + CANNON) {
				return true;
			}
		}
		return false;
	}

	/** Plays mv; refuses it, leaving the position as it was, when the mover's king is then in check. */
	public boolean makeMove(int mv) {
		int from = fromSquare(mv), to = toSquare(mv);
		int pc = squares[from], cap = squares[to];
		// The key before the move is kept for repetitionStatus.
		long before = key;
		if (cap != 0) {
			delPiece(to, cap);
		}
		delPiece(from, pc);
		addPiece(to, pc);
		// The test runs with the piece already moved, so discovered checks and facing kings also
		// make the move illegal.
		if (checked(side)) {
			delPiece(to, pc);
			addPiece(from, pc);
			if (cap != 0) {
				addPiece(to, cap);
			}
			return false;
		}
		if (count == moves.length) {
			moves = Arrays.copyOf(moves, count * 2);
			captured = Arrays.copyOf(captured, count * 2);
			checks = Arrays.copyOf(checks, count * 2);
			keys = Arrays.copyOf(keys, count * 2);
		}
		// side flips before checks[count] is taken, so the flag records whether the opponent, now
		// to move, is in check.
		side ^= 1;
		key ^= SIDE_KEY;
		moves[count] = mv;
		captured[count] = (byte) cap;
		keys[count] = before;
		checks[count] = checked(side);
		count++;
		// This count also goes up on captures; only load or removeEaten set it back to 0.
		movesSinceCapture++;
		distance++;
		return true;
	}

	/**
	 * Must follow a makeMove that returned true, undoing the newest move first. The key is
	 * restored by XOR, not from keys[].
	 */
	public void unmakeMove() {
		count--;
		movesSinceCapture--;
		distance--;
		side ^= 1;
		key ^= SIDE_KEY;
		int from = fromSquare(moves[count]), to = toSquare(moves[count]);
		int pc = squares[to];
		delPiece(to, pc);
		addPiece(from, pc);
		if (captured[count] != 0) {
			addPiece(to, captured[count]);
		}
	}

	public boolean isCheck() {
		// The flag stored at makeMove is used after a move; with no move since load, the check is
		// computed.
		return count > 0 ? checks[count - 1] : checked(side);
	}

	public boolean isEat() {
		return count > 0 && captured[count - 1] != 0;
	}

	/** Makes the last capture permanent: history looked back on starts again here. */
	public void removeEaten() {
		// start bounds repetitionStatus's backward scan. count is kept, so isEat and isCheck still
		// see the last move.
		start = count;
		movesSinceCapture = 0;
	}

	/** The side to move has no legal move. */
	public boolean isOver() {
		// The first generated move that does not leave the mover's king in check proves the game
		// goes on, so checkmate and stalemate both count as over.
		int[] list = new int[128];
		int n = generateMoves(list);
		for (int i = 0; i < n; i++) {
			if (makeMove(list[i])) {
				unmakeMove();
				return false;
			}
		}
		return true;
	}

	/**
	 * 0 unless this position, with the same side to move, stood k - 1 times before since the last
	 * capture. Else 1, plus 2 when the side to move gave check with each of its moves since, plus 4
	 * when the other side did.
	 */
	public int repetitionStatus(int k) {
		boolean own = false, ownChecks = true, oppChecks = true;
		// Walks back from the newest move and stops at start or at a capture. The first move seen
		// is the other side's; then the loop alternates.
		for (int i = count - 1; i >= start && captured[i] == 0; i--) {
			if (own) {
				ownChecks &= checks[i];
				// keys[i] at the side to move's own move is the key before that move, a position
				// with this same side to move. With k = 2, the first match returns.
				if (keys[i] == key && --k == 1) {
					return 1 + (ownChecks ? 2 : 0) + (oppChecks ? 4 : 0);
				}
			} else {
				oppChecks &= checks[i];
			}
			own = !own;
		}
		return 0;
	}

	/** The score of a repetition that repetitionStatus found, for the side to move. */
	public int repetitionValue(int code) {
		// Code 3 (only the side to move kept checking) gives -BAN, and code 5 gives +BAN. Code 7
		// (both sides) and code 1 (neither) sum to 0 and become a draw.
		int v = ((code & 2) == 0 ? 0 : -BAN) + ((code & 4) == 0 ? 0 : BAN);
		return v == 0 ? drawValue() : v;
	}

	/** A draw counts a little against the side that is to move at the search root. */
	public int drawValue() {
		// An even distance means the root's side is to move, so it gets -20.
		return (distance & 1) == 0 ? -20 : 20;
	}

	/** Material and crossed pawns, for the side to move. */
	int materialScore() {
		return material[side] - material[1 - side];
	}

	/** A book move for this position, or 0 when it is not in the book. */
	public int bookMove() {
		// boardString is used, so counters do not matter; with several book moves each call may
		// return a different one.
		int[] list = book.get(boardString());
		return list == null ? 0 : list[random.nextInt(list.length)];
	}
}
