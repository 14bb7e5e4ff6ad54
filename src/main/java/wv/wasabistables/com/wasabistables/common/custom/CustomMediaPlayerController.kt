package wv.wasabistables.com.wasabistables.common.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The controls laid over a [CustomVideoView]: a loading wheel while the video loads or buffers,
 * and a tap that pauses or resumes the video.
 */
class CustomMediaPlayerController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val mLoading = ProgressBar(context)
    private var mPlayer: CustomVideoView? = null

    init {
        mLoading.visibility = GONE
        addView(mLoading, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setOnClickListener {
            mPlayer?.let { if (it.isPlaying) it.pause() else it.start() }
        }
    }

    /**
     * Called by [CustomVideoView.setMediaController].
     */
    fun setPlayer(player: CustomVideoView) {
        mPlayer = player
    }

    fun showLoading() {
        mLoading.visibility = VISIBLE
    }

    fun hideLoading() {
        mLoading.visibility = GONE
    }
}
