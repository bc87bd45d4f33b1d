/*
 * Drives MainActivity under Robolectric through an intent carrying an Aartus. The tests cover the
 * Hindi text and header image, bundled playback on the shadow media player, seeking, the settings
 * panel, the text size and colour bars, downloading the audio from a local HTTP server, and the
 * interstitial on back press. Simulated time advances by idling the main looper, so playback
 * positions and the screen's periodic updates follow those milliseconds, while Glide and the
 * download task run on real threads that waitFor polls. The list tests and StartApp share waitFor,
 * drawSettled and loadedPixel.
 */
package com.velverix.matakiaarti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import model.Aartus;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshStart() {
        // A fresh process: the statics the screen keeps, and a decoder that reads 2:05 of audio.
        MainActivity.oneTimeOnly = 0;
        // 28 is the starting text size; the text-size test raises it to 40, and without this reset
        // later screens would start at 40.
        AppUtility.fontSize = 28;
        // Every data source reports a duration of 125000 ms and a preparation delay of 0 ms, which
        // is the "2:5" that the labels show.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(125000, 0));
    }

    /**
     * isFromDownload is a string: "false" plays the named bundled audio, while "true" first
     * fetches audioLink into /sdcard under audioName.
     */
    private static Aartus aarti(String isFromDownload, String audioName, String audioLink) {
        Aartus aarti = new Aartus();
        aarti.setAartiTitle("Sukhkarta Dukhharta");
        aarti.setInHindi("सुखकर्ता दुःखहर्ता");
        aarti.setImage("file:///android_asset/sukhkarta.png");
        aarti.setIsFromDownload(isFromDownload);
        aarti.setAudioName(audioName);
        aarti.setAudioLink(audioLink);
        return aarti;
    }

    /**
     * Passes the aarti under the same "aarti" extra the list screen uses; setup runs create
     * through resume.
     */
    private static ActivityController<MainActivity> start(Aartus aarti) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("aarti", aarti);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static MainActivity open(Aartus aarti) {
        return start(aarti).get();
    }

    private static Aartus bundled() {
        return aarti("false", "Sukhkarta Dukhharta.mp3", "");
    }

    private static MainActivity openBundled() {
        return open(bundled());
    }

    /**
     * Compares button states by the drawable resource each background was inflated from, since the
     * drawables themselves cannot be compared by value.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.size)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward, running everything posted for that span, including
     * the screen's repeated position updates and the shadow player's progress.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads work and runs what they post, until done or five seconds pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms; on timeout it returns without failing, so the assertion
        // that follows reports the error.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    /** The view as drawn once Glide's crossfade, which starts at its first draw, is over a second later. */
    static Bitmap drawSettled(View view) {
        // The view must already be laid out, because createBitmap throws for a zero width or
        // height; the second draw paints over the first on the same canvas.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        view.draw(canvas);
        idle(1000);
        view.draw(canvas);
        return shot;
    }

    /** The colour at the middle of the view, once Glide has put an image in place of the loading placeholder. */
    static int loadedPixel(ImageView view) throws InterruptedException {
        // Glide loads off the main thread, so this polls until the drawable no longer comes from
        // the loading placeholder before sampling the centre pixel.
        waitFor(() -> shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.loading);
        return drawSettled(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheHindiTextAndLoadsTheHeaderImage() throws InterruptedException {
        MainActivity activity = openBundled();
        assertEquals("सुखकर्ता दुःखहर्ता", ((TextView) activity.findViewById(R.id.aartiText)).getText().toString());
        // Checks the colour of the loaded header image, not merely that some drawable is set.
        assertEquals(0xFFF9A825, loadedPixel(activity.findViewById(R.id.toolbarImg)));
    }

    @Test
    public void playsAndPausesTheBundledAudioAndLeavingPauses() {
        // Keeps the controller so the screen can be paused and resumed later in the test.
        ActivityController<MainActivity> screen = start(bundled());
        MainActivity activity = screen.get();
        ImageButton button = activity.findViewById(R.id.pause);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(R.drawable.play, background(button));

        button.performClick();
        idle(50);
        assertEquals(R.drawable.pause, background(button));
        // Minutes and seconds are not zero-padded: 0 ms of 125000 ms reads "0:0/2:5".
        assertEquals("0:0/2:5", label(activity));
        idle(3000);
        int position = seekBar.getProgress();
        // Three simulated seconds of play move the bar to at least 2900 ms, and its maximum is the
        // player's duration.
        assertTrue(position >= 2900);
        assertEquals(125000, seekBar.getMax());

        button.performClick();
        assertEquals(R.drawable.play, background(button));
        idle(3000);
        // While paused the position stays exactly where it was.
        assertEquals(position, seekBar.getProgress());

        button.performClick();
        idle(1500);
        // Pausing the screen pauses playback and restores the play icon; resuming does not restart
        // playback, so a further press is needed.
        screen.pause();
        assertEquals(R.drawable.play, background(button));
        idle(3000);
        screen.resume();
        button.performClick();
        idle(50);
        // About 2.9 s before the first pause plus 1.5 s more gives roughly 4.4 s, so the label
        // shows 0:4 and the 3 s spent paused are not counted.
        assertEquals("0:4/2:5", label(activity));
    }

    @Test
    public void draggingTheSeekBarSeeksThePlayer() {
        MainActivity activity = openBundled();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // Starting and then pausing leaves the player prepared but still, so the drag seeks a
        // player that exists.
        activity.findViewById(R.id.pause).performClick();
        idle(50);
        activity.findViewById(R.id.pause).performClick();

        float y = seekBar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A drag from x = 10 to the middle of the bar should land near half of 125000 ms, 62500,
        // so the bounds 30000 and 95000 leave room for the thumb and padding.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, y, 0));
        int target = seekBar.getProgress();
        assertTrue(target > 30000 && target < 95000);
        idle(200);
        // UpdateSongTime has read the player back: it stands where the drag left it.
        assertEquals(target, seekBar.getProgress());
        // The label is recomputed from the drag target, for example 62500 ms gives "1:2/2:5".
        assertEquals(target / 60000 + ":" + target / 1000 % 60 + "/2:5", label(activity));
    }

    @Test
    public void settingsButtonRevealsThePanelAndTheCrossHidesIt() {
        MainActivity activity = openBundled();
        View cross = activity.findViewById(R.id.cross);
        // The panel is the cross button's parent, so the test needs no id of its own for it.
        View panel = (View) cross.getParent();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        activity.findViewById(R.id.settings).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        cross.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void textSizeBarSetsTheSizeAndKeepsItForTheNextAarti() {
        MainActivity activity = openBundled();
        ((SeekBar) activity.findViewById(R.id.textseekBar)).setProgress(40);
        assertEquals(40f, ((TextView) activity.findViewById(R.id.aartiText)).getTextSize(), 0f);
        assertEquals(40, AppUtility.fontSize);

        // A second screen in the same test reads the stored size back into both the bar and the
        // text.
        MainActivity next = openBundled();
        assertEquals(40, ((SeekBar) next.findViewById(R.id.textseekBar)).getProgress());
        assertEquals(40f, ((TextView) next.findViewById(R.id.aartiText)).getTextSize(), 0f);
    }

    @Test
    public void colourBarSetsTheHueAndZeroGivesBlack() {
        MainActivity activity = openBundled();
        SeekBar colour = activity.findViewById(R.id.colorseekBar);
        TextView text = activity.findViewById(R.id.aartiText);
        colour.setProgress(50);
        // Progress 50 must give exactly Color.CYAN, and 0 is a special case that gives colorBlack
        // instead of a hue.
        assertEquals(Color.CYAN, text.getCurrentTextColor());
        colour.setProgress(0);
        assertEquals(activity.getResources().getColor(R.color.colorBlack), text.getCurrentTextColor());
    }

    @Test
    public void downloadsTheAudioWithANetworkAndOnlyThen() throws Exception {
        // The download writes /sdcard/<audioName>, so the directory must exist and any file left
        // from an earlier run is removed.
        new File("/sdcard").mkdirs();
        File file = new File("/sdcard/download_test.mp3");
        file.delete();
        byte[] audio = new byte[1024 * 1024];
        // One non-zero byte means a file of zeros, or one shifted by an offset, would fail the
        // final comparison.
        audio[7] = 42;
        // Holds back the second half of the body so the test can check the screen halfway through
        // the download.
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 lets the system choose a free port; the cached pool keeps a handler blocked on
        // the latch from holding up other requests.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // The full Content-Length is announced, so after half the bytes the progress reads 50
            // percent.
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(audio, 0, audio.length / 2);
                body.flush();
                rest.await();
                body.write(audio, audio.length / 2, audio.length / 2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // Sends half the audio, then drops the connection.
        server.createContext("/broken", exchange -> {
            // A length of 0 means a chunked body with no declared size; the exception ends the
            // exchange before it completes.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(audio, 0, audio.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        server.start();
        String link = "http://localhost:" + server.getAddress().getPort() + "/download_test.mp3";
        try {
            MainActivity activity = open(aarti("true", "download_test.mp3", link));
            ImageButton button = activity.findViewById(R.id.pause);
            SeekBar seekBar = activity.findViewById(R.id.seekBar);
            assertEquals(R.drawable.download_enabled, background(button));

            button.performClick();
            // While downloading, the button shows the disabled icon and is disabled, the bar
            // counts percent, and the label shows megabytes received of the total, as getSizeInMB
            // formats them.
            assertEquals(R.drawable.download_disabled, background(button));
            waitFor(() -> seekBar.getProgress() == 50);
            assertEquals(50, seekBar.getProgress());
            assertEquals("0.50/1.00MB", label(activity));
            assertFalse(button.isEnabled());
            rest.countDown();
            // downloadFile is the screen's AsyncTask field; FINISHED means its result has been
            // delivered.
            waitFor(() -> activity.downloadFile.getStatus() == AsyncTask.Status.FINISHED);
            assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
            // Once the whole file is written the same button becomes play, and pressing it plays
            // the downloaded file at the provider's 2:05.
            assertEquals(R.drawable.play, background(button));
            assertTrue(button.isEnabled());
            button.performClick();
            idle(50);
            assertEquals(R.drawable.pause, background(button));
            assertEquals("0:0/2:5", label(activity));

            // A download that breaks off leaves no partial file to play, and offers the download again.
            file.delete();
            // Same aarti and file name, but pointed at the context that breaks off halfway.
            MainActivity broken = open(aarti("true", "download_test.mp3", link.replace("download_test.mp3", "broken")));
            broken.findViewById(R.id.pause).performClick();
            waitFor(() -> broken.downloadFile.getStatus() == AsyncTask.Status.FINISHED);
            assertFalse(file.exists());
            assertEquals(R.drawable.download_enabled, background(broken.findViewById(R.id.pause)));

            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the press shows a toast and starts no download.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            MainActivity offline = open(aarti("true", "download_test.mp3", link));
            offline.findViewById(R.id.pause).performClick();
            assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
            assertFalse(file.exists());
            // A second press tries the download again instead of playing nothing.
            offline.findViewById(R.id.pause).performClick();
            // Both presses are counted, so the second also checked the network and toasted instead
            // of trying to play the missing file.
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            // Stops at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void backFinishesTheScreenAndShowsTheInterstitial() {
        MainActivity activity = openBundled();
        // The stub logs only when loadAd was called earlier, so this line shows the screen loaded
        // the interstitial and then called show on back.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("Interstitial shown for ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }
}
