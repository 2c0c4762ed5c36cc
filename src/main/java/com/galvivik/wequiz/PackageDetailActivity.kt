/*
 * Shows one quiz package picked on an earlier screen, lists its levels, and sends a tap on a level
 * either to a game screen or to an unlock dialog. onCreate reads the PackageServer from the intent
 * and fetches server data. setUpGameData then loads the package image archive, and only after the
 * images arrive does loadRecyclerView build the level list. onResume refreshes progress and stars
 * from user data. An open level may first show an interstitial, after which loadLevel builds
 * GameData and either offers a reset or launches the game. A locked level opens a GenericDialog
 * whose listener key routes the answer to a video, stars or the shop, and three field pairs carry
 * state across these ad and dialog callbacks.
 */
package com.galvivik.wequiz

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.lib.AdsSelector
import com.galvivik.wequiz.dialogs.GenericDialog
import com.galvivik.wequiz.dialogs.ReportDialog
import com.galvivik.wequiz.flubber.Flubber
import com.galvivik.wequiz.model.GameData
import com.galvivik.wequiz.model.LevelPlayedUser
import com.galvivik.wequiz.model.PackageServer
import com.galvivik.wequiz.model.PackageUser
import com.galvivik.wequiz.model.ReportData
import com.galvivik.wequiz.model.ServerData
import com.galvivik.wequiz.model.UserData
import com.galvivik.wequiz.more.SharedPrefManager
import com.galvivik.wequiz.more.analiseAction
import com.galvivik.wequiz.more.crashReport
import kotlinx.android.synthetic.main.activity_package_detail.*
import kotlinx.android.synthetic.main.item_level.view.*

