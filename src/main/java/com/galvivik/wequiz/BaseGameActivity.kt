/*
 * Runs one card of a picture quiz. The card is sized and zoomed in, and the answer for the current
 * sublevel is read from gameData. The picture then loads behind a 3x3 grid of covers: the eight
 * outer cells are tracked by view id in coversBgViewIdList, and the centre cell holds a lock and a
 * progress ring. Opening a cover removes its id from the list and lowers the ring. On a win, each
 * cover still closed becomes points, and its star flies to the lock and then to the star counter
 * before the card swipes away and finishSubLevel runs. Subclasses call onCreateParent first and
 * nextLevel after each sublevel, and the dialog callbacks pause or restart the timer when the
 * screen is a GameTimedActivity.
 */
package com.galvivik.wequiz

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.galvivik.lib.AdsSelector
import com.galvivik.wequiz.dialogs.CongratsDialog
import com.galvivik.wequiz.dialogs.GenericDialog
import com.galvivik.wequiz.dialogs.ReportDialog
import com.galvivik.wequiz.dialogs.SettingsDialog
import com.galvivik.wequiz.flubber.Flubber
import com.galvivik.wequiz.model.GameData
import com.galvivik.wequiz.model.LevelPlayedUser
import com.galvivik.wequiz.model.ReportData
import com.galvivik.wequiz.more.SharedPrefManager
import com.galvivik.wequiz.more.__AnimationListener
import com.galvivik.wequiz.more.analiseAction
import com.galvivik.wequiz.more.crashReport
import kotlinx.android.synthetic.main.activity_game_normal.*
import kotlin.jvm.internal.Ref

/**
 * Open so game screens can extend it, and its layout must provide every synthetic view of
 * activity_game_normal used below.
 */
