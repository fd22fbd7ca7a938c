/*
 * Drives the music playback screen: it binds the controls, passes button clicks to
 * categoryListener, and redraws title, singer, progress, time labels, play-mode icon and album art
 * for a song. initView reads the play state, position and duration from MusicServiceClient to fill
 * the progress and to choose whether the album plate spins, while resetView zeroes everything for
 * a new song. Artwork is cropped and blurred on a TaskExecutor thread, then handed to the views
 * through AppCore.handler. The rotation animator is shared state: startRotation builds one only
 * when none exists, and stopRotation cancels and clears it.
 */
package com.pelnemex.airmorenew.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnemex.common.date.DateFormatter;
import lib.app.mvp.view.BaseView;

import com.airmore.R;
import com.pelnemex.airmorenew.update.MusicCollectionManager;
import com.pelnemex.airmorenew.ui.widget.CircleProgressView;
import com.pelnemex.airmorenew.ui.widget.MarqueeTextView;
import com.pelnemex.airmorenew.util.ArtworkUtils;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import app.core.AppCore;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.image.BitmapUtil;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Music playback screen.
 */

public class PlayMusicDelegate extends BaseView implements View.OnClickListener {
    public ImageView backButton;
    public ImageView menuButton;
    public MarqueeTextView titleView;      // Scrolling song title
    private TextView singerView;
    public ImageView blurBackground;      // Blurred album art background
    /**
     * Only this class touches it; the rotation animator writes its angle on every frame.
     */
    private CircleImageView albumView;      // Rotating album plate
    public CircleProgressView progressView; // Circular progress ring

    public ImageView loveButton;
    public ImageView previousButton;
    public ImageView playButton;
    public ImageView nextButton;
    public ImageView modeButton;

    public TextView startTimeView;
    public TextView endTimeView;
    public SeekBar seekBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_play_music;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        backButton = (ImageView) findView(R.id.iv_back);
        menuButton = (ImageView) findView(R.id.iv_menu);
        titleView = (MarqueeTextView) findView(R.id.tv_title);
        singerView = (TextView) findView(R.id.tv_singer);
        blurBackground = (ImageView) findView(R.id.iv_blur_bg);
        albumView = (CircleImageView) findView(R.id.civ_music_plate);
        progressView = (CircleProgressView) findView(R.id.cpv_music_progress);
        // Grey track with orange progress; a maximum of 100 makes the progress a percentage, the
        // same scale the seek bar uses.
        progressView.setBgColor(Color.rgb(136, 136, 136));
        progressView.setProgressColor(Color.rgb(255, 131, 0));
        progressView.setMaxProgress(100);

        loveButton = (ImageView) findView(R.id.iv_love);
        previousButton = (ImageView) findView(R.id.iv_pre);
        playButton = (ImageView) findView(R.id.iv_play);
        nextButton = (ImageView) findView(R.id.iv_next);
        modeButton = (ImageView) findView(R.id.iv_model);

        startTimeView = (TextView) findView(R.id.tv_start_time);
        endTimeView = (TextView) findView(R.id.tv_end_time);
        seekBar = (SeekBar) findView(R.id.sb_seekbar);

        // Same 0 to 100 scale as progressView, so initView can set one computed percentage on
        // both.
        seekBar.setMax(100);
        seekBar.setFocusable(false);
        seekBar.setFocusableInTouchMode(false);

