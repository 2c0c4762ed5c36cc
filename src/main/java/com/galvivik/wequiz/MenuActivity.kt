/*
 * Shows the main menu: a three-column grid of quiz packages and a bottom bar with flag, coins,
 * leaderboard, sound, music and privacy controls. onCreate sets up the grid and buttons. Only
 * after the bottom bar's slide-up animation ends does it fetch server data through Controller,
 * attach RecyclerAdapter and show the banner. Each ViewHolder binds one package and the user's
 * progress on it; a click passes shared-element pairs back here, the coins view is added, and
 * PackageDetailActivity opens with a scene transition. onResume refreshes coins, audio icons,
 * banner and padding, and onActivityResult restarts through SplashActivity when a child screen
 * reports RESULT_CODE_ADS_REMOVED.
 */
package com.galvivik.wequiz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.lib.AdsSelector
import com.galvivik.lib.GalvivikLib
import com.galvivik.lib.consent.ConsentActivity
import com.galvivik.wequiz.dialogs.FlagsDialog
import com.galvivik.wequiz.dialogs.GenericDialog
import com.galvivik.wequiz.dialogs.ReportDialog
import com.galvivik.wequiz.flubber.Flubber
import com.galvivik.wequiz.model.PackageServer
import com.galvivik.wequiz.model.ServerData
import com.galvivik.wequiz.model.UserData
import com.galvivik.wequiz.more.GridSpacingItemDecoration
import com.galvivik.wequiz.more.MyApplication
import com.galvivik.wequiz.more.SharedPrefManager
import com.galvivik.wequiz.more.getResId
import com.google.android.gms.analytics.HitBuilders

/**
 * Implements the three dialog listener interfaces so dialogs shown from here can call back into
 * it. Back press is overridden to show a quit prompt, and only the generic dialog's right button
 * reaches the default back behaviour.
 */
