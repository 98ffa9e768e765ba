package app.background

import android.content.Context
import android.widget.Toast

/** Tells the user that the playback service could not be started. */
fun showPlaybackStartFailure(context: Context) {
    Toast.makeText(context, "播放启动失败", Toast.LENGTH_SHORT).show()
}
