/*
 * Plain holder with no logic; Searcher fills and reads it. Flag 0, the default and what storeRoot
 * writes, marks an entry that holds only a move and is never used as a bound.
 */
package unnamed;

/**
 * A hash table entry: the value found for a position, to what depth, which bound it is, the
 * best move and the iteration that stored it. key tells the position apart from others at the
 * same index.
 */
public class SearchNode {
	public static final int UPPER = 1, EXACT = 2, LOWER = 3;

	public int value;
	public int depth;
	public int flag;
	public int move;
	public int age;
	long key;
}
