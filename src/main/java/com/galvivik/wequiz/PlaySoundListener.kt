/*
 * Starts playback on any MediaPlayer it is set on, as soon as that player reports it is prepared.
 */
package com.galvivik.wequiz

import android.media.MediaPlayer

internal object PlaySoundListener : MediaPlayer.OnPreparedListener {

    override fun onPrepared(player: MediaPlayer) {
        player.start()
    }

}
