package com.galvivik.wequiz.more

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import com.galvivik.wequiz.R

/**
 * Bound service that loops the background music from the moment the first screen binds it.
 */
class BackgroundSoundService : Service() {

    inner class LocalBinder : Binder() {
        val service: BackgroundSoundService
            get() = this@BackgroundSoundService
    }

    private val binder = LocalBinder()
    private var player: MediaPlayer? = null

    override fun onCreate() {
        super.onCreate()
        // create returns null when the clip cannot be prepared; the player calls then do nothing.
        player = MediaPlayer.create(this, R.raw.background_music)
        player?.isLooping = true
        startPlayer()
    }

    override fun onBind(intent: Intent): IBinder = binder

    fun startPlayer() {
        player?.start()
    }

    fun stopPlayer() {
        player?.pause()
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