class MenuActivity : BaseActivity(),
    GenericDialog.GenericDialogListener,
    FlagsDialog.FlagsDialogListener,
    ReportDialog.ReportDialogListener {

    /**
     * Positions index straight into serverData.packages, so the item count and every bind read
     * that same list. The listener gets the shared-element pairs built in a card's click handler
     * together with the package that was tapped.
     */
    class RecyclerAdapter(
        private val activity: Activity,
        private val serverData: ServerData,
        private val listener: (ArrayList<androidx.core.util.Pair<View, String>>, PackageServer) -> Unit
    ) :
        RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        // Track the last position
        private var lastPosition = -1

        /**
         * Content is bound before the animation starts, so the card is already filled in while it
         * fades in.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(serverData, position, activity)
            setAnimation(holder, position)
        }

        /**
         * Only positions past the highest one animated so far get the zoom-in, so scrolling back
         * up does not replay it. For example, once positions 0 to 8 have animated, rebinding 3 is
         * skipped and binding 9 animates. Each adapter instance starts at -1, so a rebuilt adapter
         * animates every card again.
         */
        private fun setAnimation(holder: ViewHolder, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                // The card is hidden first so it stays invisible during the random delay (200 to
                // 1100 ms) before its zoom begins. Durations from 400 to 900 ms stagger the cards.
                holder.itemView.alpha = 0f
                animView(
                    Flubber.AnimationPreset.ZOOM_CARD_IN,
                    Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                    rand(400, 900).toLong(),
                    holder.itemView,
                    rand(200, 1100).toLong()
                )
                lastPosition = position
            }
        }

        /**
         * A holder detached mid-animation can be rebound at a position that is already at or below
         * lastPosition, so it is never animated again. Restoring alpha here keeps such a card from
         * staying invisible.
         */
        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.clearAnimation()
        }

        /**
         * Each holder forwards clicks to the adapter's listener, so the activity receives the
         * pairs and the package without the holder knowing about the activity.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_package,
                    parent,
                    false
                )
            ) { arrPairs, packageSelected ->
                listener.invoke(arrPairs, packageSelected)
            }

        /**
         * The count follows the packages list; an empty list shows an empty grid.
         */
        override fun getItemCount() = serverData.packages.size


        class ViewHolder(
            private val thisView: View,
            private val listener: (ArrayList<androidx.core.util.Pair<View, String>>, PackageServer) -> Unit
        ) :
            RecyclerView.ViewHolder(thisView) {

            /**
             * Resets what setAnimation changed: full opacity and no running view animation.
             */
            fun clearAnimation() {
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            /**
             * Binds one package card. The user-data callback reuses one label, txt_package_free,
             * for two things. It first shows or hides the free tag, and then progress above 0
             * replaces it. So a free package with progress 40 shows "40%" in the item colours, a
             * free package with no progress shows the free text, and a paid package with no
             * progress hides the label.
             */
            fun bind(serverData: ServerData, position: Int, activity: Activity) {
                Controller.getUserData(activity) { userData: UserData ->
                    if (serverData.packages[position].free) {
                        thisView.findViewById<AppCompatTextView>(R.id.txt_package_free).visibility =
                            View.VISIBLE
                        thisView.findViewById<AppCompatTextView>(R.id.txt_package_free)
                            .setTextColor(ContextCompat.getColor(activity, R.color.white))
                        thisView.findViewById<AppCompatTextView>(R.id.txt_package_free)
                            .setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_txt_package_item_free))
                        thisView.findViewById<AppCompatTextView>(R.id.txt_package_free).text =
                            activity.resources.getString(R.string.free)
                    } else {
                        thisView.findViewById<AppCompatTextView>(R.id.txt_package_free).visibility =
                            View.GONE
                    }

                    // Only packages the user already has an entry for are checked. getProgress
                    // takes the package's level count, and a null or zero result leaves the label
                    // as the free check set it.
                    if (userData.package_.containsKey(serverData.packages[position].id)) {
                        val progress =
                            userData.package_[serverData.packages[position].id]?.getProgress(serverData.packages[position].countNumberLevels())
                        if (progress != null && progress > 0) {
                            thisView.findViewById<AppCompatTextView>(R.id.txt_package_free).visibility =
                                View.VISIBLE
                            thisView.findViewById<AppCompatTextView>(R.id.txt_package_free)
                                .setTextColor(ContextCompat.getColor(activity, R.color.txt_package_item))
                            thisView.findViewById<AppCompatTextView>(R.id.txt_package_free)
                                .setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_txt_package_item))
                            thisView.findViewById<AppCompatTextView>(R.id.txt_package_free).text =
                                "$progress%"
                        }
                    }
                }

                // The image and the text are both set to visible or gone on every bind, because
                // recycled holders keep the state from their earlier package.
                if (serverData.packages[position].new_levels_mark) {
                    thisView.findViewById<AppCompatImageView>(R.id.img_new_levesl_mark).visibility =
                        View.VISIBLE
                    thisView.findViewById<AppCompatTextView>(R.id.txt_new_levesl_mark).visibility =
                        View.VISIBLE
                } else {
                    thisView.findViewById<AppCompatImageView>(R.id.img_new_levesl_mark).visibility =
                        View.GONE
                    thisView.findViewById<AppCompatTextView>(R.id.txt_new_levesl_mark).visibility =
                        View.GONE
                }
                // The package image is looked up in the server data's image file by package id.
                loadImageFromMemory(
                    thisView.findViewById(R.id.img_package),
                    serverData.file_images_packages,
                    serverData.packages[position].id
                )
                loadName(
                    thisView.findViewById(R.id.txt_package_name),
                    serverData.packages[position].name
                )
                // The listener is replaced on every bind and captures this position. The
                // transition names "img_package" (on the whole card) and "txt_package_name" must
                // match the names the detail screen uses for the shared-element animation to link
                // up.
                thisView.setOnClickListener {
                    val arrPairs: ArrayList<androidx.core.util.Pair<View, String>> = arrayListOf()
                    arrPairs.add(
                        androidx.core.util.Pair(
                            thisView,
                            "img_package"
                        )
                    )
                    arrPairs.add(
                        androidx.core.util.Pair(
                            thisView.findViewById(R.id.txt_package_name),
                            "txt_package_name"
                        )
                    )
                    listener.invoke(arrPairs, serverData.packages[position])
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        val application = application as MyApplication
        val mTracker = application.getDefaultTracker()
        // The tracker may be null, and then no screen view is sent.
        mTracker?.setScreenName("MenuActivity")
        mTracker?.send(HitBuilders.ScreenViewBuilder().build())
        // Three columns with spacing from margin_cards. Fixed size lets the list skip layout
        // passes when items change.
        findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(
            GridSpacingItemDecoration(
                resources.getDimension(R.dimen.margin_cards).toInt()
            )
        )
        // The bottom bar starts transparent so the slide-up animation below reveals it.
        findViewById<ConstraintLayout>(R.id.ly_bottom_menu).alpha = 0f
        //preload banner
        AdsSelector.getInstance().preloadBanner(this, null, R.color.white)
        //start animate bottom bar
        animView(
            Flubber.AnimationPreset.SLIDE_UP,
            Flubber.Curve.BZR_EASE_IN_OUT_SINE,
            1000L,
            findViewById(R.id.ly_bottom_menu),
            500L
        ) {
            // The grid is created and the banner shown only once the bar animation finishes, so
            // the card animations run after the bar is in place.
            loadRecyclerView()
            AdsSelector.getInstance().showBanner(this)
        }
        // The flag dialog needs server data, so it opens only when Controller delivers it; a
        // change in the dialog comes back through onFlagDialogChanged.
        findViewById<AppCompatImageView>(R.id.img_flag).setOnClickListener {
            animView(
                Flubber.AnimationPreset.POP,
                Flubber.Curve.BZR_EASE_IN_OUT_SINE,
                500L,
                findViewById(R.id.img_flag)
            )
            Controller.getServerData(this) { serverData: ServerData ->
                FlagsDialog.show(
                    this,
                    serverData
                )
            }

        }
        // Opens ShopActivity with request code 124, sharing the coins view under the name
        // "img_coins".
        findViewById<ConstraintLayout>(R.id.ly_coins).setOnClickListener {
            //start activity
            val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    androidx.core.util.Pair(findViewById(R.id.ly_coins), "img_coins")
                ).toBundle()
            launchActivityForResult(Intent(this, ShopActivity::class.java), 124, options)
        }
        findViewById<AppCompatImageView>(R.id.img_leaderboard).setOnClickListener {
            //start activity
            launchActivity(LeaderboardActivity::class.java)
        }
        setFlag()
        // Reads the stored sound setting, stores the opposite and swaps the icon to match. A new
        // SharedPrefManager is created for each read and write.
        findViewById<AppCompatImageView>(R.id.img_sound).setOnClickListener {
            if (SharedPrefManager(this).soundOn) {
                SharedPrefManager(this).soundOn = false
                findViewById<AppCompatImageView>(R.id.img_sound).setImageResource(R.drawable.ic_sound_off)
            } else {
                SharedPrefManager(this).soundOn = true
                findViewById<AppCompatImageView>(R.id.img_sound).setImageResource(R.drawable.ic_sound_on)
            }
        }
        // Works like the sound toggle, and also stops or starts the sound service so the music
        // changes at once.
        findViewById<AppCompatImageView>(R.id.img_music).setOnClickListener {
            if (SharedPrefManager(this).musicOn) {
                SharedPrefManager(this).musicOn = false
                findViewById<AppCompatImageView>(R.id.img_music).setImageResource(R.drawable.ic_music_off)
                stopSoundService()
            } else {
                SharedPrefManager(this).musicOn = true
                findViewById<AppCompatImageView>(R.id.img_music).setImageResource(R.drawable.ic_music_on)
                startSoundService()
            }
        }

        // The privacy button appears only when ConsentActivity.isEu is true; it reopens the
        // consent screen.
        if (ConsentActivity.isEu(this)) {
            findViewById<AppCompatImageView>(R.id.img_privacy).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.img_privacy).setOnClickListener {
                ConsentActivity.showConsentActivity(
                    this,
                    R.string.app_name,
                    R.drawable.ic_launcher,
                    true,
                    false
                )
            }
        } else {
            findViewById<AppCompatImageView>(R.id.img_privacy).visibility = View.GONE

        }
        // The completion listener is empty, so nothing here waits for ad setup to finish.
        AdsSelector.getInstance().initAdmob(
            this,
            "PREF_REMOVE_ADS", getString(R.string.admob_id_banner_game),
            object : AdsSelector.OnInitCompleteListener {
                override fun onInitCompleteListener() {
                }
            })
    }

    /**
     * Runs on each return to the menu, so the coin count and the card progress labels pick up
     * changes made in the shop or package screens.
     */
    override fun onResume() {
        super.onResume()
        Controller.getUserData(this) { data: UserData ->
            findViewById<AppCompatTextView>(R.id.txt_stars_menu).text = data.stringCoins()
        }
        // The adapter is set only after the bar animation, so on the first resume it is still null
        // and the refresh is skipped.
        if (findViewById<RecyclerView>(R.id.recycler) != null && findViewById<RecyclerView>(R.id.recycler).adapter != null) {
            findViewById<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()
        }
        setAudio()
        AdsSelector.getInstance().resumeBanner(this)
        setPaddingRecycler()
        GalvivikLib.tryToShowRate(this, getString(R.string.app_name), R.drawable.ic_launcher)
    }

    /**
     * When ads are shown, the banner height is added to the bottom padding so the last grid row
     * can scroll above the banner. For example, 24 px of base padding plus a 150 px banner gives
     * 174 px; with ads removed it stays 24 px.
     */
    fun setPaddingRecycler() {
        val paddingBottom = if (AdsSelector.getInstance().isAdsRemove(this)) {
            resources.getDimension(R.dimen.padding_bottom_recycler).toInt()
        } else {
            resources.getDimension(R.dimen.padding_bottom_recycler).toInt() +
                    resources.getDimension(R.dimen.height_banner).toInt()
        }

        findViewById<RecyclerView>(R.id.recycler)
            .setPadding(
                findViewById<RecyclerView>(R.id.recycler).paddingLeft,
                findViewById<RecyclerView>(R.id.recycler).paddingTop,
                findViewById<RecyclerView>(R.id.recycler).paddingRight,
                paddingBottom
            )
    }

    /**
     * Syncs both audio icons with the stored settings, in case they changed while another screen
     * was open.
     */
    private fun setAudio() {
        if (SharedPrefManager(this).musicOn) {
            findViewById<AppCompatImageView>(R.id.img_music).setImageResource(R.drawable.ic_music_on)
        } else {
            findViewById<AppCompatImageView>(R.id.img_music).setImageResource(R.drawable.ic_music_off)
        }
        if (SharedPrefManager(this).soundOn) {
            findViewById<AppCompatImageView>(R.id.img_sound).setImageResource(R.drawable.ic_sound_on)
        } else {
            findViewById<AppCompatImageView>(R.id.img_sound).setImageResource(R.drawable.ic_sound_off)
        }
    }

    /**
     * Releases the banner so the ad view does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdsSelector.getInstance().destroyBanner(this)
    }

    /**
     * Builds a drawable name from the current language, such as "ic_fr" for "fr". A result of 0
     * from getResId means no such drawable exists, and the earth icon is shown instead.
     */
    private fun setFlag() {
        val resId = "ic_" + getCurrentLanguage(this)
        if (getResId(resId, this) > 0) {
            findViewById<AppCompatImageView>(R.id.img_flag).setImageResource(
                getResId(resId, this)
            )
        } else {
            findViewById<AppCompatImageView>(R.id.img_flag).setImageResource(R.drawable.ic_earth)
        }

    }

    /**
     * Each call attaches a new adapter, which resets lastPosition and replays the card animations.
     * The coins view is added to the card's pairs before the transition, and the selected package
     * is sent to PackageDetailActivity with request code 237.
     */
    private fun loadRecyclerView() {
        Controller.getServerData(this) { serverData: ServerData ->
            findViewById<RecyclerView>(R.id.recycler).adapter =
                RecyclerAdapter(
                    this,
                    serverData
                ) { arrPairs, packageSelected ->
                    arrPairs.add(
                        androidx.core.util.Pair(
                            findViewById(R.id.ly_coins),
                            "img_coins"
                        )

                    )
                    val options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                            this,
                            *arrPairs.toTypedArray()
                        ).toBundle()
                    val i = Intent(this, PackageDetailActivity::class.java)
                    i.putExtra(ConstantsGalvivik.EXTRA_PACKAGE_SELECTED, packageSelected)
                    launchActivityForResult(i, 237, options)
                }

        }
    }

    /**
     * No action on dismiss or on the left button.
     */
    override fun onGenericDialogDismiss(launchTheListener: String) {
    }

    override fun onGenericDialogLeftClicked(launchTheListener: String) {
    }

    /**
     * Calls the parent's back handling directly, skipping this class's override, which would only
     * show the quit prompt again.
     */
    override fun onGenericDialogRightClicked(launchTheListener: String) {
        super.onBackPressed()
    }

    /**
     * After a flag change both the flag icon and the grid are rebuilt from data fetched again
     * through Controller.
     */
    override fun onFlagDialogChanged() {
        setFlag()
        loadRecyclerView()
    }

    /**
     * Back never closes the menu directly; it shows the quit prompt.
     */
    override fun onBackPressed() {
        GalvivikLib.showQuitApps(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checks the result code, not the request code. A result of RESULT_CODE_ADS_REMOVED from
        // either the shop or the package screen restarts the app through SplashActivity.
        when (resultCode) {
            ConstantsGalvivik.RESULT_CODE_ADS_REMOVED -> {
                doUnbindService()
                finish()
                startActivity(Intent(this, SplashActivity::class.java))
            }
        }
    }

    /**
     * The same thanks toast is shown whether or not a report was sent.
     */
    override fun onReportDialogClose(reported: Boolean) {
        val toast = Toast.makeText(this, R.string.thanks, Toast.LENGTH_SHORT)
        toast.show()
    }
}
