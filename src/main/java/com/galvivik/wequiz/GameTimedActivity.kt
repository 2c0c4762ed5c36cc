/*
 * Runs a timed quiz round with six option buttons, one of which shows textToFind, a countdown
 * whose length comes from the user's difficulty, and hint and pause power-ups that cost stars.
 * onCreate builds the button list, hides everything with cleanLevel and hands setupSubLevelTimed
 * to onCreateParent; that path fills the buttons and ends in startTimer(false). A click, or the
 * countdown finishing, goes through optionBtnClicked, which stops the timer and marks the answer.
 * Its won callback then cleans the level and chains nextLevel back into setupSubLevelTimed.
 * timerState, millisUntilFinished and gameIsOn are shared between the CountDownTimer callbacks and
 * the lifecycle methods onPause and onResume.
 */
package com.galvivik.wequiz

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.TextView

import com.galvivik.wequiz.flubber.Flubber
import com.galvivik.wequiz.model.GameBtn
import com.galvivik.wequiz.more.__AnimationListener
import com.galvivik.wequiz.more.analiseAction

import kotlinx.android.synthetic.main.activity_game_timed.*

class GameTimedActivity : BaseGameActivity() {
    // Set true in onResume and false in onPause; a tick that arrives while it is false cancels the
    // countdown.
    private var gameIsOn: Boolean = false
    // Remaining time as last reported by onTick, so it can lag up to one 300 ms tick;
    // startTimer(true) resumes from it.
    private var millisUntilFinished = 0L
    // Moves to Running only in timer(), to Paused only from Running in pauseTimer, and to Stopped
    // in stopTimer and onFinish.
    private var timerState = TimerState.Stopped
    private var optionsBtnsList: ArrayList<GameBtn> = arrayListOf()
    private var hintDone = false
    // Lets the beep and red flash start once per sub-level; cleanLevel sets it back to true.
    private var hurryUpNotPlayYet = true
    private var countDownTimer: CountDownTimer? = null
    // Kept so cleanLevel and onDestroy can cancel the infinitely repeating flash.
    private var animationRed: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_timed)

        imgRedTimeOut.visibility = View.GONE

        // Must come before cleanLevel, which loops over optionsBtnsList to reset and hide the
        // buttons.
        createCharOptionsList()

        cleanLevel()

        onCreateParent {
            setupSubLevelTimed()
        }

        txt_stars_hint_sto_set.text = ConstantsGalvivik.GAME_TIMED_STARS_HINT.toString()
        txt_stars_pause_to_set.text = ConstantsGalvivik.GAME_TIMED_STARS_PAUSE.toString()

        // Shows whole seconds by integer division, e.g. 15999 ms shows 15.
        defaultMilliseconds { millis ->
            txt_countdown.text = (millis / 1000).toString()
        }

        ly_hint_timed.setOnClickListener {
            // Both the analytics event and the hint run only inside the enoughStars callback.
            this.enoughStars(ConstantsGalvivik.GAME_TIMED_STARS_HINT) {
                analiseAction(this, "powerup", "timed", "hint", values = hashMapOf("timed" to "hint"))

                hintSublevel()
            }
        }

        ly_pause_timed.setOnClickListener {
            this.enoughStars(ConstantsGalvivik.GAME_TIMED_STARS_PAUSE) {
                analiseAction(this, "powerup", "timed",
                    "pause", values = hashMapOf("timed" to "pause"))

                // Hiding the pause control makes the power-up usable once per sub-level, until
                // cleanLevel shows it again.
                ly_pause_timed.visibility = View.INVISIBLE
                txt_stars_pause_to_set.visibility = View.INVISIBLE

                // Within this class, only onResume calls startTimer(true), so a countdown paused
                // here stays paused until the activity resumes or an answer stops it.
                pauseSublevel()
            }
        }
    }

    fun pauseSublevel() {
        pauseTimer()
    }

    fun hintSublevel() {
        playSound(R.raw.less_answers)

        ly_hint_timed.visibility = View.INVISIBLE
        txt_stars_hint_sto_set.visibility = View.INVISIBLE

        // Holds three distinct options that are not the correct text; with six buttons and one
        // correct answer, five candidates exist.
        val charsToHide = ArrayList<GameBtn>(3)

        // Pick three distinct wrong options to hide
        while (charsToHide.size < 3) {
            val index = rand(0, 6)
            if (!charsToHide.contains(optionsBtnsList[index]) &&
                getBtnViewByid(optionsBtnsList[index].id).text != textToFind
            ) {
                charsToHide.add(optionsBtnsList[index])
            }
        }

        charsToHide.forEach {
            val optionBtnView = getBtnViewByid(it.id)

            val fadeOutOption = AlphaAnimation(1f, 0f)
            fadeOutOption.interpolator = DecelerateInterpolator()
            fadeOutOption.duration = animSpeed(500)

            // Doubles the size around the view's centre while it fades, so the option appears to
            // blow away.
            val scaleOutOption = ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
            scaleOutOption.duration = animSpeed(500)
            scaleOutOption.interpolator = DecelerateInterpolator()

            val animSetOption = AnimationSet(true)
            animSetOption.interpolator = DecelerateInterpolator()
            animSetOption.addAnimation(fadeOutOption)
            animSetOption.addAnimation(scaleOutOption)

            val animListener = __AnimationListener()
            // View animations leave the real properties unchanged and snap back at the end, so
            // alpha and clickability are set here to keep the option hidden and dead.
            animListener.onAnimationEnd {
                optionBtnView.alpha = 0f
                optionBtnView.isClickable = false
            }
            animSetOption.setAnimationListener(animListener)

            optionBtnView.startAnimation(animSetOption)
        }
    }

    fun cleanLevel() {
        defaultMilliseconds { millis ->
            txt_countdown.text = (millis / 1000).toString()
            // Sets both the max and the progress to the full duration, so the ring starts full for
            // the next sub-level.
            progress_countdown.progressMax = millis.toFloat()

            progress_countdown.setProgressWithAnimation(millis.toFloat())
        }

        // Clears and cancels the flash before hiding it, so no pending update can make it visible
        // again.
        imgRedTimeOut.clearAnimation()
        animationRed?.cancel()
        imgRedTimeOut.visibility = View.GONE
        hurryUpNotPlayYet = true
        hideWonBottomAnims()

        hintDone = false

        txtSolved.text = ""
        // Cost labels stay hidden until the pause button's zoom-in block shows them again.
        txt_stars_hint_sto_set.visibility = View.INVISIBLE
        txt_stars_pause_to_set.visibility = View.INVISIBLE

        ly_pause_timed.visibility = View.VISIBLE
        ly_hint_timed.visibility = View.VISIBLE
        ly_hint_timed.alpha = 0f
        ly_pause_timed.alpha = 0f
        img_settings.alpha = 0f

        optionsBtnsList.forEach {
            it.positionBefore = 0
            it.positionFinal = 0
            it.alreadySet = false
            it.shouldShow = false

            val optionBtnView = getBtnViewByid(it.id)
            // The buttons stay VISIBLE but transparent, so the zoom-in in setupOptionBtns has a
            // view to animate.
            optionBtnView.alpha = 0f
            optionBtnView.visibility = View.VISIBLE
        }
    }

    fun setupSubLevelTimed() {
        animView(Flubber.AnimationPreset.ZOOM_CARD_IN, Flubber.Curve.BZR_EASE_IN_OUT_CUBIC, randAnim(200, 400),
            ly_hint_timed, randAnim(100, 300))

        animView(Flubber.AnimationPreset.ZOOM_CARD_IN, Flubber.Curve.BZR_EASE_IN_OUT_CUBIC, randAnim(200, 400),
            ly_pause_timed, randAnim(100, 300)) {
                txt_stars_hint_sto_set.visibility = View.VISIBLE
                txt_stars_pause_to_set.visibility = View.VISIBLE
            }

        animView(Flubber.AnimationPreset.ZOOM_CARD_IN, Flubber.Curve.BZR_EASE_IN_OUT_CUBIC, randAnim(200, 400),
            img_settings, randAnim(100, 300))

        setupOptionBtns()
    }

    private fun setupOptionBtns() {
        // Button text is taken from this list by index, one entry per button in optionsBtnsList
        // order.
        val optionsTextList = getRandomWords(gameData.names, textToFind)

        for (counter in 0 until optionsBtnsList.size) {
            val optionBtnView = getBtnViewByid(optionsBtnsList[counter].id)
            optionsBtnsList[counter].alreadySet = true
            optionBtnView.text = optionsTextList[counter]
            optionBtnView.visibility = View.VISIBLE

            optionBtnView.setBackgroundResource(R.drawable.btn_game)
            // The loop variable is a fresh val on each pass, so each listener captures its own
            // button.
            optionBtnView.setOnClickListener { optionBtnClicked(optionsBtnsList[counter]) }

            animView(Flubber.AnimationPreset.ZOOM_CARD_IN, Flubber.Curve.BZR_EASE_IN_OUT_CUBIC, randAnim(200, 400),
                optionBtnView, randAnim(100, 300))
        }

        // Starts a fresh, full-length countdown rather than resuming one.
        startTimer(false)
    }

    // A null button means time ran out (called from onFinish); isCorrect stays false and no button
    // is coloured.
    private fun optionBtnClicked(gameBtn: GameBtn?) {
        var isCorrect = false

        // Stops the countdown and disables every option first, so a second click or a late
        // onFinish cannot answer again.
        stopGame()
        gameBtn?.let {
            val optionBtnView = getBtnViewByid(it.id)

            optionBtnView.isClickable = false

            if (optionBtnView.text == textToFind) {
                optionBtnView.setBackgroundResource(R.color.colorPrimary)

                isCorrect = true
            } else {
                optionBtnView.setBackgroundResource(R.color.txt_wrong)
            }
        }

        txtSolved.text = textToFind

        animView(Flubber.AnimationPreset.ZOOM_IN, Flubber.Curve.BZR_EASE_IN_CUBIC, animSpeed(500),
            txtSolved) {
                animView(Flubber.AnimationPreset.MORPH, Flubber.Curve.BZR_EASE_IN_OUT_CUBIC, animSpeed(400),
                    txtSolved)
            }

        // Once the result is handled, cleanLevel resets the screen, a wrong answer is recorded on
        // the level, and nextLevel leads back into setupSubLevelTimed.
        won(isCorrect) {
            cleanLevel()

            if (!isCorrect) {
                levelSelected.setWrongSubLevel()
            }

            nextLevel {
                setupSubLevelTimed()
            }
        }
    }

    private fun stopGame() {
        stopTimer()

        optionsBtnsList.forEach {
            val optionBtnView = getBtnViewByid(it.id)

            optionBtnView.isClickable = false
        }
    }

    private fun getBtnViewByid(idView: Int): TextView {
        // Any id not listed falls back to the first option view.
        return when (idView) {
            char_option_timed_1_0.id -> char_option_timed_1_0
            char_option_timed_1_1.id -> char_option_timed_1_1
            char_option_timed_2_0.id -> char_option_timed_2_0
            char_option_timed_2_1.id -> char_option_timed_2_1
            char_option_timed_3_0.id -> char_option_timed_3_0
            char_option_timed_3_1.id -> char_option_timed_3_1

            else -> char_option_timed_1_0
        }
    }

    private fun createCharOptionsList() {
        optionsBtnsList = arrayListOf()

        this.optionsBtnsList.add(GameBtn(char_option_timed_1_0.id))
        this.optionsBtnsList.add(GameBtn(char_option_timed_1_1.id))
        this.optionsBtnsList.add(GameBtn(char_option_timed_2_0.id))
        this.optionsBtnsList.add(GameBtn(char_option_timed_2_1.id))
        this.optionsBtnsList.add(GameBtn(char_option_timed_3_0.id))
        this.optionsBtnsList.add(GameBtn(char_option_timed_3_1.id))
    }

    override fun onResume() {
        super.onResume()

        // Only a countdown paused by onPause or the power-up resumes; a stopped one is left for
        // the next sub-level.
        if (timerState == TimerState.Paused) {
            startTimer(true)
        }

        gameIsOn = true
    }

    // If timer is running, pause it
    override fun onPause() {
        super.onPause()

        gameIsOn = false
        // Setting gameIsOn false first also makes any tick still in flight cancel the countdown.
        pauseTimer()
    }

    enum class TimerState {
        Stopped, // Timer is stopped after an answer or when the countdown ends
        Paused, // Timer is paused when the activity pauses or the pause power-up is used
        Running, // Timer is running during the countdown
    }

    fun pauseTimer() {
        // A Stopped timer stays Stopped, so a finished round is never turned into a resumable one.
        if (timerState == TimerState.Running) {
            timerState = TimerState.Paused
            countDownTimer?.cancel()
        }
    }

    fun startTimer(resume: Boolean) {
        // Only a paused countdown is resumed; a stopped one waits for the next sub-level.
        if (resume && timerState != TimerState.Paused) return
        defaultMilliseconds { millis ->
            countDownTimer = if (resume) {
                timer(millisUntilFinished)?.start()
            } else {
                timer(millis)?.start()
            }

            progress_countdown.progressMax = millis.toFloat()
        }
    }

    private fun stopTimer() {
        timerState = TimerState.Stopped
        countDownTimer?.cancel()
    }

    private fun updateCountdownUI() {
        val updateTime = millisUntilFinished / 1000

        txt_countdown.text = updateTime.toString()

        // The first tick under five seconds plays the beep and starts the red flash.
        if (millisUntilFinished < 5000 && hurryUpNotPlayYet) {
            hurryUpNotPlayYet = false

            playSound(R.raw.bip)

            startRedAnimation()
        }

        // The ring is drawn one second behind the remaining time, e.g. 7200 ms gives 6200, and
        // anything at or below 1000 ms gives 0.
        if (millisUntilFinished - 1000 > 0) {
            progress_countdown.setProgressWithAnimation(millisUntilFinished - 1000.toFloat())
        } else {
            progress_countdown.setProgressWithAnimation(0f)
        }
    }

    private fun startRedAnimation() {
        imgRedTimeOut.visibility = View.VISIBLE

        // This local shadows the field; assigning it to the field lets cleanLevel and onDestroy
        // cancel it.
        val animationRed = ValueAnimator.ofFloat(0f, 1f)
        this.animationRed = animationRed
        animationRed.addUpdateListener { anim ->
            imgRedTimeOut.alpha = anim.animatedValue as Float
        }
        // Each half of the pulse takes the scaled 200 ms, and REVERSE with INFINITE repeats it
        // until cancelled.
        animationRed.duration = animSpeed(200)
        animationRed.repeatMode = ValueAnimator.REVERSE
        animationRed.repeatCount = ValueAnimator.INFINITE
        animationRed.start()
    }

    // We start the timer, with updating the UI on tick and doing
    // something on end. Remember it's in milliseconds
    private fun timer(millisInFuture: Long): CountDownTimer? {
        // A non-positive duration returns null without touching timerState.
        return if (millisInFuture > 0) {
            timerState = TimerState.Running

            // Ticks come every 300 ms. Pausing and stopping cancel the countdown at once. The last
            // remaining time is saved in millisUntilFinished for resuming.
            object : CountDownTimer(millisInFuture, 300) {
                override fun onTick(millisUntilFinished: Long) {
                    // The parameter shadows the field, so the outer instance is named explicitly
                    // to save the time.
                    this@GameTimedActivity.millisUntilFinished = millisUntilFinished
                    updateCountdownUI()

                    // Catches ticks that arrive after a pause, a stop or onPause, ending the
                    // underlying timer.
                    if (timerState == TimerState.Paused || timerState == TimerState.Stopped || !gameIsOn) {
                        cancel()
                    }
                }

                override fun onFinish() {
                    updateCountdownUI()

                    progress_countdown.setProgressWithAnimation(0f)

                    // Stopped is set before optionBtnClicked(null), so the timeout counts as a
                    // wrong answer.
                    timerState = TimerState.Stopped

                    optionBtnClicked(null)
                }
            }
        } else {
            null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        animationRed?.cancel()
    }

    // Maps the user's selected difficulty to a duration; any other value calls nothing, so the
    // caller's block is skipped.
    private fun defaultMilliseconds(listener: (Long) -> Unit) {
        Controller.getUserData(this) {
            when (it.difficultySelected) {
                ConstantsGalvivik.DIFFICULTY_EASY -> listener(ConstantsGalvivik.DIFFICULTY_EASY_MILISECONDS)
                ConstantsGalvivik.DIFFICULTY_NORMAL -> listener(ConstantsGalvivik.DIFFICULTY_NORMAL_MILISECONDS)
                ConstantsGalvivik.DIFFICULTY_HARD -> listener(ConstantsGalvivik.DIFFICULTY_HARD_MILISECONDS)
            }
        }
    }
}
