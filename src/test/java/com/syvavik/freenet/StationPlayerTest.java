/*
 * Tests playback and the station screen's actions under Robolectric: favorites, streaming in
 * PlayerActivity, a stream that never prepares, audio focus handling in both player managers, the
 * audio mode overlay, support e-mails and MusicController. Streams are faked by registering a
 * MediaInfo with ShadowMediaPlayer for a URL. Its preparation delay sets when LOADING turns to
 * PLAYING, and the tests advance the main looper's clock to move playback along. The helpers at
 * the end open screens, record local broadcasts, compare icons and e-mails, and read private
 * fields.
 */
package com.syvavik.freenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Spinner;

import com.syvavik.freenet.activity.MainActivity;
import com.syvavik.freenet.activity.PlayerActivity;
import com.syvavik.freenet.activity.StationActivity;
import com.syvavik.freenet.controllers.FastMusicPlayerManager;
import com.syvavik.freenet.controllers.MusicController;
import com.syvavik.freenet.controllers.MusicPlayerManager;
import com.syvavik.freenet.controllers.MusicPlayerState;
import com.syvavik.freenet.controllers.SlowMusicPlayerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StationPlayerTest {
    /**
     * The key under which stream() and the overlay test register Dublin Jazz's media info.
     */
    private static final String DUBLIN_STREAM = "http://stations.example/stream/101";

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void favoriteChangesTheIconAndHomesFavoritesRow() throws Exception {
        StationActivity station = Host.openStation("dublin");
        ImageView favorite = station.findViewById(R.id.favorite_button);
        // The plain favorite icon marks a station that is not a favorite. A tap switches it to the
        // active icon, and another tap switches it back.
        assertIcon(R.drawable.favorite, favorite);

        favorite.performClick();
        assertIcon(R.drawable.favorite_active, favorite);
        // A first launch is waited on until Home's popular list holds Dublin Jazz; a fresh launch
        // is then checked for the favorites row.
        View popular = Host.launch().findViewById(R.id.popular_recyclerview);
        Host.waitUntil(() -> Host.texts(popular).contains("Dublin Jazz"));
        MainActivity main = Host.launch();
        assertTrue(main.findViewById(R.id.favorite_title).isShown());
        assertEquals(Arrays.asList("Dublin Jazz", "Ireland"), Host.texts(main.findViewById(R.id.favorite_recyclerview)));

        favorite.performClick();
        assertIcon(R.drawable.favorite, favorite);
        // Unfavoriting hides the favorites title on the next launch.
        assertFalse(Host.launch().findViewById(R.id.favorite_title).isShown());
    }

    @Test
    public void streamPlaysInThePlayerAndShowsInRecent() throws Exception {
        // The receiver is registered before streaming so the PLAYING broadcast is not missed.
        List<String> broadcasts = broadcasts();
        // A sixty-second stream that prepares after 500 ms, so it is still loading right after the
        // player opens.
        PlayerActivity player = stream(new MediaInfo(60000, 500));
        assertTrue(Host.texts(player.findViewById(android.R.id.content)).containsAll(Arrays.asList("Dublin Jazz", "Ireland")));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(MusicPlayerState.LOADING, MusicPlayerManager.getInstance().getState());

        // Advancing the clock by the 500 ms preparation delay completes preparation: the state
        // becomes PLAYING and the loading dialog closes.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(MusicPlayerState.PLAYING, MusicPlayerManager.getInstance().getState());
        assertFalse(loading.isShowing());
        ImageView playPause = player.findViewById(R.id.play_button);
        assertIcon(R.drawable.pause, playPause);

        playPause.performClick();
        // Local broadcasts are delivered through the main looper, so it is idled before the
        // recorded actions are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(MusicPlayerManager.getInstance().isPlaying());
        assertIcon(R.drawable.play, playPause);
        assertEquals(Arrays.asList("PLAYING", "PAUSED"), broadcasts);

        MainActivity main = Host.launch();
        // After Dublin Jazz has played, the next Home shows the recent row, whose contents arrive
        // asynchronously.
        assertTrue(main.findViewById(R.id.recent_title).isShown());
        View recent = main.findViewById(R.id.recent_recyclerview);
        Host.waitUntil(() -> Host.texts(recent).contains("Dublin Jazz"));
    }

    @Test
    public void streamThatNeverPreparesCanBeCancelledAndShowsTheProblemAlert() throws Exception {
        // A preparation delay of -1 leaves the stream loading indefinitely.
        stream(new MediaInfo(60000, -1));
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        loading.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(loading.isShowing());
        assertFalse(MusicPlayerManager.getInstance().isPlaying());

        // Twenty seconds of looper time after the cancel, the Problem alert is showing.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Dialog problem = ShadowDialog.getLatestDialog();
        assertTrue(problem.isShowing());
        assertTrue(Host.texts(problem.getWindow().getDecorView()).contains("Problem"));
    }

    @Test
    public void audioFocusLossPausesAndGainResumesOnlyWhatWasPlaying() throws Exception {
        List<String> broadcasts = broadcasts();
        // A zero preparation delay lets one idle of the looper start playback.
        ImageView playPause = stream(new MediaInfo(60000, 0)).findViewById(R.id.play_button);
        ShadowLooper.idleMainLooper();
        // The focus listener and the AudioManager are read from FastMusicPlayerManager's private
        // fields, while state is checked through MusicPlayerManager.getInstance().
        AudioManager.OnAudioFocusChangeListener focus = field(FastMusicPlayerManager.getInstance(), "afChangeListener");
        MusicPlayerManager manager = MusicPlayerManager.getInstance();
        assertTrue(manager.isPlaying());

        // A transient loss pauses at once and switches the icon to play, without waiting for the
        // looper.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(manager.isPlaying());
        assertEquals(MusicPlayerState.PAUSED, manager.getState());
        assertIcon(R.drawable.play, playPause);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("PLAYING", "PAUSED"), broadcasts);
        // Gain resumes playback because it was running when focus was lost.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isPlaying());

        // When the user paused before the loss, playback stays paused after gain.
        manager.togglePlayPause();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isPlaying());

        manager.togglePlayPause();
        // A permanent loss pauses and abandons focus with the same listener.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(manager.isPlaying());
        AudioManager audio = field(FastMusicPlayerManager.getInstance(), "audioManager");
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());

        // Playing again after the permanent loss asks for focus again.
        ShadowAudioManager.AudioFocusRequest lost = shadowOf(audio).getLastAudioFocusRequest();
        playPause.performClick();
        assertTrue(manager.isPlaying());
        assertNotSame(lost, shadowOf(audio).getLastAudioFocusRequest());
        assertEquals(focus, shadowOf(audio).getLastAudioFocusRequest().listener);
    }

    @Test
    public void logoOpensTheAudioModeOverlayWhoseButtonsWorkAndBackClosesIt() throws Exception {
        StationActivity station = Host.openStation("dublin");
        // The overlay is a framework fragment tagged mode. Back removes it and leaves the station
        // screen open.
        Fragment mode = openMode(station);
        assertTrue(mode.getView().isShown());
        station.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(station.getFragmentManager().findFragmentByTag("mode"));
        assertFalse(station.isFinishing());

        // No dialer is registered in this test, so the overlay's dial-in button shows the no-calls
        // toast and closes the overlay.
        openMode(station).getView().findViewById(R.id.dialin_button).performClick();
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This device does not currently have a way of making calls.", ShadowToast.getTextOfLatestToast());
        assertNull(station.getFragmentManager().findFragmentByTag("mode"));

        // The stream button needs Dublin's media info registered. It starts PlayerActivity and,
        // once the looper runs, closes the overlay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DUBLIN_STREAM), new MediaInfo(60000, 0));
        openMode(station).getView().findViewById(R.id.stream_button).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(station).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        assertNull(station.getFragmentManager().findFragmentByTag("mode"));

        // With no overlay left, back finishes the station screen.
        station.onBackPressed();
        assertTrue(station.isFinishing());
    }

    @Test
    public void reportIssueAndSuggestStationSendEmails() throws Exception {
        PlayerActivity player = stream(new MediaInfo(60000, 0));
        player.findViewById(R.id.issue_button).performClick();
        // The issue e-mail body gives the station name and id on two lines.
        assertEmail(player, "support@radio-app.example", "Issue With Station", "Station Name: Dublin Jazz\nStation Id: 101");

        View browse = Host.browse();
        ListView stations = browse.findViewById(R.id.list_view);
        Host.waitUntil(() -> stations.getCount() == 5);
        // The fifth row, at position 4, opens the suggestion e-mail with its empty template body.
        stations.performItemClick(stations.getChildAt(4), 4, 0);
        Activity main = (Activity) browse.getContext();
        assertEmail(main, "suggestions@mail.example", "Suggest Station", "Station Name:\nStream Url:");

        ((Spinner) browse.findViewById(R.id.country_selection)).setSelection(2);
        View empty = browse.findViewById(R.id.empty);
        Host.waitUntil(empty::isShown);
        // Country 2 lists no stations, so the empty view shows, and tapping it sends the same
        // suggestion.
        empty.performClick();
        assertEmail(main, "suggestions@mail.example", "Suggest Station", "Station Name:\nStream Url:");
    }

    @Test
    public void slowPlayerReportsLoadingPlayingAndPausedOnFocusLossAndError() throws Exception {
        String url = "http://stations.example/stream/202";
        // Station 202's stream prepares in 100 ms and reports an error one second into playback.
        MediaInfo info = new MediaInfo(60000, 100);
        info.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        List<MusicPlayerState> states = new ArrayList<>();
        SlowMusicPlayerManager slow = SlowMusicPlayerManager.getInstance();
        slow.setContext(Host.app());
        slow.setStateBlock(states::add);

        slow.play(url);
        assertEquals(Arrays.asList(MusicPlayerState.LOADING), states);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(MusicPlayerState.LOADING, MusicPlayerState.PLAYING), states);

        AudioManager.OnAudioFocusChangeListener focus = field(slow, "afChangeListener");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(MusicPlayerState.PAUSED, slow.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        AudioManager audio = field(slow, "audioManager");
        ShadowAudioManager.AudioFocusRequest lost = shadowOf(audio).getLastAudioFocusRequest();
        // Toggling after the permanent loss requests focus anew and resumes playback, adding
        // PLAYING.
        slow.togglePlayPause(true);
        assertNotSame(lost, shadowOf(audio).getLastAudioFocusRequest());

        // One more second of clock reaches the scheduled error, which ends the six-state trace:
        // LOADING, PLAYING, PAUSED for the transient loss, PAUSED for the permanent one, PLAYING
        // on toggle, and PAUSED on error.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(MusicPlayerState.LOADING, MusicPlayerState.PLAYING, MusicPlayerState.PAUSED,
                MusicPlayerState.PAUSED, MusicPlayerState.PLAYING, MusicPlayerState.PAUSED), states);
        assertFalse(slow.isPlaying());
    }

    @Test
    public void musicControllerStaysShownAfterHide() {
        Activity main = Host.launch();
        MusicController controller = new MusicController(main);
        // A proxy stands in for the player control, answering false to boolean methods, 0 to int
        // methods and null otherwise, so the controller can query it.
        controller.setMediaPlayer((MediaController.MediaPlayerControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MediaController.MediaPlayerControl.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null));
        controller.setAnchorView(main.findViewById(R.id.container));
        controller.show(0);
        // After show with a zero timeout, hide is expected not to dismiss the controller.
        controller.hide();
        assertTrue(controller.isShowing());
    }

    /** Streams Dublin Jazz from its station screen, its stream known to the device as info. */
    private static PlayerActivity stream(MediaInfo info) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DUBLIN_STREAM), info);
        StationActivity station = Host.openStation("dublin");
        station.findViewById(R.id.stream_button).performClick();
        // PlayerActivity is built from the intent the stream button started, which is how it
        // learns which station to show.
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(station).getNextStartedActivity()).setup().get();
    }

    private static Fragment openMode(StationActivity station) {
        station.findViewById(R.id.station_image).performClick();
        // Idling commits the fragment transaction so the overlay can be found by its tag.
        ShadowLooper.idleMainLooper();
        Fragment mode = station.getFragmentManager().findFragmentByTag("mode");
        assertNotNull(mode);
        return mode;
    }

    private static List<String> broadcasts() {
        // Collects PLAYING and PAUSED action names in delivery order. The receiver stays
        // registered for the rest of the test.
        List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter("PLAYING");
        filter.addAction("PAUSED");
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        return actions;
    }

    private static void assertIcon(int drawable, ImageView view) {
        // Compares the resource id the drawable was created from, not its pixels.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void assertEmail(Activity from, String to, String subject, String body) {
        // SupportController wraps the mail in a chooser, so the real intent is the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + to, mail.getDataString());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
