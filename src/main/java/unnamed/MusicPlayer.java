/*
 * Plays asset sounds through MediaPlayer, gated by the static musicOn flag. init prepares one
 * background player per process, and its completion listener calls play() again, so the music
 * restarts only while musicOn is set. play(name) makes a fresh player for each effect and releases
 * it when it finishes. The singleton holds the application context, so it outlives any one
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays sounds from assets while musicOn: the effects, and the background music, which starts
 * again after each pass only while musicOn stays set.
 */
public class MusicPlayer {
	public static boolean musicOn;
	private static MusicPlayer instance;
	private static MediaPlayer music;
	private final Context context;

	private MusicPlayer(Context context) {
		// Holding the application context keeps the static instance from holding an activity.
		this.context = context.getApplicationContext();
	}

	public static MusicPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new MusicPlayer(context);
		}
		return instance;
	}

	public static void init(Activity activity) {
		if (music == null) {
			// The background player is only prepared here; play() starts it, and play() does
			// nothing until init has run.
			music = getInstance(activity).open("music.mp3");
			music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					play();
				}
			});
		}
	}

	public static void play() {
		// Calls while the music is playing or switched off do nothing, so a repeated call never
		// restarts the music partway.
		if (musicOn && music != null && !music.isPlaying()) {
			music.start();
		}
	}

	public void play(String name) {
		if (!musicOn) {
			return;
		}
		MediaPlayer player = open(name);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		player.start();
	}

	private MediaPlayer open(String name) {
		// prepare() runs synchronously. A missing asset or a failed prepare becomes an
		// IllegalStateException naming the file.
		try (AssetFileDescriptor fd = context.getAssets().openFd(name)) {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
			return player;
		} catch (IOException e) {
			throw new IllegalStateException(name, e);
		}
	}
}