class PackageDetailActivity : BaseActivity(), GenericDialog.GenericDialogListener,
    AdsSelector.InterstitialListener,
    AdsSelector.RewardedListener {

    // Set by clickLevel before an interstitial may be shown, and read back in onAdClose to
    // continue with the same level. As a lateinit property it must be assigned by clickLevel
    // before onAdClose reads it.
    private lateinit var levelIdToLoad: String
    // Filled by onGameDataCreated when the chosen level is already fully completed, together with
    // modeSelectedToReset below. Both are read when the reset dialog's right button is pressed.
    lateinit var levelToReset: LevelPlayedUser
    var modeSelectedToReset = 0

    // Companion of levelIdToLoad: the mode (normal or timed) to load once the interstitial closes.
    private var modeSelectedToLoad = 0

    // Assigned once in onCreate from the intent extra; every later method reads the package from
    // here.
    lateinit var packageServerSelected: PackageServer

    // Id of the locked level whose unlock dialog is open. openLevel reads it after a video, a free
    // unlock or a star payment.
    var levelIdToOpen: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_detail)

        // The cast throws when the extra is absent or of another type, so the launching screen
        // must put a PackageServer under EXTRA_PACKAGE_SELECTED.
        packageServerSelected =
            intent.getParcelableExtra<Parcelable>(ConstantsGalvivik.EXTRA_PACKAGE_SELECTED) as PackageServer

        // The language notice appears if any level is flagged not_all_languages and the device
        // language is not "en". For example, one flagged level out of 20 on a Spanish device shows
        // it, while no flagged level hides it.
        var notAllLanguages = false
        packageServerSelected.level_images.forEach {
            if (it.not_all_languages)
                notAllLanguages = true
        }
        if (notAllLanguages && getCurrentLanguage(this) != "en") {
            txt_not_language.visibility = View.VISIBLE
            img_not_language.visibility = View.VISIBLE
        } else {
            txt_not_language.visibility = View.GONE
            img_not_language.visibility = View.GONE
        }

        // The overlay stays up through the whole loading chain and is hidden by loadRecyclerView,
        // or by setUpUserData once an adapter exists.
        progressVisibility(true)
        // Server data starts the chain: header image, name, image archive, user package and
        // finally the list.
        Controller.getServerData(this) { serverData ->
            setUpGameData(serverData)
        }

        // Transition names exist only from Lollipop on, so older devices skip the shared-element
        // names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            txt_package_name.transitionName = "txt_package_name"
            card_image.transitionName = "img_package"
            ly_stars_detail.transitionName = "img_coins"
        }

        img_question.setOnClickListener {
            ReportDialog.show(this, ReportData(packageServerSelected.id))
        }

        ly_stars_detail.setOnClickListener {
            goToShop()
        }

        // Prepares the banner and a rewarded video up front, so the video unlock path of a locked
        // level can show an ad without further setup.
        AdsSelector.getInstance().preloadBanner(this, null, R.color.white)
        AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_id_rewarded))
        AdsSelector.getInstance().showBanner(this)
    }

    // Fills the header, then loads the package image archive into packageInternalDir. Only in
    // onImagesGot is the user's package fetched and the list built, so level thumbnails exist on
    // disk before rows bind. An error opens a dialog keyed ERROR_LISTENER, and either of its
    // buttons finishes the screen.
    private fun setUpGameData(serverData: ServerData) {
        loadImageFromMemory(
            img_package,
            serverData.file_images_packages,
            packageServerSelected.id
        )

        loadName(txt_package_name, packageServerSelected.name)

        val id = packageServerSelected.id
        Controller.loadImagesZip(
            this,
            id,
            packageServerSelected.packageInternalDir,
            object : Controller.LoadImagesZipListener {
                override fun onGenericError(error: String) {
                    GenericDialog.show(this@PackageDetailActivity,
                        R.string.desc_generic_error,
                        false,
                        R.string.title_generic_error,
                        R.string.close,
                        0,
                        ConstantsGalvivik.ERROR_LISTENER,
                        null,
                        error)
                }

                override fun onImagesGot() {
                    getUserPackageSelected(
                        this@PackageDetailActivity,
                        packageServerSelected.id
                    ) { packageUserSelected ->
                        loadRecyclerView(packageServerSelected, packageUserSelected)
                    }
                }

                override fun onProgress(progress: Int) {
                    // Archive progress drives the same bar that the overlay shows.
                    prgBarPackageDetail.progress = progress
                }
            })
    }

    // Refreshes the progress bar, percent text, score and star count from user data. When the user
    // has no entry for this package, only "0%" is written and score and bar keep their layout
    // values.
    fun setUpUserData(userData: UserData) {
        val packageUserSelected =
            userData.package_[packageServerSelected.id]
        if (packageUserSelected != null) {
            val progress =
                packageUserSelected.getProgress(packageServerSelected.countNumberLevels())
            prgBarProgressPackage.progress = progress
            txtProgressPackage.text = progress.toString() + "%  " + resources.getString(
                R.string.progress
            )
            txtScorePackage.text = resources.getString(R.string.score) + ": " + packageUserSelected.score
        } else
            txtProgressPackage.text = "0%  " + resources.getString(R.string.progress)

        // When the package was never played, totalLevelsCompleted is null and is sent as the text
        // "null" in both the label and the values map.
        analiseAction(this,
            "package_detail_open",
            packageServerSelected.id,
            "totalLevelsCompleted: ${packageUserSelected?.totalLevelsCompleted}",
            values = hashMapOf("id" to packageServerSelected.id, "totalLevelsCompleted" to packageUserSelected?.totalLevelsCompleted.toString()))

        txt_stars_detail.text = userData.stringCoins()

        // onResume can deliver user data before the image archive has finished and the list
        // exists. In that case the overlay is left up here and loadRecyclerView hides it later.
        if (recycler_normal.adapter != null) {
            progressVisibility(false)
            recycler_normal?.adapter?.notifyDataSetChanged()
        }
    }


    // The row callback decides the path: an open level goes to clickLevel with the overlay shown,
    // and a locked one opens the unlock dialog keyed UNLOCK_LEVEL_LISTENER.
    fun loadRecyclerView(
        packageServerSelected: PackageServer,
        packageUserSelected: PackageUser?
    ) {
        recycler_normal.setHasFixedSize(true)
        recycler_normal.layoutManager = LinearLayoutManager(this)
        recycler_normal.adapter =
            PackageAdapter(
                packageServerSelected,
                packageUserSelected
            ) { levelSelected: String, modeSelected, isOpen ->
                if (isOpen) {
                    progressVisibility(true)
                    clickLevel(levelSelected, modeSelected)
                } else {
                    // User data is read fresh so that the star check and button texts match the
                    // current balance. levelIdToOpen is saved so the dialog answer knows which
                    // level to open.
                    Controller.getUserData(this) { userData ->
                        levelIdToOpen = levelSelected
                        // Unlocking costs STARS_TO_UNLOCK stars. With fewer, the right button
                        // becomes the shop button and the description explains the shortfall.
                        var btnRightText = ConstantsGalvivik.STARS_TO_UNLOCK.toString() + " " + getString(R.string.stars)
                        var btnLeftText = getString(R.string.watch_video)
                        val description: String
                        if (userData.stars < ConstantsGalvivik.STARS_TO_UNLOCK) {
                            description = getString(R.string.open_level_stars)
                            btnRightText = getString(R.string.go_to_shop)
                        } else {
                            description = ""
                        }
                        // After more than one failed video, that is a count of 2 or more, the left
                        // button reads "free". onGenericDialogLeftClicked then opens the level
                        // without any video.
                        if (SharedPrefManager(this).videoNotReadyCount > 1)
                            btnLeftText = getString(R.string.free)
                        val question: String = getString(R.string.open_level_would_you)

                        GenericDialog.show(this,
                            description,
                            true,
                            question,
                            btnRightText,
                            btnLeftText,
                            ConstantsGalvivik.UNLOCK_LEVEL_LISTENER,
                            image = R.drawable.ic_open_level)
                    }
                }
            }

        progressVisibility(false)
    }

    // Saves the level and mode first, because showInterstitial returning true hands control to
    // onAdClose, which needs them. When it returns false, no ad is shown and the level loads at
    // once.
    fun clickLevel(levelIdSelected: String, modeSelected: Int) {
        levelIdToLoad = levelIdSelected
        modeSelectedToLoad = modeSelected
        if (!AdsSelector.getInstance().showInterstitial(this, 1))
            loadLevel(levelIdSelected, modeSelected)
    }

    // Resolves the level in the package, then the user's entry for it, then the localized names,
    // and builds GameData from all three. The screen finishes if the id is not in the package or
    // the names data is null.
    private fun loadLevel(levelIdSelected: String, modeSelected: Int) {
        progressVisibility(true)
        val levelById = packageServerSelected.getLevelById(levelIdSelected)
        if (levelById != null) {
            getUserLevelSelected(
                this,
                packageServerSelected.id,
                levelIdSelected
            ) { levelUserSelected ->
                Controller.getPackageNamesData(
                    this,
                    packageServerSelected
                ) { levelNamesData ->
                    if (levelNamesData != null) {
                        // Arguments are positional, so their order must match the GameData
                        // constructor: package id and version, level count, level id and version,
                        // first sub-level, mode, then names.
                        val gameData = GameData(
                            packageServerSelected.id,
                            packageServerSelected.version,
                            levelById.number_levels,
                            levelUserSelected.level_id,
                            levelById.version,
                            levelById.first_sub_level,
                            modeSelected,
                            levelNamesData.getLocaleNames(this)
                        )
                        onGameDataCreated(gameData, levelUserSelected)
                    } else {
                        crashReport("Could not get GameNormalActivity.continueCreating.getLevelNamesData")
                        this.finish()
                    }
                }
            }
        } else
            this.finish()
    }

    // Re-arms the interstitial for the next click, then continues with the level saved by
    // clickLevel.
    override fun onAdClose() {
        AdsSelector.getInstance().setInterstitial(this, getString(R.string.admob_id_interstitial), this)
        loadLevel(levelIdToLoad, modeSelectedToLoad)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ACTIVITY_RESULT_GAME is the request code for the game screens. On return the progress bar
        // shown since the level click is hidden.
        if (requestCode == ConstantsGalvivik.ACTIVITY_RESULT_GAME) {
            progressVisibility(false)
        }

        // RESULT_CODE_ADS_REMOVED from a child screen is passed on to this screen's caller and this
        // screen closes.
        if (resultCode == ConstantsGalvivik.RESULT_CODE_ADS_REMOVED) {
            setResult(ConstantsGalvivik.RESULT_CODE_ADS_REMOVED)
            doUnbindService()
            this.finish()
        }
    }

    // The bar and its background always change together. GONE is used rather than INVISIBLE, so
    // hidden views take no layout space.
    fun progressVisibility(visible : Boolean){
        if (visible) {
            prgBarPackageDetail.visibility = View.VISIBLE
            prgBarBgPackageDetail.visibility = View.VISIBLE
        } else {
            prgBarPackageDetail.visibility = View.GONE
            prgBarBgPackageDetail.visibility = View.GONE
        }
    }

    // A level counts as finished when completed sub-levels reach numberLevels. For example, 10 of
    // 10 opens the reset dialog, while 9 of 10 goes on to load the level. The names data is then
    // fetched again, and a null result finishes the screen.
    fun onGameDataCreated(gameData: GameData, levelUserSelected: LevelPlayedUser) {
        if (gameData.numberLevels <= levelUserSelected.getSubLevelsCompleted(gameData)) {
            levelToReset = levelUserSelected
            modeSelectedToReset = gameData.modeSelected
            resetLevelClicked()
        } else
            Controller.getPackageNamesData(this, packageServerSelected) { levelNamesData ->
                if (levelNamesData != null)
                    loadLevelClicked(gameData, gameData.levelVersion)
                else {
                    crashReport("Could not get GameNormalActivity.continueCreating.getLevelNamesData")
                    this.finish()
                }
            }
    }

    // The right button resets the level through onGenericDialogRightClicked. The left button
    // (cancel) only hides the overlay.
    private fun resetLevelClicked() {
        GenericDialog.show(this,
            R.string.reset_description,
            true,
            R.string.reset_title,
            R.string.reset_title,
            R.string.cancel,
            ConstantsGalvivik.RESET_LISTENER,
            image = R.drawable.ic_restart)
    }

    // Sets the bar to 90 and loads the level's own archive, named "<levelId>_v<version>"; for
    // example, level "l3" at version 2 gives "l3_v2". MODE_SELECTED_NORMAL opens
    // GameNormalActivity, and any other mode opens GameTimedActivity. The ACTIVITY_RESULT_GAME
    // request code lets onActivityResult hide the overlay on return.
    private fun loadLevelClicked(gameData: GameData, levelVersion: Int) {
        prgBarPackageDetail.progress = 90
        Controller.loadImagesZip(
            this,
            packageServerSelected.id,
            gameData.levelId + "_v" + levelVersion,
            object : Controller.LoadImagesZipListener {
                override fun onGenericError(error: String) {
                    GenericDialog.show(this@PackageDetailActivity,
                        R.string.desc_generic_error,
                        false,
                        R.string.title_generic_error,
                        R.string.close,
                        0,
                        ConstantsGalvivik.ERROR_LISTENER,
                        null,
                        error)
                }

                override fun onImagesGot() {
                    val gameActivity: Class<*> =
                        if (gameData.modeSelected == ConstantsGalvivik.MODE_SELECTED_NORMAL) GameNormalActivity::class.java else GameTimedActivity::class.java
                    val gameIntent = Intent(this@PackageDetailActivity, gameActivity)
                    gameIntent.putExtra(ConstantsGalvivik.EXTRA_GAME_DATA, gameData)
                    launchActivityForResult(
                        gameIntent,
                        ConstantsGalvivik.ACTIVITY_RESULT_GAME)
                }

                override fun onProgress(progress: Int) {
                    prgBarPackageDetail.progress = progress
                }
            })
    }

    // On the unlock dialog, the left button either unlocks for free after repeated video failures,
    // resetting the counter to 0, or starts the rewarded video. On the error dialog it closes the
    // screen.
    override fun onGenericDialogLeftClicked(launchTheListener: String) {
        when (launchTheListener) {
            ConstantsGalvivik.RESET_LISTENER -> progressVisibility(false)
            ConstantsGalvivik.UNLOCK_LEVEL_LISTENER -> {
                if (SharedPrefManager(this).videoNotReadyCount > 1) {
                    analiseAction(this, "open_world", "free by video not ready", values = hashMapOf("open_with" to "free by video not ready"))
                    SharedPrefManager(this).videoNotReadyCount = 0
                    openLevel()
                } else {
                    watchVideoToOpen()
                }
            }
            ConstantsGalvivik.ERROR_LISTENER -> this@PackageDetailActivity.finish()
            else -> return
        }
    }

    // On the reset dialog, the right button resets the saved level for the saved mode in the user
    // data, persists it, and redraws from fresh user data. If the user has no entry for this
    // package, nothing changes and the overlay stays visible. On the unlock dialog the balance is
    // checked again at click time.
    override fun onGenericDialogRightClicked(launchTheListener: String) {
        when (launchTheListener) {
            ConstantsGalvivik.RESET_LISTENER -> {
                Controller.getUserData(this) { userData ->
                    // Get user data from package selected
                    val packageUserSelected =
                        userData.package_[packageServerSelected.id]
                    if (packageUserSelected != null) {
                        levelToReset.reset(
                            modeSelectedToReset,
                            packageUserSelected,
                            userData
                        )
                        Controller.persistsUserData(this)
                        Controller.getUserData(this) { setUpUserData(it) }
                    }
                }
            }
            ConstantsGalvivik.UNLOCK_LEVEL_LISTENER -> Controller.getUserData(this) { userData ->
                if (userData.stars < ConstantsGalvivik.STARS_TO_UNLOCK) {
                    analiseAction(this, "open_world", "go_to_shop", values = hashMapOf("open_with" to "go_to_shop"))
                    goToShop()
                } else {
                    analiseAction(this, "open_world", "brains", values = hashMapOf("open_with" to "brains"))
                    // Passing STARS_TO_UNLOCK makes openLevel deduct that amount, whereas the
                    // video and free paths pass nothing and deduct 0.
                    openLevel(ConstantsGalvivik.STARS_TO_UNLOCK)
                }
            }
            ConstantsGalvivik.ERROR_LISTENER -> this@PackageDetailActivity.finish()
            else -> return
        }
    }

    // Dismissing a dialog has no effect; only its buttons act.
    override fun onGenericDialogDismiss(launchTheListener: String) {}

    // The shop result reaches onActivityResult, which reacts only to ACTIVITY_RESULT_GAME and
    // RESULT_CODE_ADS_REMOVED.
    private fun goToShop() {
        val shopIntent = Intent(this, ShopActivity::class.java)
        launchActivityForResult(
            shopIntent, 235)
    }

    // Logs the video choice before the rewarded ad. The level opens only in onRewardUser, or never
    // if no reward is granted.
    private fun watchVideoToOpen() {
        analiseAction(this, "open_world", "video", values = hashMapOf("open_with" to "video"))
        AdsSelector.getInstance().showRewarded(this, this)
    }

    // Each failed video raises the stored counter, so after the second failure the next unlock
    // dialog offers a free unlock. The rewarded video is requested again for the next try.
    override fun onRewardedNotReady() {
        SharedPrefManager(this).videoNotReadyCount++
        AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_id_rewarded))
        val videoNotReady = getString(R.string.video_not_ready)
        val toast = Toast.makeText(this, videoNotReady, Toast.LENGTH_SHORT)
        toast.show()
    }

    // Records the ad time, prepares the next rewarded video, then opens the level at no star cost.
    override fun onRewardUser() {
        AdsSelector.getInstance().setLastAdShownTime(this)
        AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_id_rewarded))
        openLevel()
    }

    override fun onCloseVideoRewarded() {
    }

    override fun onAdLeftApplication() {
    }

    // Only an unlock paid with stars costs them; a video or a free unlock does not.
    private fun openLevel(stars: Int = 0) {
        progressVisibility(true)
        // Stars are deducted in memory and shown before the level entry changes. Both changes are
        // saved by the single persistsUserData call below.
        Controller.getUserData(this) { userData ->
            userData.stars = userData.stars - stars
            txt_stars_detail.text = userData.stringCoins()
            getUserLevelSelected(this,
                packageServerSelected.id,
                levelIdToOpen) { levelUserSelected ->
                levelUserSelected.isOpen = true
                // The list is refreshed and the overlay hidden only in the persist callback, so
                // the rows show the saved state.
                Controller.persistsUserData(this) {
                    recycler_normal.adapter?.notifyDataSetChanged()
                    progressVisibility(false)
                }
            }
        }
    }

    // Runs on every return, such as from the shop or a game, so stars and progress reflect changes
    // made there. It also re-arms the interstitial and re-applies the ad-dependent list padding.
    override fun onResume() {
        super.onResume()
        Controller.getUserData(this) { userData -> setUpUserData(userData) }
        AdsSelector.getInstance().setInterstitial(this, getString(R.string.admob_id_interstitial), this)
        AdsSelector.getInstance().resumeBanner(this)
        setPaddingRecycler()
    }

    // With ads removed the list keeps the base bottom padding. Otherwise the banner height is
    // added so the last row is not covered, for example 16 + 50 = 66 px.
    private fun setPaddingRecycler() {
        val bottomPadding = if (AdsSelector.getInstance().isAdsRemove(this))
            resources.getDimension(R.dimen.padding_bottom_recycler).toInt()
        else (resources.getDimension(R.dimen.padding_bottom_recycler).toInt() +
                resources.getDimension(R.dimen.height_banner).toInt())
        recycler_normal.setPadding(
            recycler_normal.paddingLeft,
            recycler_normal.paddingTop,
            recycler_normal.paddingRight,
            bottomPadding)
    }

    // Only the banner is torn down here.
    override fun onDestroy() {
        super.onDestroy()
        AdsSelector.getInstance().destroyBanner(this)
    }

    // Builds one row per entry in level_images. The user's package may be null when the package
    // has never been played, and then every row takes the not-played branch in bind.
    class PackageAdapter internal constructor(
        private val packageSelected: PackageServer,
        private val packageUserSelected: PackageUser?,
        private val listener: (String, Int, Boolean) -> Unit
    ) : RecyclerView.Adapter<PackageAdapter.ViewHolder>() {
        /**
         * Rows animate only when their position exceeds the highest one already animated. For
         * example, rows 0 to 5 animate on the first layout, and scrolling back to row 3 does not
         * replay it.
         */
        private var lastPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_level, parent, false)
            return ViewHolder(itemView, packageUserSelected) { levelSelected: String, modeSelected: Int, isOpen: Boolean ->
                listener(
                    levelSelected,
                    modeSelected,
                    isOpen
                )
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(packageSelected, position)
            setAnimation(holder, position)
        }

        private fun setAnimation(holder: ViewHolder, position: Int) {
            if (position > lastPosition) {
                holder.itemView.alpha = 0f
                // Alpha is set to 0 first so the row stays hidden until its zoom-in starts.
                // Duration and start delay are drawn by rand from 400 to 900 and from 200 to 1100
                // ms, so rows appear staggered.
                animView(
                    Flubber.AnimationPreset.ZOOM_CARD_IN, Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                    rand(400, 900).toLong(), holder.itemView, rand(200, 1100).toLong()
                )
                lastPosition = position
            }
        }

        override fun getItemCount(): Int {
            return packageSelected.level_images.size
        }

        /**
         * Restores alpha and stops any running animation, so a recycled view that leaves
         * mid-animation is not reused while still invisible.
         */
        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.clearAnimation()
        }

        class ViewHolder(
            private val thisView: View,
            private val packageUserSelected: PackageUser?,
            private val listener: (String, Int, Boolean) -> Unit
        ) : RecyclerView.ViewHolder(thisView) {
            fun clearAnimation() {
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            /**
             * The padding, lock icon and timed-button visibility are reset first because views are
             * recycled. Without this, a locked row's icon and hidden timed button would carry over
             * to an open row.
             */
            fun bind(packageSelected: PackageServer, i: Int) {
                var isOpen = false
                thisView.btn_level_normal.setPadding(0, 0, 0, 0)
                thisView.btn_level_normal.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                thisView.btn_level_timed.visibility = View.VISIBLE

                if (packageSelected.level_images[i].not_all_languages
                    && getCurrentLanguage(thisView.context) != "en") {
                    thisView.img_not_language_level.visibility = View.VISIBLE
                } else
                    thisView.img_not_language_level.visibility = View.GONE

                //Check if the current users has played the level
                val levelPlayed = packageUserSelected?.level_played?.containsKey(
                    packageSelected.level_images[i].id)
                if (levelPlayed == true) {
                    val levelUser =
                        packageUserSelected?.level_played!![packageSelected.level_images[i].id]
                    if (levelUser != null) {
                        thisView.ly_coins_level.visibility = View.GONE
                        thisView.btn_level_normal.text =
                            levelUser.getNormalCompleted(packageSelected.level_images[i].number_levels)
                        // A positive wrong_timed count shows getWrongTimedPercentage on the timed
                        // button; otherwise it shows the timed completion text.
                        if(levelUser.wrong_timed > 0)
                            thisView.btn_level_timed.text =
                                levelUser.getWrongTimedPercentage(thisView.btn_level_normal.context, packageSelected.level_images[i].number_levels)
                        else
                            thisView.btn_level_timed.text =
                                    levelUser.getTimedCompleted(packageSelected.level_images[i].number_levels)

                        // A level that is neither opened nor free shows its unlock cost.
                        if (levelUser.isOpen || packageSelected.level_images[i].free) {
                            thisView.ly_coins_level.visibility = View.GONE
                            isOpen = true
                        } else {
                            isOpen = false
                            thisView.ly_coins_level.visibility = View.VISIBLE
                        }
                    }
                } else {
                    // The user has not played this level yet
                    thisView.txt_coins_level.text = ConstantsGalvivik.STARS_TO_UNLOCK.toString()
                    // A free, unplayed level shows "0/N" on both buttons, for example "0/12". A
                    // locked one shows the unlock text with a lock icon and hides the timed
                    // button.
                    if (packageSelected.level_images[i].free) {
                        isOpen = true
                        thisView.ly_coins_level.visibility = View.GONE
                        thisView.btn_level_timed.setTextColor(ContextCompat.getColor(
                            thisView.btn_level_timed.context, R.color.black))
                        thisView.btn_level_timed.text = "0/" + packageSelected.level_images[i].number_levels
                        thisView.btn_level_normal.text = "0/"+ packageSelected.level_images[i].number_levels
                    } else {
                        isOpen = false
                        thisView.ly_coins_level.visibility = View.VISIBLE
                        thisView.btn_level_normal.text = thisView.resources.getString(R.string.unlock)
                        thisView.btn_level_normal.setPadding(30, 0, 30, 0)
                        try {
                            thisView.btn_level_normal.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_locked,
                                0,
                                0,
                                0)
                        } catch (e: Exception) {
                        }
                        thisView.btn_level_timed.visibility = View.GONE
                    }
                }
                // Rows are numbered from 1, and the thumbnail file has the same name. For example,
                // position 0 loads "1" from packageInternalDir.
                thisView.txt_level_number.text = (i + 1).toString()
                loadImageFromMemory(
                    thisView.img_level,
                    packageSelected.packageInternalDir,
                    (i + 1).toString())
                // Both click handlers capture isOpen as computed at bind time. After an unlock
                // they see the new state only because openLevel triggers a rebind.
                thisView.btn_level_normal.setOnClickListener {
                    listener(
                        packageSelected.level_images[i].id,
                        ConstantsGalvivik.MODE_SELECTED_NORMAL,
                        isOpen
                    )
                }
                thisView.btn_level_timed.setOnClickListener {
                    listener(
                        packageSelected.level_images[i].id,
                        ConstantsGalvivik.MODE_SELECTED_TIMED,
                        isOpen
                    )
                }
            }
        }

    }
}
