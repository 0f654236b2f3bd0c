/*
 * Reads every non-blank line of levels.txt, trimmed, into entries in file order, and sets count to
 * how many there were. A missing file throws IllegalStateException.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The puzzle list, read from assets/levels.txt: one FEN a line.
 */
public class Levels {
	public ArrayList<LevelEntry> entries = new ArrayList<>();
	/**
	 * Set once at the end of construction; later changes to entries do not update it.
	 */
	public int count;

	public Levels(Context context) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				context.getAssets().open("levels.txt"), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0) {
					entries.add(new LevelEntry(line.trim()));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("levels.txt", e);
		}
		count = entries.size();
	}
}
