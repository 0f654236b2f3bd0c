/*
 * Orders one search node's moves lazily for Searcher.alphaBeta. The constructor scores every
 * generated move against the searcher's killers for the board's current distance and its history
 * table. next() then picks the best remaining move by selection. Moves are not tested for the
 * mover's king here; the caller's makeMove does that.
 */
package unnamed;

/**
 * Gives each move of the side to move once: the hash move first, then the killers of this ply,
 * then the rest by history score.
 */
public class MoveGenerator {
	private final int[] moves = new int[128];
	private final int[] scores = new int[128];
	private final int count;
	private int next;

	public MoveGenerator(Searcher searcher, int hashMove) {
		Board board = searcher.board;
		int[] killers = searcher.killerMoves[board.distance];
		count = board.generateMoves(moves);
		for (int i = 0; i < count; i++) {
			int mv = moves[i];
			// The hash move ranks above both killers. A 0 hash move or killer matches nothing,
			// since every generated move is positive.
			scores[i] = mv == hashMove ? Integer.MAX_VALUE : mv == killers[0] ? Integer.MAX_VALUE - 1
					: mv == killers[1] ? Integer.MAX_VALUE - 2 : searcher.historyScores[searcher.historyIndex(mv)];
		}
	}

	/** The next move, or 0 when none is left. */
	public int next() {
		if (next == count) {
			return 0;
		}
		int best = next;
		for (int i = next + 1; i < count; i++) {
			if (scores[i] > scores[best]) {
				best = i;
			}
		}
		int mv = moves[best];
		// The chosen slot takes the move at next, so the moves not yet returned always fill
		// next..count-1.
		moves[best] = moves[next];
		scores[best] = scores[next];
		next++;
		return mv;
	}
}
