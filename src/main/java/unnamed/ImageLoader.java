/*
 * Decodes asset images by name and keeps each result in a static map, so later requests for the
 * same name skip the decoding.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selnotor.Helper.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Decodes images from assets once; views ask again on every draw.
 */
public class ImageLoader {
	private static final HashMap<String, Bitmap> bitmaps = new HashMap<>();

	public static Bitmap load(String name) {
		Bitmap bitmap = bitmaps.get(name);
		if (bitmap == null) {
			// Assets are read through Config.getContext(), which must be ready before the first
			// call. A missing file becomes an IllegalStateException naming it.
			try (InputStream in = Config.getContext().getAssets().open(name)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				throw new IllegalStateException(name, e);
			}
			bitmaps.put(name, bitmap);
		}
		return bitmap;
	}
}
