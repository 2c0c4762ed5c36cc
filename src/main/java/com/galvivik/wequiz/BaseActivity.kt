/*
 * Base activity that launches other activities with no transition animation and binds a
 * background-music service while visible. It binds in onResume only when the music preference is
 * on and unbinds in onStop. The ServiceConnection keeps the service taken from its LocalBinder
 * until a disconnect clears it. A child result of ACTIVITY_RESULT_NO_SERVER_DATA makes this
 * activity finish as well.
 */
package com.galvivik.wequiz

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.appcompat.app.AppCompatActivity
import com.galvivik.wequiz.more.BackgroundSoundService
import com.galvivik.wequiz.more.SharedPrefManager

open class BaseActivity : AppCompatActivity() {

    private var mBoundService: BackgroundSoundService? = null
    var mIsBound = false
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName,
            service: IBinder
        ) {
            mBoundService = (service as BackgroundSoundService.LocalBinder)
                .service
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBoundService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            ConstantsGalvivik.ACTIVITY_RESULT_NO_SERVER_DATA -> {
                finish()
                // Passing 0, 0 drops the exit transition, the same as the launch helpers do.
                overridePendingTransition(0, 0)
            }
        }
    }

    fun launchActivity(cls: Class<*>) {
        launchActivity(Intent(this, cls))
    }

    fun launchActivity(intent: Intent, bundle: Bundle? = null) {
        startActivity(intent, bundle)
        overridePendingTransition(0, 0)
    }

    fun launchActivityForResult(cls: Class<*>, requestCode: Int) {
        launchActivityForResult(Intent(this, cls), requestCode)
    }

    fun launchActivityForResult(intent: Intent, requestCode: Int, bundle: Bundle? = null) {
        startActivityForResult(intent, requestCode, bundle)
        overridePendingTransition(0, 0)
    }

    protected fun stopSoundService() {
        mBoundService?.stopPlayer()
    }

    protected fun startSoundService() {
        // The preference is set first because doBindService only binds when musicOn is true.
        SharedPrefManager(this).musicOn = true
        doBindService()
        // bindService connects asynchronously, so right after a first bind mBoundService can still
        // be null and the safe call then skips startPlayer.
        mBoundService?.startPlayer()
    }

    private fun doBindService() {
        if (SharedPrefManager(this).musicOn) {
            bindService(
                Intent(this, BackgroundSoundService::class.java),
                mConnection, Context.BIND_AUTO_CREATE
            )
            // mIsBound lets doUnbindService call unbindService only after a bind request has been
            // made, and it resets afterwards so a second call does nothing.
            mIsBound = true
        }
    }

    fun doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection)
            mIsBound = false
        }
    }

    override fun onStop() {
        super.onStop()
        doUnbindService()
    }

    override fun onResume() {
        super.onResume()
        // This rebinding pairs with the unbind in onStop, so the connection follows the activity's
        // visible lifetime.
        doBindService()
    }

}
