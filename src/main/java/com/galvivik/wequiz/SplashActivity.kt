/*
 * Runs the splash screen. It plays a chained entrance animation and opens the consent screen.
 * After that, it loads server data and then user data while filling a circular progress loader. It
 * finishes with exit animations and replaces itself with MenuActivity. Load errors and outdated
 * versions show a GenericDialog. The dialog's right button either restarts this activity from
 * scratch or opens the store page.
 */
package com.galvivik.wequiz

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.galvivik.lib.consent.ConsentActivity
import com.galvivik.wequiz.dialogs.GenericDialog
import com.galvivik.wequiz.flubber.Flubber.AnimationPreset
import com.galvivik.wequiz.flubber.Flubber.Curve
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders

class SplashActivity : BaseActivity(), GenericDialog.GenericDialogListener {

    /**
     * Set to true only after both loads have finished and the progress loader has been hidden.
     */
    private var loadReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The icons start fully transparent and the title starts gone, so the nested animations
        // below can reveal them. Each next animation is started from the previous one's done
        // callback: the first icon, then the second icon, then the title.
        findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.imgIconApp_1).alpha = 0f
        findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.imgIconApp_2).alpha = 0f
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.txtTitleApp).visibility = View.GONE

        animView(AnimationPreset.ZOOM_IN, Curve.BZR_EASE_OUT_SINE, 500, findViewById(R.id.imgIconApp_1), 1500+resources.getInteger(R.integer.delay_for_entrance).toLong(), done =  {
            animView(AnimationPreset.ZOOM_IN, Curve.BZR_EASE_OUT_SINE, 500, findViewById(R.id.imgIconApp_2), done =  {
                findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.txtTitleApp).visibility = View.VISIBLE
                animView(AnimationPreset.FADE_IN, Curve.BZR_EASE_OUT_SINE, 500, findViewById(R.id.txtTitleApp))
            })
        })

        // No loading starts here. loadGameData is only called from onActivityResult.
        ConsentActivity.showConsentActivity(this,R.string.app_name,R.drawable.ic_launcher,false,false)
    }

    private fun loadGameData() {
        // Each failure callback shows a dialog tagged with a listener constant.
        // onGenericDialogRightClicked later uses that tag to choose between restarting the splash
        // screen and opening the store.
        Controller.loadServerData(this, object : Controller.ControllerListener {
            override fun onProgress(progress: Int) {
                findViewById<CircularFillableLoaders>(R.id.prgBarLoadGame).setProgress(progress)
            }
            override fun onNoInternet(error: String) {
                 GenericDialog.show(this@SplashActivity, R.string.no_internet, false, R.string.impossible_connect, R.string.try_again, 0, ConstantsGalvivik.ERROR_LISTENER, null, error, 0, 0)
            }

            override fun onGenericError(error: String) {
                GenericDialog.show(this@SplashActivity, R.string.desc_generic_error, false, R.string.title_generic_error, R.string.try_again, 0, ConstantsGalvivik.ERROR_LISTENER, null, error, 0, 0)
            }

            override fun onOutdatedVersion() {
                GenericDialog.show(this@SplashActivity, R.string.update_app_description, false, R.string.update_app_title, R.string.update_app_button, 0, ConstantsGalvivik.UPDATE_APP_LISTENER)
            }

            // Server data comes first, and user data is loaded only after it succeeds, so
            // loadReady runs only when both loads are done.
            override fun onInitGameDone() {
                findViewById<CircularFillableLoaders>(R.id.prgBarLoadGame).setProgress(10)
                loadUserData()
            }
        })
    }

     fun loadUserData() {
        Controller.loadUserData(this) {
            loadReady()
        }
    }

    private fun loadReady() {
        findViewById<CircularFillableLoaders>(R.id.prgBarLoadGame).setProgress(1)

        // The loader is set to INVISIBLE rather than GONE, so it keeps its layout space while the
        // remaining views fade out.
        animView(AnimationPreset.SQUEEZE_OUT_DOWN, Curve.BZR_EASE_IN_OUT_SINE, 1000, findViewById(R.id.prgBarLoadGame), 500, done = {
        findViewById<CircularFillableLoaders>(R.id.prgBarLoadGame).visibility = View.INVISIBLE

            loadReady = true
            loadGame()
        })
    }

    private fun loadGame() {

        animView(AnimationPreset.FADE_OUT, Curve.BZR_EASE_IN_OUT_SINE, 1000, findViewById(R.id.imgIconApp_1))
        animView(AnimationPreset.FADE_OUT, Curve.BZR_EASE_IN_OUT_SINE, 1000, findViewById(R.id.imgIconApp_2))
        animView(AnimationPreset.FADE_OUT, Curve.BZR_EASE_IN_OUT_SINE, 1000, findViewById(R.id.txtTitleApp))
        // Only this last animation has a done callback, so the menu opens when the bottom area
        // finishes animating, not when the three fades do.
        animView(AnimationPreset.SQUEEZE_OUT_DOWN, Curve.BZR_EASE_IN_OUT_SINE, 1000, findViewById(R.id.ly_bottom), 200, done = {
            launchMenuActivity()
        })
    }

    private fun launchMenuActivity() {
        launchActivity(MenuActivity::class.java)
        // Finishing here removes the splash screen from the back stack, so pressing Back in the
        // menu does not return to it.
        finish()
    }

    override fun onGenericDialogDismiss(launchTheListener: String) {

    }

    override fun onGenericDialogRightClicked(launchTheListener: String) {
        when (launchTheListener) {
            ConstantsGalvivik.ERROR_LISTENER -> {
                finish()
                // Restarting creates a fresh SplashActivity, which opens the consent screen and
                // runs both loads again.
                startActivity(Intent(this, SplashActivity::class.java))
            }
            ConstantsGalvivik.UPDATE_APP_LISTENER -> {
                finish()
                val appPackageName = packageName
                try {
                    // This opens the app's store page through the market scheme. If no app handles
                    // that scheme, the ActivityNotFoundException falls back to the web address of
                    // the same page.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                }

            }
        }
    }

    override fun onGenericDialogLeftClicked(launchTheListener: String) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // ACTIVITY_RESULT_NO_SERVER_DATA restarts the splash screen; anything else starts loading
        if (resultCode == ConstantsGalvivik.ACTIVITY_RESULT_NO_SERVER_DATA) {
            finish()
            startActivity(Intent(this, SplashActivity::class.java))
            // Passing 0, 0 turns off the transition animation, so the restart does not show a
            // visible switch between two splash screens.
            overridePendingTransition(0, 0)
        } else {
            loadGameData()
        }
    }
}
