/*
 * Runs a negamax alpha-beta search over the Board it holds, making and unmaking moves in place, so
 * the board ends where it began. Each node tests repetition, the ply limit and the hash table,
 * then tries moves in MoveGenerator's order, keeps depth when a move checks, and stores its
 * result. Depth 0 hands off to quiesce. Callers deepen one depth at a time, calling storeRoot
 * between depths.
 */
package unnamed;

/**
 * Alpha-beta search of a Board's position with a hash table, killer moves and history scores.
 * Scores are for the side to move; being mated n plies below the root scores n - 10000.
 */
public class Searcher {
	private static final int MATE = 10000, WIN = 9800, MAX_PLY = 63;

	public Board board;
	public int bestMove;
	public SearchNode[] nodes;
	public int hashMask;
	public int[][] killerMoves = new int[64][2];
	public int[] historyScores = new int[4096];
	public int nodesSearched;
	public int elapsedMs;
	/** The iteration now searched: entries of an earlier one may be replaced. */
	private int age;

	public Searcher(Board board, int hashBits) {
		this.board = board;
		// The table has 2^hashBits entries, all allocated up front; for example, 16 gives 65536
		// entries and mask 0xffff.
		hashMask = (1 << hashBits) - 1;
		nodes = new SearchNode[hashMask + 1];
		for (int i = 0; i <= hashMask; i++) {
			nodes[i] = new SearchNode();
		}
	}

	/** The moving piece and the target square of mv, in 0..4095. */
	int historyIndex(int mv) {
		// pc & 15 puts side 1's pieces in rows 0..6 and side 0's in rows 8..14; for example, a
		// side 0 rook (12) to 0x47 gives 3072 + 71 = 3143. It reads the piece on from, so it must
		// be called before the move is made.
		return (board.squares[Board.fromSquare(mv)] & 15) << 8 | Board.toSquare(mv);
	}

	public int scout(int alpha, int beta, int depth) {
		return alphaBeta(alpha, beta, depth);
	}

	public int alphaBeta(int alpha, int beta, int depth) {
		nodesSearched++;
		// This runs before the table lookup, so a repeated position scores by repetitionValue, not
		// by a stored value. k = 2 asks for one earlier occurrence.
		int repetition = board.repetitionStatus(2);
		if (repetition > 0) {
			return board.repetitionValue(repetition);
		}
		// This keeps killerMoves[board.distance], which has 64 rows, in range for MoveGenerator.
		if (board.distance >= MAX_PLY) {
			return board.materialScore();
		}
		if (depth <= 0) {
			return quiesce(alpha, beta);
		}
		// The key's low bits pick the slot; the full key then tells whether the entry belongs to
		// this position.
		SearchNode node = nodes[(int) board.key & hashMask];
		int hashMove = 0;
		if (node.key == board.key) {
			hashMove = node.move;
			// Mate scores are stored relative to the storing node and shifted back here. For
			// example, 9990 stored at distance 4 becomes 9994, and read at distance 2 it gives
			// 9992.
			int v = node.value > WIN ? node.value - board.distance
					: node.value < -WIN ? node.value + board.distance : node.value;
			// Flag 0 never cuts. Otherwise the entry must be at least as deep, and its bound must
			// settle the window.
			if (node.flag != 0 && node.depth >= depth && (node.flag == SearchNode.EXACT
					|| node.flag == SearchNode.LOWER && v >= beta || node.flag == SearchNode.UPPER && v <= alpha)) {
				return v;
			}
		}
		// If no move can be made, best stays at -MATE, and the node is then scored as mated at
		// this distance.
		int best = -MATE, bestMv = 0, flag = SearchNode.UPPER, mv;
		MoveGenerator moves = new MoveGenerator(this, hashMove);
		while ((mv = moves.next()) > 0) {
			int index = historyIndex(mv);
			if (!board.makeMove(mv)) {
				continue;
			}
			// A move that gives check is searched at the same depth instead of one less.
			int v = -alphaBeta(-beta, -alpha, board.isCheck() ? depth : depth - 1);
			board.unmakeMove();
			if (v > best) {
				best = v;
				if (v > alpha) {
					alpha = v;
					bestMv = mv;
					flag = SearchNode.EXACT;
				}
				if (v >= beta) {
					flag = SearchNode.LOWER;
					// A cutoff adds depth squared to the move's history entry and makes it the
					// first killer at this ply, moving the old first killer to second.
					historyScores[index] += depth * depth;
					int[] killers = killerMoves[board.distance];
					if (killers[0] != mv) {
						killers[1] = killers[0];
						killers[0] = mv;
					}
					break;
				}
			}
		}
		// No move survived makeMove, whether checkmate or stalemate, so this scores as a loss at
		// this distance and nothing is stored.
		if (best == -MATE) {
			return board.distance - MATE;
		}
		store(best, depth, flag, bestMv);
		return best;
	}

	/** Captures only, or every reply when in check, until the position is quiet. */
	private int quiesce(int alpha, int beta) {
		boolean inCheck = board.isCheck();
		int best = -MATE;
		// When not in check, the side may stand on its material score instead of capturing.
		if (!inCheck) {
			best = board.materialScore();
			if (best >= beta) {
				return best;
			}
			alpha = Math.max(alpha, best);
		}
		int[] list = new int[128];
		int n = 0, count = board.generateMoves(list);
		for (int i = 0; i < count; i++) {
			int mv = list[i], victim = board.squares[Board.toSquare(mv)];
			// Out of check only captures are kept; in check every move is kept. Insertion puts the
			// most valuable victim first, and quiet moves rank with value 0.
			if (inCheck || victim != 0) {
				// keep the list ordered by the value of the piece taken
				int j = n++;
				for (; j > 0 && Board.VALUE[victim & 7] > Board.VALUE[board.squares[Board.toSquare(list[j - 1])] & 7]; j--) {
					list[j] = list[j - 1];
				}
				list[j] = mv;
			}
		}
		for (int i = 0; i < n; i++) {
			if (!board.makeMove(list[i])) {
				continue;
			}
			// Depth 0 goes back through alphaBeta, which tests repetition and the ply limit before
			// it calls quiesce again.
			int v = -alphaBeta(-beta, -alpha, 0);
			board.unmakeMove();
			if (v > best) {
				best = v;
				if (v >= beta) {
					return v;
				}
				alpha = Math.max(alpha, v);
			}
		}
		// In check with no legal reply is mate; otherwise the result is the best of standing pat
		// and the captures tried.
		return inCheck && best == -MATE ? board.distance - MATE : best;
	}

	private void store(int value, int depth, int flag, int mv) {
		SearchNode node = nodes[(int) board.key & hashMask];
		// A deeper entry of another position from this iteration is kept; anything else is
		// overwritten.
		if (node.age == age && node.depth > depth && node.key != board.key) {
			return;
		}
		node.key = board.key;
		// This is the inverse of the shift applied on probing, so mate scores come back correct at
		// any distance.
		node.value = value > WIN ? value + board.distance : value < -WIN ? value - board.distance : value;
		node.depth = depth;
		node.flag = flag;
		node.move = mv;
		node.age = age;
	}

	/** Records the best root move of the depth just finished, so the next depth tries it first. */
	public void storeRoot(int mv, int depth) {
		if (mv == 0) {
			return;
		}
		historyScores[historyIndex(mv)] += depth * depth;
		// Setting age to the finished depth makes every older entry replaceable. The store that
		// follows keeps only the move, with flag 0 and depth 0.
		age = depth;
		store(0, 0, 0, mv);
	}
}
