/*
 * Shows one aarti item passed in the launching intent: its text, a header image loaded with Glide,
 * and an audio player with a seek bar, plus a hidden settings panel that sets text size and color.
 * Audio comes from a bundled asset, or for items flagged as downloadable, from a file under
 * /sdcard that the inner AsyncTask fetches on the first press of the play button. The one seek bar
 * is shared: during a download it shows percent progress, afterwards the playback position in
 * milliseconds, kept current by a Handler runnable every 100 ms. onPause and onDestroy stop that
 * polling and the player, and onDestroy also cancels an unfinished download.
 */
package com.velverix.matakiaarti;

import android.animation.Animator;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import model.Aartus;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    Aartus aartiObject;
    private Toolbar toolbar;
    AppBarLayout appBarLayout;
    private ImageButton pause;
    /**
     * Static, so it outlives a single activity instance; while it is 0 the next play press sets
     * the seek bar maximum, and onDestroy puts it back to 0.
     */
    public static int oneTimeOnly = 0;
    public DownloadFileFromURL downloadFile;
    private MediaPlayer mediaPlayer;
    private Handler myHandler;
    /**
     * Both times are in milliseconds; finalTime comes from getDuration after prepare, and
     * startTime from the player's current position.
     */
    private long startTime = 0;
    private long finalTime = 0;
    private SeekBar seekBar, textSeekBar, colorseekBar;
    /**
     * Decides whether a press on the play button starts or pauses playback; onPause clears it too.
     */
    private boolean isAudioPlaying = false;
    public FloatingActionButton settings;
    public ImageView toolbarImg;
    public CollapsingToolbarLayout collapsingToolbarLayout;
    RelativeLayout relative, settingsView;
    public ImageView close;
    public TextView aartiText, size;
    /**
     * Together with isFromDownload this picks the branch in onClick: downloadable and not yet
     * loaded starts a download, anything else plays or pauses.
     */
    public boolean isdownloaded = false;
    public boolean isFromDownload = false;
    boolean isNetworkAvailable = false;
    /**
     * Ads
     */
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private Runnable updatefileSize = new Runnable() {
        @Override
        public void run() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /**
         * intializeing the components
         */
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // The launching intent must carry an Aartus under the key "aarti"; the lines below read it
        // without a null check.
        aartiObject = (Aartus) getIntent().getSerializableExtra("aarti");
        pause = (ImageButton) findViewById(R.id.pause);
        toolbarImg = (ImageView) findViewById(R.id.toolbarImg);
        mediaPlayer = new MediaPlayer();
        myHandler = new Handler();
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setClickable(true);
        pause.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        settings = (FloatingActionButton) findViewById(R.id.settings);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Inflated with no parent, then added to the collapsing toolbar and kept invisible until
        // showsetting reveals it.
        settingsView = (RelativeLayout) getLayoutInflater().inflate(R.layout.settings, null);
        close = (ImageView) settingsView.findViewById(R.id.cross);
        aartiText = (TextView) findViewById(R.id.aartiText);
        size = (TextView) findViewById(R.id.size);

        textSeekBar = (SeekBar) settingsView.findViewById(R.id.textseekBar);
        colorseekBar = (SeekBar) settingsView.findViewById(R.id.colorseekBar);
        /**
         * Check for downloaded file
         */
        isFromDownload = Boolean.parseBoolean(aartiObject.getIsFromDownload());
        collapsingToolbarLayout.addView(settingsView);
        settingsView.setVisibility(View.INVISIBLE);
        // The starting size comes from the static AppUtility.fontSize, so a size picked for one
        // item carries over to the next one opened in the same process.
        textSeekBar.setProgress(AppUtility.fontSize);
        aartiText.setText(aartiObject.getInHindi());
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

        Glide.with(this)
                .load(aartiObject.getImage())
                .placeholder(R.drawable.loading)
                .error(R.drawable.error_img)
                .into(toolbarImg);

        // COMPLEX_UNIT_PX makes the progress value a pixel size, so progress 24 gives 24 px text
        // rather than 24 sp.
        aartiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSeekBar.getProgress());

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsView.setVisibility(View.INVISIBLE);
            }
        });
        textSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                /**
                 * Setting the size of textview
                 */
                AppUtility.fontSize = progress;
                aartiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        /**
         * Setting the color of text
         */
        colorseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                updateBackground(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showsetting();
            }
        });
        // isFromDownload comes from Boolean.parseBoolean, so only the string "true" in any case
        // selects the downloaded file; null or any other value plays the bundled asset.
        if (!isFromDownload) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("Sukhkarta Dukhharta.mp3");
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare is synchronous, and getDuration only gives a valid length once it has
                // returned.
                mediaPlayer.prepare();
                pause.setBackgroundResource(R.drawable.play);
                finalTime = mediaPlayer.getDuration();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            loadMusicFromFile();
        }
    }

    /**
     * Maps the bar to a hue at full saturation and brightness: hue = 360 * progress / 100, so the
     * bar spans one hue circle over 0 to 100. Example: progress 50 gives hue 180, pure cyan.
     * Progress 0 is handled apart because hue 0 would be red; it gives black instead.
     */
    private void updateBackground(int progress) {
        if (progress != 0) {
            float[] hsvColor = {0, 0, 0};

            hsvColor[0] = 360f * progress / 100.0f;
            hsvColor[1] = 1.0f;
            hsvColor[2] = 1.0f;
            aartiText.setTextColor(Color.HSVToColor(hsvColor));
        } else {
            aartiText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        }

    }
    /**
     * for showing settings
     */
    public void showsetting() {
        // Only acts while the panel is hidden; closing goes through the cross icon, which hides it
        // again.
        if (settingsView.getVisibility() == View.INVISIBLE) {
            int x = settingsView.getRight();
            int y = settingsView.getBottom();
            int startRadius = 0;
            settingsView.setVisibility(View.VISIBLE);
            // The reveal grows from the bottom-right corner, so the radius must reach the far
            // corner: a 300 by 400 panel gives hypot 500. Visibility is set first so the reveal
            // animates a visible view.
            int endRadius = (int) Math.hypot(settingsView.getWidth(), settingsView.getHeight());
            /**
             * Animating the settings view
             */
            Animator anim = ViewAnimationUtils.createCircularReveal(settingsView, x, y, startRadius, endRadius);
            anim.start();
        }
    }

    /**
     * loading downloaded music
     */
    public void loadMusicFromFile() {
        try {
            // Must match the path DownloadFileFromURL writes to, since this is how a finished
            // download gets loaded.
            File f = new File("/sdcard/" + aartiObject.getAudioName());
            // When the file is absent this constructor throws FileNotFoundException, an
            // IOException, so the catch below shows the download icon and isdownloaded keeps its
            // value.
            FileInputStream fis = new FileInputStream(f);
            if (f != null) {
                // Once setDataSource has returned the player no longer needs the stream's
                // descriptor, so it is closed before prepare.
                mediaPlayer.setDataSource(fis.getFD());
                fis.close();
                mediaPlayer.prepare();
                finalTime = mediaPlayer.getDuration();
                isdownloaded = true;
                pause.setBackgroundResource(R.drawable.play);
            } else {
                isdownloaded = false;
                pause.setBackgroundResource(R.drawable.download_enabled);
            }
        } catch (IOException e) {
            pause.setBackgroundResource(R.drawable.download_enabled);
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.pause) {
            // First press on a downloadable item that is not yet loaded starts a download. The
            // button stays disabled until it ends, and loadMusicFromFile sets isdownloaded once the
            // file loads, so the next press goes to play or pause.
            if (!isdownloaded && isFromDownload) {
                // The disabled icon is set before the network check; with no connection the button
                // itself stays enabled, so another press tries again.
                pause.setBackgroundResource(R.drawable.download_disabled);
                isNetworkAvailable = AppUtility.isNetworkAvailable(this);
                if (isNetworkAvailable) {
                    pause.setEnabled(false);
                    downloadFile = new DownloadFileFromURL();
                    downloadFile.execute(aartiObject.getAudioLink());
                } else {
                    Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                }
            } else {
                isdownloaded = true;
                // Toggles between the two states using isAudioPlaying rather than asking the
                // player.
                if (!isAudioPlaying) {
                    myHandler.postDelayed(UpdateSongTime, 100);
                    pause.setBackgroundResource(R.drawable.pause);
                    // The player starts 50 ms later on a separate main-thread Handler, so the
                    // lines after this block run first with finalTime from prepare and startTime
                    // from the last update or pause.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.start();
                            finalTime = mediaPlayer.getDuration();
                            startTime = mediaPlayer.getCurrentPosition();
                            // Formats minutes and leftover seconds without zero padding: 65000 ms
                            // gives "1:5".
                            size.setText(TimeUnit.MILLISECONDS.toMinutes(startTime) + ":" + (TimeUnit.MILLISECONDS.toSeconds(startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime))) + "/" +
                                    TimeUnit.MILLISECONDS.toMinutes(finalTime) + ":" + (TimeUnit.MILLISECONDS.toSeconds(finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)))
                            );
                        }
                    }, 50);
                    if (oneTimeOnly == 0) {
                        // The maximum is the duration in milliseconds, so progress values are
                        // positions that onProgressChanged can pass straight to seekTo; a 245000
                        // ms track gives a maximum of 245000.
                        seekBar.setMax((int) finalTime);
                        oneTimeOnly = 1;
                    }
                    seekBar.setProgress((int) startTime);
                    myHandler.postDelayed(UpdateSongTime, 100);
                    isAudioPlaying = true;
                } else {
                    // removeCallbacks drops every pending post of UpdateSongTime on myHandler,
                    // ending the polling before the player pauses.
                    myHandler.removeCallbacks(UpdateSongTime);
                    mediaPlayer.pause();
                    pause.setBackgroundResource(R.drawable.play);
                    isAudioPlaying = false;
                }
            }
        }


    }

    /**
     * Keeps the seek bar in step with the playback position
     */
    private Runnable UpdateSongTime = new Runnable() {

        // Runs on the main thread through myHandler and reposts itself every 100 ms, so it keeps
        // going until removeCallbacks is called in pause, onPause or onDestroy.
        public void run() {
            startTime = mediaPlayer.getCurrentPosition();
            seekBar.setProgress((int) startTime);
            myHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This fires both for user drags and for setProgress calls from the update runnable and
        // the download task; only a user drag moves the player.
        if (fromUser == true) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
            }
            myHandler.postDelayed(UpdateSongTime, 100);
        }
        // The label is rewritten on every change; during a download onProgressUpdate calls
        // setProgress first and then sets its size text, so the size text is what stays.
        size.setText(TimeUnit.MILLISECONDS.toMinutes(progress) + ":" + (TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress))) + "/" +
                TimeUnit.MILLISECONDS.toMinutes(finalTime) + ":" + (TimeUnit.MILLISECONDS.toSeconds(finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)))
        );
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaves isAudioPlaying false and the play icon showing, so the next press resumes from
        // the paused position.
        if (mediaPlayer != null) {
            myHandler.removeCallbacks(UpdateSongTime);
            pause.setBackgroundResource(R.drawable.play);
            mediaPlayer.pause();
            isAudioPlaying = false;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is shown after super.onBackPressed has begun finishing the activity.
        mInterstitialAd.show();
    }

    /**
     * This is responsible for downloading the file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Bytes read so far; a long, so total * 100 cannot overflow int for large files.
         */
        long total = 0;
        /**
         * Taken from the Content-Length header, which is -1 when the server does not send one.
         */
        int lenghtOfFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar shows percent while downloading, so taps on it are turned off until
            // onPostExecute.
            seekBar.setClickable(false);

        }


        @Override
        protected String doInBackground(String... f_url) {

            try {
                URL url = new URL(f_url[0]);
                // This connection is used only to read the length; the bytes are read through a
                // second url.openStream call below.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                lenghtOfFile = conection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                OutputStream output = new FileOutputStream("/sdcard/" + aartiObject.getAudioName());
                // Reads 1 KB at a time and publishes progress after each read. Example: 512000 of
                // 2048000 bytes gives 25. A length of 0 makes the division throw, which lands in
                // the catch below.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, including a lost connection mid-read, ends here; onPostExecute
                // still runs afterwards.
                Log.e("Error: ", "Download failed", e);
                // A partial file must not be loaded as the downloaded audio.
                new File("/sdcard/" + aartiObject.getAudioName()).delete();
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            seekBar.setProgress(Integer.parseInt(progress[0]));
            // Shows bytes received against the expected total, both passed through
            // AppUtility.getSizeInMB.
            size.setText(AppUtility.getSizeInMB(total) + "/" + AppUtility.getSizeInMB(lenghtOfFile) + "MB");
        }

        @Override
        protected void onPostExecute(String file_url) {

            // Prepares the player from the newly saved file, if the download completed; the seek bar
            // is then reset to 0 for playback.
            loadMusicFromFile();
            // Re-enabled whether or not the download worked; after a failure loadMusicFromFile has
            // put back the download icon, so a press retries.
            pause.setEnabled(true);
            seekBar.setClickable(true);
            // Resets the bar from its percent value to 0 so it starts as a playback position.
            seekBar.setProgress(0);
        }

    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            // Resets the static counter so the next instance sets the seek bar maximum again.
            oneTimeOnly = 0;
            startTime = 0;
            finalTime = 0;
            myHandler.removeCallbacks(UpdateSongTime);
            // The player is stopped, reset and released in that order, then nulled so the null
            // checks elsewhere skip it.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        seekBar = null;
        // A task cancelled before it ends gets onCancelled instead of onPostExecute under the
        // AsyncTask contract, so loadMusicFromFile does not run on the released player.
        if (downloadFile != null) {
            if (downloadFile.getStatus() != AsyncTask.Status.FINISHED) {
                downloadFile.cancel(true);
            }
        }

        super.onDestroy();
    }
}
