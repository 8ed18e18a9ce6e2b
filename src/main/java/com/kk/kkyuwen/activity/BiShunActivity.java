/*
 * Plays a stroke-order video for the id passed in the intent, and finishes at once when no id is
 * given. A background task reads the movie bytes from MovieDatabase, writes them to a cache file
 * and returns its path. Back on the main thread, the path goes to the VideoView, videoReady is set
 * and playback starts. onResume and the replay button act only once videoReady is true, and
 * tapping the container closes the screen.
 */
package com.kk.kkyuwen.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.movie.MovieDao;
import com.kk.kkyuwen.db.movie.MovieDatabase;
import com.kk.kkyuwen.log.Analytics;

import java.io.File;
import java.io.FileOutputStream;

public class BiShunActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_ID= "id";

    private LinearLayout container;
    private TextView replayButton;
    private VideoView videoView;

    private boolean videoReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bishun);

        // -1 is the default when the extra is missing, and it ends the activity without loading
        // anything.
        int id = getIntent().getIntExtra(EXTRA_ID, -1);
        if ( id == -1 ) {
            finish();
        } else {
            container = (LinearLayout) findViewById(R.id.relative_container);
            videoView = (VideoView) findViewById(R.id.video_bishun);
            replayButton = (TextView) findViewById(R.id.video_replay);

            container.setOnClickListener(this);
            replayButton.setOnClickListener(this);

            new MovieLoadTask().execute(id);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(container)) {
            finish();
        } else if ( v.equals(replayButton)) {
            if (videoReady) {
                if ( videoView.isPlaying() ) {
                    videoView.resume();
                } else {
                    videoView.start();
                }
            }
        }
    }

    protected void onResume() {
        // Set before super.onResume, because BaseActivity.onResume reads this flag to style the
        // status bar.
        setDarkStatusBar(true);
        super.onResume();
        startPlaybackIfReady();
    }

    private void startPlaybackIfReady() {
        if ( videoReady ) {
            if ( !videoView.isPlaying() ) {
                videoView.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // videoView is still null when onCreate finished early for a missing id.
        super.onDestroy();
        if ( videoView != null ) {
            videoView.stopPlayback();
        }
    }

    private class MovieLoadTask  extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // Runs off the main thread; the returned path, or null on failure, is handed to
            // onPostExecute.
            return loadMovieCache(params);
        }

        @Override
        protected void onPostExecute(String path) {
            onMovieLoaded(path);
        }

        // Writes the stored stroke-order movie to a cache file so VideoView can play it
        protected String loadMovieCache(Integer... params) {
            int id = params[0];

            MovieDao.MovieRecord mr = null;
            // If no record is found, the write below throws; the catch logs it and null is
            // returned.
            mr = MovieDatabase.getInstance().getMovie(id, 2L);

            // Null when shared storage is unavailable; onMovieLoaded then ignores the null path.
            File externalCacheDir = getExternalCacheDir();
            if ( externalCacheDir == null ) {
                return null;
            }

            String moviePath = externalCacheDir.getAbsolutePath() + "/movie/" ;
            File movieDir = new File(moviePath);
            if ( !movieDir.exists() ) {
                movieDir.mkdirs();
            }

            // Every load reuses the same file name, so an older cache is deleted and replaced.
            moviePath = moviePath + "movie.cache";
            File movie = new File(moviePath);
            if ( movie.exists() ) {
                movie.delete();
            }

            try {
                FileOutputStream fo = new FileOutputStream(movie);
                try {
                    fo.write(mr.data);
                    fo.flush();
                } finally {
                    fo.close();
                }
            } catch (Exception e) {
                // Element 0 of a fresh Throwable's trace is this method's own frame, which gives a
                // file-and-line tag for the error report.
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.getMessage());
                return null;
            }

            return moviePath;
        }

        protected void onMovieLoaded(String movie) {
            // Empty or null means the load failed, so the video stays unready and replay clicks do
            // nothing.
            if (!TextUtils.isEmpty(movie)) {
                videoView.setVideoPath(movie);
                videoReady = true;
                startPlaybackIfReady();
            }
        }
    }

}
