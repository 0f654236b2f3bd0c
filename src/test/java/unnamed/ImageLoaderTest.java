/*
 * Loads each named image through ImageLoader and checks its pixel width and height against a
 * table. Config.InitContext runs first, before any load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.selnotor.Helper.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	@Test
	public void imagesLoadAtTheSizesTheViewsCutFrom() {
		Config.InitContext(RuntimeEnvironment.getApplication());
		String[] names = { "index.jpg", "menulist.png", "main_bg.jpg", "qipan.jpg", "qizi.png", "select.png",
				"from.png", "quickmenu.png", "head.jpg", "result.png", "lv.png", "on.png", "xuanxiang_bg.png",
				"xuanxiang.png" };
		// Width and height pairs, one pair per name: qipan.jpg at i = 3 reads sizes[6] = 480 wide
		// and sizes[7] = 520 high.
		int[] sizes = { 480, 800, 601, 495, 480, 800, 480, 520, 756, 54, 54, 54, 48, 48, 429, 57, 72, 360, 345,
				429, 225, 240, 30, 30, 480, 450, 441, 330 };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], sizes[2 * i], ImageLoader.load(names[i]).getWidth());
			assertEquals(names[i], sizes[2 * i + 1], ImageLoader.load(names[i]).getHeight());
		}
	}
}
