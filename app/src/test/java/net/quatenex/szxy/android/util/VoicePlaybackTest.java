/*
 * Runs VoiceManager and VoicePlayer against Robolectric's ShadowMediaPlayer set to assert on any
 * call its current state forbids, so a reset, prepare, start or stop made out of order fails the
 * test. Each test plays a one-second clip, makes two more calls with the same id while it plays,
 * lets it run past its end and plays it again. Player state is advanced only through the main
 * looper. The final check is that the last play left the player in the playing state.
 */
package net.quatenex.szxy.android.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.model.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Voice clips played, stopped by a tap and played again, on a media player that fails each call its state forbids. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlaybackTest extends AppTestCase {
	private final ImageView image = new ImageView(RuntimeEnvironment.getApplication());

	/** The owner's player, strict about its states; the clip at path lasts one second. */
	private static MediaPlayer strictPlayer(Object owner, String path) {
		// Media info of 1000 ms duration and 0 ms preparation delay, so prepare finishes as soon
		// as the looper idles and completion fires after one second of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Reads the owner's private mediaPlayer field by reflection right after construction, so
		// the owner must create its player by then and keep that field name.
		MediaPlayer player = ReflectionHelpers.getField(owner, "mediaPlayer");
		// ASSERT turns each invalid-state call into an AssertionError rather than letting it pass
		// silently.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		return player;
	}

	private static void toTheEnd() {
		// Moves the looper clock two seconds, past the one-second clip, so completion fires and
		// the owner's completion handling runs.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void voiceManagerPlaysAClipAgainAfterATapStopsItOrItEnds() {
		VoiceManager voices = new VoiceManager();
		MediaPlayer player = strictPlayer(voices, Constants.VOICE_PATH + "v1.amr");
		voices.playVoiceByIsOutTag("v1", image, false);
		// Lets the prepared callback run so playback has started before the next two calls.
		ShadowLooper.idleMainLooper();
		voices.playVoiceByIsOutTag("v1", image, false);
		voices.playVoiceByIsOutTag("v1", image, false);
		toTheEnd();
		// The same sequence through playRecordVoice on the same owner and player, starting from
		// the state the completed clip left behind.
		voices.playRecordVoice("v1", image);
		ShadowLooper.idleMainLooper();
		voices.playRecordVoice("v1", image);
		voices.playRecordVoice("v1", image);
		toTheEnd();
		voices.playRecordVoice("v1", image);
		ShadowLooper.idleMainLooper();
		// True only if the last call drove the player back into the started state without any
		// state assertion firing.
		assertTrue(player.isPlaying());
	}

	@Test
	public void voicePlayerPlaysAClipAgainAfterATapStopsItOrItEnds() {
		VoicePlayer voices = new VoicePlayer();
		// The registered path is the one built from StoragePaths.voicesPath, the directory this
		// owner's clip path is formed from in this test.
		MediaPlayer player = strictPlayer(voices, StoragePaths.voicesPath + "v1.amr");
		voices.playVoice("v1", image);
		ShadowLooper.idleMainLooper();
		voices.playVoice("v1", image);
		voices.playVoice("v1", image);
		toTheEnd();
		voices.playVoice("v1", image);
		ShadowLooper.idleMainLooper();
		assertTrue(player.isPlaying());
	}
}
