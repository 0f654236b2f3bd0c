/*
 * Holds one puzzle's starting position, as Levels reads it from one line.
 */
package unnamed;

/**
 * One puzzle: its starting position as a FEN string that Board.load reads.
 */
public class LevelEntry {
	public String saveData;

	public LevelEntry(String saveData) {
		this.saveData = saveData;
	}
}