open class BaseGameActivity : BaseActivity(),
    GenericDialog.GenericDialogListener,
    ReportDialog.ReportDialogListener,
    CongratsDialog.CongratsDialogListener,
    SettingsDialog.SettingsDialogListener {
    protected lateinit var gameData: GameData
    /**
     * Assigned only inside the getUserLevelSelected callback, so code that reads it, such as the
     * cover setup or onStop, relies on that callback having run.
     */
    protected lateinit var levelSelected: LevelPlayedUser
    /**
     * Answer for the current sublevel, set in setupSubLevel from gameData.names; subclasses
     * compare against it.
     */
    protected var textToFind = ""
    /**
     * View ids of the outer covers still closed. setupCovers refills it with eight ids and
     * onClickCover removes them. Its size sets the ring percent, the score factor and how many
     * animation callbacks tryToLoad and tryToAnimOutStars wait for. The centre cover_2_2 is never
     * in it.
     */
    protected var coversBgViewIdList = ArrayList<Int>(9)

    fun onCreateParent(continueSetting: () -> Unit) {
        // Card views start hidden so they appear only through the zoom animations in loadCardView
        // and setupSubLevel.
        card_image_below.visibility = View.GONE
        card_image.visibility = View.INVISIBLE
        img_card_stack_simulated.visibility = View.INVISIBLE
        txt_sublevel.visibility = View.GONE


        gameData = intent.getParcelableExtra(ConstantsGalvivik.EXTRA_GAME_DATA)
        // Sizing and sublevel setup start only once levelSelected has arrived, because
        // setupSubLevel reads it; continueSetting is passed along until tryToLoad runs it.
        getUserLevelSelected(this, gameData.packageId, gameData.levelId) {
            levelSelected = it
            resizeCardView(continueSetting)
        }
        img_report_final.setOnClickListener {
            // Timed screens stop their clock while a dialog is open; the settings close callback
            // and the generic dialog dismiss callback restart it.
            if (this is GameTimedActivity) pauseTimer()
            report()
        }
        img_settings.setOnClickListener {
            if (this is GameTimedActivity) pauseTimer()
            SettingsDialog.show(
                this, gameData.modeSelected, ReportData(
                    package_id = gameData.packageId,
                    level_id = levelSelected.level_id,
                    sublevel_id = levelSelected.getActualSublevel(gameData).toString()
                )
            )
        }

        // Logs the current music and sound preferences each time a game screen is created.
        analiseAction(
            this,
            "game",
            "music",
            SharedPrefManager(this).musicOn.toString(),
            values = hashMapOf("music" to SharedPrefManager(this).musicOn.toString())
        )
        analiseAction(
            this,
            "game",
            "sound",
            SharedPrefManager(this).soundOn.toString(),
            values = hashMapOf("sound" to SharedPrefManager(this).soundOn.toString())
        )

        // The banner is preloaded and shown here, resumed in onResume and destroyed in onDestroy.
        AdsSelector.getInstance().preloadBanner(this, null, R.color.bg_color_btns_game)
        AdsSelector.getInstance().showBanner(this)
    }

    /**
     * Makes the card square with a side of half the display height. For example, a 1920 px tall
     * display gives 960 x 960. Both card views receive the same params object.
     */
    private fun resizeCardView(continueSetting: () -> Unit) {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        val params = (card_image_below.layoutParams as ConstraintLayout.LayoutParams)
        params.height = (size.y * 0.50).toInt()
        params.width = (size.y * 0.50).toInt()
        card_image_below.layoutParams = params
        card_image.layoutParams = params
        loadCardView(continueSetting)
    }

    private fun loadCardView(continueSetting: () -> Unit) {
        // Copies the params so card_image matches card_image_below before it is shown.
        card_image.layoutParams = card_image_below.layoutParams

        card_image.visibility = View.VISIBLE
        // The stacked-card image appears only when the zoom ends, while setupSubLevel starts at
        // once without waiting for it.
        animView(
            Flubber.AnimationPreset.ZOOM_IN,
            Flubber.Curve.BZR_EASE_IN_OUT_SINE,
            animSpeed(500),
            card_image,
            done = { img_card_stack_simulated.visibility = View.VISIBLE })
        setupSubLevel(continueSetting = continueSetting)
    }

    fun nextLevel(continueSetting: () -> Unit) {
        // The package progress counts the sublevel just finished, the last one too.
        setProgressPackage()
        // With numberLevels 10 and 10 sublevels completed, the congrats dialog shows "10/10
        // completed" and the score. Closing it calls onBackPressed. Otherwise the next sublevel is
        // set up.
        if (levelSelected.getSubLevelsCompleted(gameData) >= gameData.numberLevels) {
            analiseAction(
                activity = this,
                type = "game_completed",
                category = "mode: ".plus(gameData.modeSelected.toString()),
                action = "level: ".plus(levelSelected.level_id),
                value = levelSelected.getScoreForMode(gameData.modeSelected).toLong(),
                values = hashMapOf(
                    "mode_selected" to gameData.modeSelected.toString(),
                    "level_selected" to levelSelected.level_id,
                    "package_selected" to gameData.packageId,
                    "score_got" to levelSelected.getScoreForMode(gameData.modeSelected).toString()
                )
            )
            val txt = "${gameData.numberLevels}/${gameData.numberLevels} ".plus(getString(R.string.completed))
                .plus(
                    "\n"
                )
                .plus(resources.getString(R.string.score))
                .plus(": ")
                .plus(levelSelected.getScoreForMode(gameData.modeSelected))

            CongratsDialog.show(this, txt)
        } else {
            setupSubLevel(continueSetting = continueSetting)
        }
    }

    /**
     * Spends stars only if the user has enough. With 5 stars and a cost of 3, the balance drops to
     * 2, is persisted and shown, and then the listener runs. With 2 stars, the no-stars dialog
     * opens instead and the listener never runs; its right button leads to the shop through
     * NO_STARS_GAME_LISTENER.
     */
    internal fun enoughStars(starsCost: Int, listener: () -> Unit) {
        Controller.getUserData(this) { userData ->
            if (userData.stars >= starsCost) {
                userData.stars = userData.stars - starsCost
                Controller.persistsUserData(this)
                txt_stars_game.text = userData.stringCoins()
                listener.invoke()
            } else {
                if (this is GameTimedActivity) pauseTimer()
                GenericDialog.show(
                    this,
                    R.string.stars_dialog_description,
                    true,
                    R.string.stars_dialog_title,
                    R.string.go_to_shop,
                    launchTheListener = ConstantsGalvivik.NO_STARS_GAME_LISTENER,
                    image = R.drawable.ic_star_sad
                )
            }
        }
    }

    /**
     * Sums completed_normal plus completed_timed over every level of the current package and
     * stores the total. For example, levels with (3, 1) and (2, 0) give 6. If the package is
     * missing from userData, nothing is written.
     */
    private fun setProgressPackage() {
        Controller.getUserData(this) { userData ->
            var totalCompletedLevels = 0
            userData.package_[gameData.packageId]?.level_played?.forEach { levels ->
                totalCompletedLevels = totalCompletedLevels.plus(levels.value.completed_normal) +
                        levels.value.completed_timed
            }
            userData.package_[gameData.packageId]?.totalLevelsCompleted =
                (totalCompletedLevels)
        }
    }

    private fun setupSubLevel(continueSetting: () -> Unit) {
        // Logged each time a sublevel is prepared, including the first.
        analiseAction(
            this, "game setup",
            "mode: ".plus(gameData.modeSelected.toString()),
            "level_selected: ".plus(levelSelected.level_id),
            values = hashMapOf(
                "mode_selected" to gameData.modeSelected.toString(),
                "level_selected" to levelSelected.level_id,
                "package_selected" to gameData.packageId
            )
        )
        // Shows the sublevel about to be played. With 2 completed out of 10, it reads "3 / 10".
        txt_sublevel.text =
            (levelSelected.getSubLevelsCompleted(gameData) + 1).toString()
                .plus(" / ")
                .plus(gameData.numberLevels.toString())
        txt_sublevel.visibility = View.VISIBLE
        img_to_guess.visibility = View.GONE
        card_image.visibility = View.VISIBLE
        // getActualSublevel is 1-based while names is 0-based. With 5 names, sublevel 6 gives 4 <
        // 5 and the screen closes; sublevel 5 reads index 4.
        if (gameData.names.size - 1 < levelSelected.getActualSublevel(gameData) - 1) {
            crashReport("Could not get gameData.names.size < levelSelected.getActualSublevel(gameData) - 1")
            finish()
        } else {
            val thisSolvedText = gameData.names[levelSelected.getActualSublevel(gameData) - 1]
            // An empty answer counts as broken data, so the screen closes before any cover is
            // built.
            if (thisSolvedText.isEmpty()) {
                crashReport("Could not get GameNormalActivity.setupSubLevel.thisSolvedText")
                finish()
                return
            } else {
                textToFind = thisSolvedText
            }
            // "&#39;" is the HTML entity for an apostrophe.
            textToFind = textToFind.replace("&#39;", "'")
            // Covers are reset first and stay at alpha 0 until animInitCovers runs. The bitmap key
            // joins the level id, "_v" and levelVersion, and the sublevel number is passed
            // separately. Only a non-null bitmap starts the cover animation.
            setupCovers()
            bitmapFromMemory(
                this, levelSelected.level_id.plus("_v").plus(gameData.levelVersion),
                levelSelected.getActualSublevel(gameData).toString()
            ) { imageToLoad ->
                if (imageToLoad != null) {
                    animInitCovers(imageToLoad, continueSetting = continueSetting)
                }
            }
        }
    }

    /**
     * Zooms in each remaining outer cover and its star. Each star's done callback increments time
     * and calls tryToLoad, which continues only once time reaches the list size: with 8 covers,
     * seven calls return and the eighth reveals the picture. With no covers left, tryToLoad is
     * called directly with time 1, which passes because 1 >= 0.
     */
    private fun animInitCovers(imageToLoad: Bitmap, continueSetting: () -> Unit) {
        var time = 0
        if (coversBgViewIdList.size > 0) {
            coversBgViewIdList.forEach { idView ->
                animView(
                    Flubber.AnimationPreset.ZOOM_CARD_IN,
                    Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                    delay = randAnim(200, 400),
                    view = getCoverBgViewByid(idView),
                    duration = randAnim(100, 300)
                )
                // The star must be visible before its zoom, since setupCovers left it at alpha 0.
                getCoverStarViewByid(idView).visibility = View.VISIBLE
                animView(
                    Flubber.AnimationPreset.ZOOM_CARD_IN,
                    Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                    delay = randAnim(200, 600),
                    view = getCoverStarViewByid(idView),
                    duration = randAnim(700, 1100),
                    done = {
                        time++
                        tryToLoad(imageToLoad, time, continueSetting)
                    }
                )
            }
            // The centre lock, ring and cover are shown only on this branch, where outer covers
            // remain.
            img_locker_2_2.visibility = View.VISIBLE
            prg_cover_2_2.visibility = View.VISIBLE
            cover_2_2.visibility = View.VISIBLE
            animView(
                Flubber.AnimationPreset.ZOOM_CARD_IN,
                Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                delay = randAnim(200, 400),
                view = cover_2_2,
                duration = randAnim(100, 300)
            )
            animView(
                Flubber.AnimationPreset.ZOOM_CARD_IN,
                Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                delay = randAnim(400, 900),
                view = prg_cover_2_2,
                duration = randAnim(200, 1100)
            )
            animView(
                Flubber.AnimationPreset.ZOOM_CARD_IN,
                Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                delay = randAnim(400, 900),
                view = img_locker_2_2,
                duration = randAnim(200, 1100)
            )
        } else {
            tryToLoad(imageToLoad, 1, continueSetting)
        }
    }

    /**
     * Runs after every cover has zoomed in, so the picture is set on img_to_guess only when it is
     * already covered. Each cover disables itself on its first tap so it cannot run onClickCover
     * twice. Tapping the locked centre wobbles the lock three times. continueSetting then hands
     * control back to the subclass.
     */
    private fun tryToLoad(imageToLoad: Bitmap, time: Int, continueSetting: () -> Unit) {
        if (time < coversBgViewIdList.size) return
        card_image_below.visibility = View.GONE
        img_to_guess.visibility = View.VISIBLE
        img_to_guess.setImageBitmap(imageToLoad)
        coversBgViewIdList.forEach { coverBgViewId ->
            val coverGot = getCoverBgViewByid(coverBgViewId)
            coverGot.setOnClickListener {
                coverGot.isClickable = false
                onClickCover(coverBgViewId)
            }
        }
        cover_2_2.setOnClickListener {
            animView(
                Flubber.AnimationPreset.WOBBLE,
                Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                delay = animSpeed(1000),
                view = img_locker_2_2,
                repeatCount = 3
            )
        }
        continueSetting.invoke()
    }

    /**
     * Advances the sublevel before any animation. On a loss, it plays the wrong sound, opens every
     * cover and calls tryToNextSubLevel after a delay. On a win with covers left, it adds points
     * from addScorePlusFactor, based on how many covers stayed closed, to both the package and the
     * user totals, then fades each cover and flies its star. A win with no covers left swipes at
     * once.
     */
    fun won(isWon: Boolean = true, finishSubLevel: () -> Unit) {
        showWonBottomAnims(isWon)
        img_locker_2_2.visibility = View.INVISIBLE
        prg_cover_2_2.visibility = View.INVISIBLE
        animView(
            Flubber.AnimationPreset.FADE_OUT,
            Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
            delay = randAnim(200, 600),
            view = cover_2_2
        )
        levelSelected.setNextSubLevel(gameData.modeSelected)
        analiseAction(
            this,
            "Won",
            "mode: ".plus(gameData.modeSelected.toString()),
            isWon.toString(),
            values = hashMapOf("won"
                    to isWon.toString())
        )
        if (!isWon) {
            playSound(R.raw.wrong)
            skipCovers()
            Handler().postDelayed(
                { tryToNextSubLevel(finishSubLevel = finishSubLevel) },
                animSpeed(1500)
            )
        } else {
            playSound(R.raw.right)
            if (coversBgViewIdList.size > 0) {
                val points = levelSelected.addScorePlusFactor(coversBgViewIdList.size, gameData.modeSelected)
                // Each generated star image takes the next id after this value, one per remaining
                // cover.
                var countViewsStar = 12234
                Controller.getUserData(this) {
                    it.package_[gameData.packageId]?.addScore(
                        points
                    )
                    it.addScore(points)
                }
                // Collects the generated star images; tryToAnimOutStars waits until it holds one
                // per remaining cover.
                val starsToAnimOutList = ArrayList<View>(coversBgViewIdList.size)
                coversBgViewIdList.forEach { idView ->
                    val idViewStar = ++countViewsStar
                    animView(
                        Flubber.AnimationPreset.FADE_OUT,
                        Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                        randAnim(200, 600),
                        getCoverBgViewByid(idView),
                        forceToShow = true, done = {
                            starToCenterAnim(
                                idViewStar, getCoverStarViewByid(idView),
                                starsToAnimOutList, finishSubLevel = finishSubLevel
                            )
                        }
                    )
                }
            } else tryToNextSubLevel(finishSubLevel = finishSubLevel)
        }
    }

    /**
     * Opens every outer cover through onClickCover; covers already open are skipped by its
     * contains check, and the centre cover is not included.
     */
    private fun skipCovers() {
        arrayOf(
            cover_1_1,
            cover_1_2,
            cover_1_3,
            cover_2_1,
            cover_2_3,
            cover_3_1,
            cover_3_2,
            cover_3_3
        ).forEach { cover ->
            onClickCover(cover.id)
        }
    }

    /**
     * Moves a star so its centre lands on the lock's centre. For example, a lock at x 400 with
     * width 100 (centre 450) and a star at x 100 with width 60 (centre 130) give moveX 320. The
     * start offset comes from randAnim(1200, 1500).
     */
    private fun starToCenterAnim(
        idViewStar: Int, viewToAnim: View, starsToAnimOutList: ArrayList<View>,
        finishSubLevel: () -> Unit
    ) {
        val moveX = img_locker_2_2.x + img_locker_2_2.width / 2 - viewToAnim.x - viewToAnim.width / 2
        val moveY = img_locker_2_2.y + img_locker_2_2.height / 2 - viewToAnim.y - viewToAnim.height / 2
        val starToCenter = TranslateAnimation(
            0f, moveX, 0f, moveY
        )
        starToCenter.duration = animSpeed(400)
        starToCenter.startOffset = randAnim(1200, 1500)
        starToCenter.interpolator = DecelerateInterpolator()
        // Size is captured so the replacement image matches the original star.
        val viewW = viewToAnim.width
        val viewH = viewToAnim.height
        val listener = __AnimationListener()
        listener.onAnimationEnd {
            // A TranslateAnimation leaves the view in place, so the original star is hidden and a
            // new image takes over at the centre.
            viewToAnim.visibility = View.INVISIBLE
            createStarImageToAnimOut(
                idViewStar, viewW, viewH, starsToAnimOutList, finishSubLevel = finishSubLevel
            )
        }
        starToCenter.setAnimationListener(listener)
        viewToAnim.startAnimation(starToCenter)
    }

    /**
     * Adds a gem image with the given id and constrains it on all four sides to card_image, so it
     * sits centred over the card. The view is added before the ConstraintSet is cloned so the
     * connections apply to it. Elevation is set only from Lollipop on.
     */
    private fun createStarImageToAnimOut(
        idViewStar: Int,
        viewW: Int,
        viewH: Int,
        starsToAnimOutList: ArrayList<View>,
        finishSubLevel: () -> Unit
    ) {
        val starImage = ImageView(this)
        starImage.setImageResource(R.drawable.ic_gem_small)
        starImage.id = idViewStar
        starImage.layoutParams = ConstraintLayout.LayoutParams(viewW, viewH)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) starImage.elevation =
            resources.getDimension(
                R.dimen.elevation_star
            )
        paren_constraint.addView(starImage)
        val cs = ConstraintSet()
        cs.clone(paren_constraint)
        val cardId = card_image.id

        cs.connect(starImage.id, ConstraintSet.LEFT, cardId, ConstraintSet.LEFT, 0)
        cs.connect(starImage.id, ConstraintSet.TOP, cardId, ConstraintSet.TOP, 0)
        cs.connect(starImage.id, ConstraintSet.BOTTOM, cardId, ConstraintSet.BOTTOM, 0)
        cs.connect(starImage.id, ConstraintSet.RIGHT, cardId, ConstraintSet.RIGHT, 0)

        cs.applyTo(paren_constraint)

        starsToAnimOutList.add(starImage)

        tryToAnimOutStars(starsToAnimOutList, finishSubLevel = finishSubLevel)
    }

    private fun tryToAnimOutStars(starsToAnimOutList: ArrayList<View>, finishSubLevel: () -> Unit) {
        // Waits until every star has arrived. With 5 covers remaining, the first four calls return
        // and the fifth launches all five.
        if (starsToAnimOutList.size < coversBgViewIdList.size || starsToAnimOutList.size <= 0) return //CANCELL ANIM
        // A shared mutable counter, starting at the number of stars, is passed to every listener.
        val starsLeft = Ref.IntRef().apply { element = starsToAnimOutList.size }
        var delay = animSpeed(50)
        // Offsets from the lock's centre to the centre of img_stars_game, because the replacement
        // stars sit centred over the card.
        val moveX =
            img_stars_game.x + img_stars_game.width / 2 - img_locker_2_2.x - img_locker_2_2.width / 2
        val moveY =
            img_stars_game.y + img_stars_game.height / 2 - img_locker_2_2.y - img_locker_2_2.height / 2
        starsToAnimOutList.forEach { viewToAnim ->
            val starToOut = TranslateAnimation(
                0f, moveX, 0f, moveY
            )
            starToOut.duration = animSpeed(300)
            starToOut.startOffset = delay
            // A TranslateAnimation does not move the view, so fillAfter keeps the star at its end
            // point until it is removed.
            starToOut.fillAfter = true
            starToOut.interpolator = BounceInterpolator()
            val listener = __AnimationListener()
            // Each landed star is credited to the player.
            listener.onAnimationEnd(AnimOutStarsAnimationListener(this, viewToAnim, starsLeft, finishSubLevel))
            starToOut.setAnimationListener(listener)
            // Staggers starts: the first star uses animSpeed(50), and each later one adds
            // animSpeed(100).
            delay += animSpeed(100)
            viewToAnim.startAnimation(starToOut)
        }
    }

    /**
     * Rebuilds the list with all eight outer ids, hides every cover, star, lock and ring, and sets
     * the ring to 100. It then removes covers saved as cleared and empties the saved list so it is
     * applied once. For example, 3 saved covers leave 5 ids.
     */
    private fun setupCovers() {
        coversBgViewIdList = ArrayList(9)
        coversBgViewIdList.add(cover_1_1.id)
        coversBgViewIdList.add(cover_1_2.id)
        coversBgViewIdList.add(cover_1_3.id)
        coversBgViewIdList.add(cover_2_1.id)
        coversBgViewIdList.add(cover_2_3.id)
        coversBgViewIdList.add(cover_3_1.id)
        coversBgViewIdList.add(cover_3_2.id)
        coversBgViewIdList.add(cover_3_3.id)

        prg_cover_2_2.alpha = 0f
        prg_cover_2_2.progress = 100f
        img_locker_2_2.alpha = 0f
        cover_2_2.alpha = 0f

        coversBgViewIdList.forEach {
            getCoverBgViewByid(it).alpha = 0f
            getCoverStarViewByid(it).alpha = 0f
        }

        levelSelected.getClearedCovers(gameData.modeSelected).forEach { viewID ->
            coversBgViewIdList.remove(getOpenCoverId(viewID))
        }
        levelSelected.setClearedCovers(ArrayList(), gameData.modeSelected)

    }

    /**
     * Ids not in the list are ignored. The ring shows the share of outer covers still closed at
     * 12.5 per cover: 5 left gives 62.5, and 0 left drops the lock and ring and fades the centre
     * cover.
     */
    private fun onClickCover(idBgView: Int) {
        if (!coversBgViewIdList.contains(idBgView)) return
        coversBgViewIdList.remove(idBgView)
        val newPercent = ((coversBgViewIdList.size) * (100.0f / 8))
        prg_cover_2_2.setProgressWithAnimation(newPercent)
        // The exact comparison holds because 0 * 12.5f is exactly 0f.
        if (newPercent == 0f) {
            animationFallGame(img_locker_2_2) {
                img_locker_2_2.visibility = View.GONE
            }
            animationFallGame(prg_cover_2_2) {
                prg_cover_2_2.visibility = View.GONE
            }
            animView(
                Flubber.AnimationPreset.FADE_OUT,
                Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                delay = randAnim(200, 600),
                view = cover_2_2,
                done = {
                    cover_2_2.visibility = View.GONE
                }
            )
        }
        animView(
            Flubber.AnimationPreset.FADE_OUT,
            Flubber.Curve.BZR_EASE_IN_OUT_CUBIC, delay = randAnim(200, 600),
            view = getCoverBgViewByid(idBgView)
        )
        val starView = getCoverStarViewByid(idBgView)
        animationFallGame(starView, listener = {
            starView.visibility = View.GONE
        })
    }

    /**
     * The report carries the current package, level and sublevel; onReportDialogClose thanks the
     * user only when a report was sent.
     */
    protected fun report() {
        ReportDialog.show(
            this, ReportData(
                package_id = gameData.packageId,
                level_id = levelSelected.level_id,
                sublevel_id = levelSelected.getActualSublevel(gameData).toString()
            )
        )
    }

    /**
     * Always logs countStarsOut. It swipes to the next card only when the count is zero or less,
     * which the default of 0 gives to the calls in won.
     */
    internal fun tryToNextSubLevel(countStarsOut: Int = 0, finishSubLevel: () -> Unit) {
        analiseAction(
            this,
            "covers",
            category = "mode: ".plus(gameData.modeSelected.toString()),
            action = "level: ".plus(levelSelected.level_id),
            value = countStarsOut.toLong(),
            values = hashMapOf(
                "mode_selected" to gameData.modeSelected.toString(),
                "level_selected" to levelSelected.level_id,
                "package_selected" to gameData.packageId,
                "covers" to countStarsOut.toString()
            )
        )
        if (countStarsOut <= 0) swipeRight(finishSubLevel = finishSubLevel)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the star counter from stored user data each time the screen returns.
        Controller.getUserData(this) {
            txt_stars_game.text = it.stringCoins()
            analiseAction(
                this,
                "Coins resmue game",
                it.stringCoins(),
                values = hashMapOf("brains_resume_game" to it.stringCoins())
            )
        }
        AdsSelector.getInstance().resumeBanner(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdsSelector.getInstance().destroyBanner(this)
    }

    /**
     * Stores which covers are open for this mode and persists user data, so setupCovers can
     * restore them on the next visit.
     */
    override fun onStop() {
        super.onStop()
        val coversCleared = saveOpenCovers(coversBgViewIdList)
        levelSelected.setClearedCovers(coversCleared, gameData.modeSelected)
        Controller.persistsUserData(this)
    }

    override fun onGenericDialogLeftClicked(launchTheListener: String) {

    }

    /**
     * The no-stars dialog's right button opens the shop and closes this game screen.
     */
    override fun onGenericDialogRightClicked(launchTheListener: String) {
        when (launchTheListener) {
            ConstantsGalvivik.NO_STARS_GAME_LISTENER -> {
                launchActivityForResult(Intent(this, ShopActivity::class.java), 3287)
                finish()
            }
        }
    }

    override fun onGenericDialogDismiss(launchTheListener: String) {
        when (launchTheListener) {
            ConstantsGalvivik.NO_STARS_GAME_LISTENER -> {
                if (this is GameTimedActivity) startTimer(true)
            }
        }
    }

    override fun onReportDialogClose(reported: Boolean) {
        if (reported) {
            val text = resources.getString(R.string.thanks)
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Leaving through onBackPressed ends the level once every sublevel is done.
     */
    override fun onCongratsDialogClose() {
        onBackPressed()
    }

    /**
     * Plays one AnimationSet on card_image. After animSpeed(1000), it tilts -2 degrees and lifts
     * by (-50, -10). From animSpeed(1200), it rotates 10 degrees and slides 2000 right and 500 up.
     * finishSubLevel runs when the whole set ends. card_image_below is shown first so a card
     * appears beneath.
     */
    private fun swipeRight(finishSubLevel: () -> Unit) {
        card_image_below.visibility = View.VISIBLE
        val stopRotateCard = RotateAnimation(
            0f, -2f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        stopRotateCard.interpolator = AccelerateInterpolator()
        stopRotateCard.duration = animSpeed(100)
        stopRotateCard.startOffset = animSpeed(1000)

        val upCard = TranslateAnimation(
            0f, -50f, 0f, -10f
        )
        upCard.duration = animSpeed(200)
        upCard.startOffset = animSpeed(1000)

        upCard.interpolator = AccelerateInterpolator()

        val rotateCard = RotateAnimation(
            0f, 10f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateCard.interpolator = AccelerateInterpolator()

        rotateCard.duration = animSpeed(200)
        rotateCard.startOffset = animSpeed(1200)

        val slideRight = TranslateAnimation(
            0f, 2000f, 0f, -500f
        )
        slideRight.duration = animSpeed(500)
        slideRight.interpolator = AccelerateInterpolator()
        slideRight.startOffset = animSpeed(1200)

        val set = AnimationSet(true).also {
            it.interpolator = AccelerateInterpolator()
            it.addAnimation(stopRotateCard)
            it.addAnimation(upCard)
            it.addAnimation(rotateCard)

            it.addAnimation(slideRight)

        }
        val listener = __AnimationListener()
        listener.onAnimationEnd { finishSubLevel.invoke() }
        set.setAnimationListener(listener)
        card_image.startAnimation(set)
    }

    /**
     * Unknown ids fall back to cover_1_1.
     */
    private fun getCoverBgViewByid(idView: Int): View {
        return when {
            idView == cover_1_1.id -> cover_1_1
            idView == cover_1_2.id -> cover_1_2
            idView == cover_1_3.id -> cover_1_3
            idView == cover_2_1.id -> cover_2_1
            idView == cover_2_2.id -> cover_2_2
            idView == cover_2_3.id -> cover_2_3
            idView == cover_3_1.id -> cover_3_1
            idView == cover_3_2.id -> cover_3_2
            idView == cover_3_3.id -> cover_3_3
            else -> cover_1_1
        }
    }

    /**
     * Has no entry for the centre, so cover_2_2's id and unknown ids map to star_1_1.
     */
    private fun getCoverStarViewByid(idView: Int): View {
        return when {
            idView == cover_1_1.id -> star_1_1
            idView == cover_1_2.id -> star_1_2
            idView == cover_1_3.id -> star_1_3
            idView == cover_2_1.id -> star_2_1
            idView == cover_2_3.id -> star_2_3
            idView == cover_3_1.id -> star_3_1
            idView == cover_3_2.id -> star_3_2
            idView == cover_3_3.id -> star_3_3
            else -> star_1_1
        }
    }

    /**
     * A smiling or sad star marks the result, and the dots appear only once the background zoom
     * ends.
     */
    private fun showWonBottomAnims(isWon: Boolean) {
        won_bg.visibility = View.VISIBLE
        won_img.visibility = View.VISIBLE
        if (isWon) {
            won_img.setImageResource(R.drawable.ic_star_smiling)
        } else {
            won_img.setImageResource(R.drawable.ic_star_sad)
        }
        animView(
            Flubber.AnimationPreset.ZOOM_CARD_IN,
            Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
            animSpeed(600),
            won_bg,
            done = { won_dots.visibility = View.VISIBLE })
        animView(
            Flubber.AnimationPreset.ZOOM_IN,
            Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
            animSpeed(700),
            won_img
        )
    }

    /**
     * Stops any running animation on the result views before hiding them, and also hides the
     * report button.
     */
    fun hideWonBottomAnims() {
        won_bg.clearAnimation()
        won_img.clearAnimation()

        won_bg.visibility = View.GONE
        won_dots.visibility = View.INVISIBLE
        won_img.visibility = View.GONE

        img_report_final.visibility = View.GONE
    }

    override fun onSettingsDialogClose() {
        if (this is GameTimedActivity) startTimer(true)
    }

    override fun onSettingsDialogChangeMusic() {
        // Music is started or stopped from the preference the settings dialog has just changed.
        if (SharedPrefManager(this).musicOn) startSoundService()
        else stopSoundService()
    }

    override fun onSettingsDialogChangeSound() {
    }

    protected fun playSound(idRaw: Int) {
        // Nothing plays when the sound preference is off.
        if (SharedPrefManager(this).soundOn) {
            try {
                // A new player is created for each sound, starts only once asynchronous
                // preparation is done and is released when it ends. Failures are logged and not
                // thrown.
                val mp = MediaPlayer()
                // The raw resource is addressed through an android.resource URI built from the
                // package name and resource id.
                mp.setDataSource(this, Uri.parse("android.resource://$packageName/$idRaw"))
                mp.setVolume(100f, 100f)
                mp.setOnPreparedListener { it.start() }
                mp.setOnCompletionListener { it.release() }
                mp.prepareAsync()
            } catch (e: Exception) {
                Log.e("playSound", e.localizedMessage)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_CODE_ADS_REMOVED is passed on to the caller and this screen closes after unbinding
        // the service.
        if (resultCode == ConstantsGalvivik.RESULT_CODE_ADS_REMOVED) {
            setResult(ConstantsGalvivik.RESULT_CODE_ADS_REMOVED)
            doUnbindService()
            finish()
        }
    }
}
