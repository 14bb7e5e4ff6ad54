package wv.wasabistables.com.wasabistables.common.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The news feed's video player: a VideoView in a frame, with a {@link CustomMediaPlayerController}
 * for its loading wheel and play/pause, telling a {@link VideoViewCallback} when playback starts,
 * pauses and buffers.
 * <p>
 * Written in Java so that the MediaPlayer parameters of {@link VideoViewCallback} are platform
 * types: Kotlin implementations declare them as MediaPlayer or as MediaPlayer?. The callbacks get
 * the player only once it is prepared, never null.
 */
public class CustomVideoView extends FrameLayout {

    /**
     * Playback events of a {@link CustomVideoView}.
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private final VideoView mVideoView;
    private CustomMediaPlayerController mController;
    private VideoViewCallback mCallback;
    /** The player of the current video, set once it is prepared. */
    private MediaPlayer mMediaPlayer;
    /** start() came before the video was prepared: onStart is told when it is. */
    private boolean mStartPending;

    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideoView.setOnPreparedListener(mp -> {
            mMediaPlayer = mp;
            hideLoading();
            if (mStartPending) {
                mStartPending = false;
                if (mCallback != null) mCallback.onStart(mp);
            }
        });
        mVideoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (mController != null) mController.showLoading();
                if (mCallback != null) mCallback.onBufferingStart(mp);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                hideLoading();
                if (mCallback != null) mCallback.onBufferingEnd(mp);
            }
            return false;
        });
        mVideoView.setOnCompletionListener(mp -> {
            if (mCallback != null) mCallback.onPause(mp);
        });
    }

    /**
     * The controller shows this view's loading state, and a tap on it plays or pauses this view.
     */
    public void setMediaController(CustomMediaPlayerController controller) {
        mController = controller;
        if (controller != null) controller.setPlayer(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mCallback = callback;
    }

    /**
     * Loads a new video; the controller shows its loading wheel until the video is prepared.
     */
    public void setVideoPath(String path) {
        mMediaPlayer = null;
        mStartPending = false;
        if (mController != null) mController.showLoading();
        mVideoView.setVideoPath(path);
    }

    /**
     * Plays from the current position, as soon as the video is prepared.
     */
    public void start() {
        mVideoView.start();
        if (mMediaPlayer == null) {
            mStartPending = true;
        } else if (mCallback != null) {
            mCallback.onStart(mMediaPlayer);
        }
    }

    public void pause() {
        mVideoView.pause();
        mStartPending = false;
        if (mMediaPlayer != null && mCallback != null) mCallback.onPause(mMediaPlayer);
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying() || mStartPending;
    }

    /**
     * @param msec the position in milliseconds; it is kept until the video is prepared
     */
    public void seekTo(int msec) {
        mVideoView.seekTo(msec);
    }

    private void hideLoading() {
        if (mController != null) mController.hideLoading();
    }
}