        // All seven buttons share one listener; onClick does not tell them apart and leaves that
        // to the receiver of the view.
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        loveButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a categoryListener the click is silently dropped.
        if (categoryListener != null) {
            categoryListener.onChanged(view);
        }
    }

    /**
     * Hide the secondary control buttons (love, prev, next, mode).
     */
    public void hideSecondaryControls() {
        // INVISIBLE rather than GONE keeps their layout space, so the play button does not move.
        loveButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        modeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Set the play/repeat icon for the current mode.
     *
     * @param mode Play mode (0=repeat-all, 2=shuffle, 3=repeat-one).
     */
    public void setPlayMode(int mode) {
        // Mode 1 and any value above 3 leave the current icon unchanged.
        if (mode == 0) {
            modeButton.setImageResource(R.mipmap.mm_repeat_all_white);
        } else if (mode != 1) {
            if (mode == 2) {
                modeButton.setImageResource(R.mipmap.mm_shuffle_white);
            } else if (mode == 3) {
                modeButton.setImageResource(R.mipmap.mm_repeat_song_white);
            }
        }
    }

    /**
     * Initialise all views for a music item.
     *
     * @param musicInfo     Metadata for the current song.
     * @param isOnlineRadio True hides the love button.
     */
    public void initView(MusicInfo musicInfo, boolean isOnlineRadio) {
        // Returns early before setupViews has run (titleView still null) or when there is no song.
        if (titleView == null || musicInfo == null) {
            Log.d("PlayMusicDelegate", "还未初始化完全!");
            return;
        }
        Log.d("PlayMusicDelegate", "initView MusicInfo:" + musicInfo.toString());

        titleView.setText(musicInfo.title);
        titleView.setWindowManager(getActivity().getWindowManager());

        setSingerName(musicInfo);

        // Favourites are looked up by the song id turned into a string.
        boolean isFavorite = MusicCollectionManager.getInstance().isFavorite(String.valueOf(musicInfo.id));
        loveButton.setSelected(isFavorite);

        // Love button is only available for non-network items.
        if (URLUtil.isNetworkUrl(musicInfo.path) || isOnlineRadio) {
            loveButton.setVisibility(View.INVISIBLE);
        } else {
            loveButton.setVisibility(View.VISIBLE);
        }

        // Initialise progress and time labels for player states 2 and 3.
        if (MusicServiceClient.getInstance().getPlayState() == 3
                || MusicServiceClient.getInstance().getPlayState() == 2) {
            int time = MusicServiceClient.getInstance().getCurrentPosition();
            int duration = MusicServiceClient.getInstance().getDuration();
            startTimeView.setText(DateFormatter.formatDuration(time));
            Log.e("PlayMusicDelegate", "time: " + time + ", duration: " + duration);

            if (duration <= 0) {
                seekBar.setProgress(0);
                progressView.setProgress(0);
            } else {
                // Position as a percent of duration, e.g. 45000 ms of 180000 ms gives 4500000 /
                // 180000 = 25.
                seekBar.setProgress((time * 100) / duration);
                progressView.setProgress((time * 100) / duration);
            }

            // The song's own duration is preferred; 0 falls back to the duration reported by the
            // player.
            long musicDuration = musicInfo.duration;
            if (musicDuration == 0) {
                endTimeView.setText(DateFormatter.formatDuration(duration));
            } else {
                endTimeView.setText(DateFormatter.formatDuration(musicDuration));
            }
        }

        // Album rotation and title marquee follow the player state.
        if (MusicServiceClient.getInstance().getPlayState() == 3) {
            stopRotation();
            albumView.setRotation(0);
            titleView.startScroll();
        } else {
            startRotation();
            titleView.stopScroll();
        }

        loadArtwork(musicInfo);
    }

    /**
     * Load and display album art, with a blurred version set as the background.
     * Heavy work runs on a background thread.
     */
    private void loadArtwork(final MusicInfo musicInfo) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With no album art, the bundled default artwork is decoded instead, so artwork is
                // never null below.
                Bitmap artwork = ArtworkUtils.getAlbumArt(musicInfo, true);
                if (artwork == null) {
                    artwork = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.default_artwork);
                }

                int width = artwork.getWidth();
                int height = artwork.getHeight();
                // The shorter side becomes the square size, e.g. 800 x 600 gives 600 and a centre
                // crop of 600 x 600.
                final int targetSize = (width > height) ? height : width;
                Log.d("PlayMusicDelegate", "width: " + width + ", height: " + height);

                Bitmap scaledArtwork = BitmapUtil.scaleCenterCrop(artwork, targetSize, targetSize, null);
                if (scaledArtwork != null) {
                    // The original is recycled only when cropping returned a different bitmap; if
                    // it returned null the uncropped artwork is kept.
                    if (scaledArtwork != artwork) {
                        artwork.recycle();
                    }
                    artwork = scaledArtwork;
                }

                // A separate final copy is needed because artwork is reassigned above and the
                // posted Runnable must capture a final value.
                final Bitmap finalArtwork = artwork;
                // Blurring runs on a quarter-size copy, e.g. 600 x 600 becomes 150 x 150, which
                // keeps the blur cheap.
                final Bitmap blurred = ArtworkUtils.blurBitmap(
                        Bitmap.createScaledBitmap(artwork, artwork.getWidth() / 4, artwork.getHeight() / 4, false),
                        2,
                        true);

                // The album image is posted after 10 ms and the blurred background after 50 ms, so
                // the plate appears first.
                AppCore.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        albumView.setImageBitmap(finalArtwork);
                    }
                }, 10);

                AppCore.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blurBackground.setImageBitmap(blurred);
                    }
                }, 50);
            }
        });
    }

    /**
     * Reset the album rotation and restart it.
     */
    public void restartRotation() {
        // stopRotation clears the animator, so startRotation builds a fresh one; resetting the
        // angle first makes the new turn run 0 to 360.
        stopRotation();
        albumView.setRotation(0);
        startRotation();
    }

    /**
     * Reset title, progress and time labels for a song and stop the album rotation.
     */
    public void resetView(MusicInfo musicInfo) {
        if (titleView == null || musicInfo == null) {
            Log.d("PlayMusicDelegate", "resetView");
            return;
        }
        Log.d("PlayMusicDelegate", "resetView MusicInfo:" + musicInfo.toString());

        titleView.setText(musicInfo.title);
        titleView.setWindowManager(getActivity().getWindowManager());

        setSingerName(musicInfo);

        seekBar.setProgress(0);
        progressView.setProgress(0);
        startTimeView.setText(DateFormatter.formatDuration(0L));
        // The end label shows the song's stored duration, even when it is 0.
        endTimeView.setText(DateFormatter.formatDuration(musicInfo.duration));

        // Leaves the plate upright and still until startRotation or restartRotation is called.
        albumView.setRotation(0);
        stopRotation();
    }

    /**
     * Show the singer name, or the unknown-singer text when the artist is "<unknown>".
     */
    public void setSingerName(MusicInfo musicInfo) {
        String artist = musicInfo.artist;
        // Only the exact string "<unknown>" is replaced; null or empty artists are shown as they
        // are.
        if ("<unknown>".equals(artist)) {
            artist = getActivity().getString(R.string.unknown_singer);
        }
        singerView.setText(artist);
    }

    // Current rotation animator for the album plate.
    private ValueAnimator rotateAnimator;

    /**
     * Start the slow continuous rotation animation on the album plate.
     */
    public void startRotation() {
        // Repeated calls while an animator exists do nothing, so a spinning plate is never given a
        // second animator.
        if (rotateAnimator == null) {
            rotateAnimator = new ValueAnimator();
            // One full turn takes 103680 ms, about 104 seconds, repeating forever.
            rotateAnimator.setDuration(103680L);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // Starting from the current angle resumes where the plate stopped, e.g. 90 degrees
            // animates 90 to 450.
            rotateAnimator.setObjectValues(0.0f + albumView.getRotation(), 360.0f + albumView.getRotation());
            rotateAnimator.setInterpolator(new LinearInterpolator());
            // Plain linear interpolation between the two Float values; with the linear
            // interpolator the speed is constant.
            rotateAnimator.setEvaluator(new TypeEvaluator<Float>() {
                @Override
                public Float evaluate(float fraction, Float startValue, Float endValue) {
                    return Float.valueOf(startValue.floatValue() + ((endValue.floatValue() - startValue.floatValue()) * fraction));
                }
            });
            // The update listener is attached after start, yet it receives every later frame and
            // copies the angle onto albumView.
            rotateAnimator.start();
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    albumView.setRotation(value);
                }
            });
        }
    }

    /**
     * Stop and clear the album rotation animation.
     */
    public void stopRotation() {
        // Clearing the field after cancel lets the next startRotation build a new animator from
        // the plate's current angle.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }
}
