/*
 * Runs the letter-arranging round of the quiz: the answer is laid out over up to 20 answer slots
 * in two rows of ten, beside up to 20 letter buttons. Tapping a letter flies it into the next
 * empty slot, and tapping a filled slot sends the letter back. Both button sets are built once in
 * onCreate as GameBtn records keyed by view id. Their flags (shouldShow, alreadySet,
 * positionBefore, positionFinal), together with solvedCharsMap, carry the round's state between
 * the click handlers. cleanLevel resets that state before setupSubLevelNormal lays out a new
 * answer, and once every slot holds a letter, tryToFinishGame either ends the level through won or
 * wobbles the slots.
 */
package com.galvivik.wequiz

import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvivik.wequiz.flubber.Flubber
import com.galvivik.wequiz.model.GameBtn
import com.galvivik.wequiz.more.__AnimationListener
import java.util.Locale

class GameNormalActivity : BaseGameActivity() {

    /**
     * Option letter buttons in layout order: row one columns 0-9, then row two. A filled slot's
     * positionBefore is an index into this list.
     */
    private var optionsBtnsList: ArrayList<GameBtn> = ArrayList(20)
    /**
     * Answer slots: indices 0-9 are the first row and 10-19 the second. setSolvedBtns1and1 splits
     * at size / 2, so it depends on this order and this count.
     */
    private var solvedBtnsList: ArrayList<GameBtn> = ArrayList(20)
    /**
     * Placed letters, keyed by the slot's ordinal among visible slots (the same number stored as
     * its positionFinal). Key 0 is therefore the first letter of the answer with spaces removed,
     * and removing an entry frees that slot.
     */
    private var solvedCharsMap: HashMap<Int, String> = HashMap()
    /**
     * How many two-character blocks the next hint reveals. It starts at 1 and cleanLevel sets it
     * back to 1.
     */
    private var hintCount: Int = 1

    /**
     * The button lists are built before cleanLevel because cleanLevel walks them to hide every
     * button. setupSubLevelNormal is handed to onCreateParent rather than called here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_normal)

        createCharOptionsList()
        createCharSolvedList()
        cleanLevel()

        onCreateParent {
            setupSubLevelNormal()
        }

        // The cost labels get their text here, but they stay hidden until the last control-button
        // animation in setupSubLevelNormal makes them visible.
        findViewById<AppCompatTextView>(R.id.txt_stars_hint_to_set).text = ConstantsGalvivik.GAME_NORMAL_STARS_HINT.toString()
        findViewById<AppCompatTextView>(R.id.txt_stars_super_hint_to_set).text = ConstantsGalvivik.GAME_NORMAL_STARS_SUPER_HINT.toString()
        findViewById<AppCompatTextView>(R.id.txt_stars_skip_to_set).text = ConstantsGalvivik.GAME_NORMAL_STARS_SKIP.toString()
        findViewById<LinearLayout>(R.id.ly_skip_normal).setOnClickListener(SkipClickListener(this))
        findViewById<LinearLayout>(R.id.ly_hint_normal).setOnClickListener(HintClickListener(this))
        findViewById<LinearLayout>(R.id.ly_super_hint_normal).setOnClickListener(SuperHintClickListener(this))

    }

    /**
     * The super hint works once per level: its button and cost label are hidden here, and only
     * cleanLevel makes the button visible again.
     */
    internal fun superHintSublevel() {
        findViewById<LinearLayout>(R.id.ly_super_hint_normal).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.txt_stars_super_hint_to_set).visibility = View.INVISIBLE

        // Gathers every option button whose letter occurs anywhere in textToFind. A button can be
        // added more than once, which does not matter for the membership test below. Example: for
        // answer "CAT" with options C, A, T, X, Y, the buttons C, A and T are kept.
        val charsToStay = ArrayList<GameBtn>()
        for (index in 0 until textToFind.length) {
            for (charBtn in optionsBtnsList) {
                if (textToFind[index].toString() == getBtnViewByid(charBtn.id).text) {
                    charsToStay.add(charBtn)
                }
            }
        }

        // Only buttons currently shown are faded. shouldShow and the click listener are left
        // unchanged; only the view ends up INVISIBLE.
        for (charBtn in optionsBtnsList) {
            if (charBtn !in charsToStay && charBtn.shouldShow) {
                val btnView = getBtnViewByid(charBtn.id)

                // The fade and the scale-up around the button's centre run together in one
                // AnimationSet. A view animation only changes drawing, so without the end handler
                // setting INVISIBLE, the button would reappear when the animation finished.
                val fadeOut = AlphaAnimation(1.0f, 0.0f)
                fadeOut.interpolator = DecelerateInterpolator()
                fadeOut.duration = animSpeed(500)

                val scale = ScaleAnimation(
                    1f,
                    2f,
                    1f,
                    2f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f)
                scale.duration = animSpeed(500)
                scale.interpolator = DecelerateInterpolator()

                val animSet = AnimationSet(true)
                animSet.interpolator = DecelerateInterpolator()
                animSet.addAnimation(fadeOut)
                animSet.addAnimation(scale)
                val animListener = __AnimationListener()
                animListener.onAnimationEnd {
                    btnView.visibility = View.INVISIBLE
                }
                animSet.setAnimationListener(animListener)

                btnView.startAnimation(animSet)

            }
        }
    }

    /**
     * Builds a mask from textToFind: the first hintCount * 2 characters are shown as they are,
     * each later letter becomes " _ " and each later space becomes five spaces. Example: "NEW
     * YORK" with hintCount 1 gives "NE", then " _ " for W, five spaces, and " _ " four times; the
     * next call shows "NEW " followed by four blanks.
     */
    internal fun hintSublevel() {
        var hint = ""
        for (i in textToFind.indices) {
            if (i < hintCount * 2) {
                hint += textToFind[i]
            } else {
                hint += if (textToFind[i].toString() != " ") {
                    " _ "
                } else {
                    "     "
                }
            }
        }
        // Incremented after the mask is built, so each call reveals two more characters. Once
        // hintCount * 2 reaches the length, the whole answer is shown.
        hintCount++

        val txtHint = findViewById<AppCompatTextView>(R.id.txt_hint)
        txtHint.text = hint
        // The text is made visible at alpha 0 and handed to animView with ZOOM_CARD_IN. The block
        // passed along with it holds a POP animation on the same view.
        txtHint.alpha = 0f
        txtHint.visibility = View.VISIBLE

        animView(
            Flubber.AnimationPreset.ZOOM_CARD_IN,
            Flubber.Curve.BZR_EASE_IN_OUT_SINE,
            animSpeed(500),
            txtHint) {
            animView(
                Flubber.AnimationPreset.POP,
                Flubber.Curve.BZR_EASE_IN_OUT_SINE,
                animSpeed(500),
                findViewById<AppCompatTextView>(R.id.txt_hint))
        }

    }

    /**
     * Turning off skip clicks keeps a second tap from starting another won sequence;
     * setupSubLevelNormal turns them back on. The full answer, already cut to 20 characters and
     * uppercased, is shown before the level ends as not won.
     */
    internal fun skipSublevel() {
        findViewById<LinearLayout>(R.id.ly_skip_normal).isClickable = false

        val txtHint = findViewById<AppCompatTextView>(R.id.txt_hint)
        txtHint.text = textToFind
        txtHint.visibility = View.VISIBLE

        wonGameNormal(/* won = */ false)
    }

    /**
     * The report image is shown before won runs. won receives false from skipSublevel and the
     * default true from tryToFinishGame.
     */
    private fun wonGameNormal(won: Boolean = true) {
        findViewById<AppCompatImageView>(R.id.img_report_final).visibility = View.VISIBLE
        // The level is cleared and the next one set up only once won has finished.
        this.won(won, WonGameNormalAction(this))
    }

    /**
     * Returns the screen to a blank state between levels. The four control buttons are set to
     * alpha 0 ahead of the ZOOM_CARD_IN animations in setupSubLevelNormal.
     */
    internal fun cleanLevel() {

        findViewById<AppCompatTextView>(R.id.txt_stars_hint_to_set).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.txt_stars_super_hint_to_set).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.txt_stars_skip_to_set).visibility = View.INVISIBLE

        hideWonBottomAnims()
        hintCount = 1

        findViewById<AppCompatTextView>(R.id.txt_hint).visibility = View.INVISIBLE
        // Undoes the hiding done in superHintSublevel, so the super hint is offered again for the
        // new level.
        findViewById<LinearLayout>(R.id.ly_super_hint_normal).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.ly_hint_normal).alpha = 0f
        findViewById<LinearLayout>(R.id.ly_super_hint_normal).alpha = 0f
        findViewById<LinearLayout>(R.id.ly_skip_normal).alpha = 0f
        findViewById<AppCompatImageView>(R.id.img_settings).alpha = 0f

        // Each option button goes back to positions 0, not set and not shown, and its view becomes
        // invisible and fully transparent.
        for (charOption: GameBtn in optionsBtnsList) {
            charOption.positionBefore = 0
            charOption.positionFinal = 0
            charOption.alreadySet = false
            charOption.shouldShow = false

            val btnView = getBtnViewByid(charOption.id)
            btnView.visibility = View.INVISIBLE
            btnView.alpha = 0f
        }

        // Each slot goes back to the "_" placeholder, invisible and not clickable, at full alpha.
        for (solvedBtn: GameBtn in solvedBtnsList) {
            solvedBtn.positionBefore = 0
            solvedBtn.positionFinal = 0
            solvedBtn.alreadySet = false
            solvedBtn.shouldShow = false

            val btnView = getBtnViewByid(solvedBtn.id)
            btnView.text = "_"
            btnView.visibility = View.INVISIBLE
            btnView.isClickable = false
            btnView.alpha = 1f
        }
    }

    /**
     * Only 20 slots exist, so characters from index 20 onward go to txt_hint_more_text and
     * textToFind is cut to 20. Example: a 26-character answer puts its last 6 characters in the
     * extra text. The cut happens before uppercasing, so the extra text keeps its original case.
     */
    internal fun setupSubLevelNormal() {
        if (textToFind.length > 20) {
            findViewById<AppCompatTextView>(R.id.txt_hint_more_text).text = textToFind.substring(20, textToFind.length)
            textToFind = textToFind.substring(0, 20)
            findViewById<AppCompatTextView>(R.id.txt_hint_more_text).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.txt_hint_more_text).visibility = View.GONE
        }

        // A fresh map replaces the previous level's placed letters.
        solvedCharsMap = HashMap(textToFind.length)
        // superHintSublevel and checkIfWon compare against the button texts exactly, so the
        // letters must match the case produced here. The conversion uses the device's default
        // locale.
        textToFind = textToFind.uppercase(Locale.getDefault())

        // Undoes the click block set by skipSublevel.
        findViewById<LinearLayout>(R.id.ly_skip_normal).isClickable = true

        // The cost labels stay hidden until the block on the super hint animation shows them.
        findViewById<AppCompatTextView>(R.id.txt_stars_hint_to_set).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.txt_stars_super_hint_to_set).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.txt_stars_skip_to_set).visibility = View.INVISIBLE

        // Show the solved btns needed to form the word (shouldShow), hide the rest
        setupSolvedBtns()

        // Fill text options with random letters
        setupOptionBtns()

        // Each control button gets its own randAnim(200L, 400L) and randAnim(100L, 300L) values.
        // Only the super hint call carries a block, and that block makes the three cost labels
        // visible.
        animView(
            Flubber.AnimationPreset.ZOOM_CARD_IN,
            Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
            randAnim(200L, 400L),
            findViewById<LinearLayout>(R.id.ly_skip_normal),
            randAnim(100L, 300L))

        animView(
            Flubber.AnimationPreset.ZOOM_CARD_IN,
            Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
            randAnim(200L, 400L),
            findViewById<AppCompatImageView>(R.id.img_settings),
            randAnim(100L, 300L))

        animView(
            Flubber.AnimationPreset.ZOOM_CARD_IN,
            Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
            randAnim(200L, 400L),
            findViewById<LinearLayout>(R.id.ly_hint_normal),
            randAnim(100L, 300L))

        animView(
            Flubber.AnimationPreset.ZOOM_CARD_IN,
            Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
            randAnim(200L, 400L),
            findViewById<LinearLayout>(R.id.ly_super_hint_normal),
            randAnim(100L, 300L)) {

            // Show the star costs once the super hint btn has appeared

            findViewById<AppCompatTextView>(R.id.txt_stars_hint_to_set).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.txt_stars_super_hint_to_set).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.txt_stars_skip_to_set).visibility = View.VISIBLE

        }
    }

    /**
     * Picks a slot layout from the word count and word lengths. Examples: "CAT" uses one centred
     * line; "NEW YORK" (3 and 4 letters) puts one word per row; "INTERNATIONAL" (13 letters), any
     * three-word answer, or two words where one is over 10 letters flow across both rows. split("
     * ") on a double space yields an empty piece, which raises the count to 3 or more, so that
     * case also flows.
     */
    private fun setupSolvedBtns() {

        val splitText = textToFind.split(" ")
        when (splitText.size) {
            1 -> when {
                textToFind.length > 10 -> {
                    setSolvedBtnsMoreThan1()
                }
                else -> {
                    setSolvedBtns1line()
                }
            }
            2 -> when {
                splitText[0].length > 10 || splitText[1].length > 10 -> {
                    setSolvedBtnsMoreThan1()
                }
                else -> {
                    setSolvedBtns1and1(splitText)
                }
            }
            else -> {
                setSolvedBtnsMoreThan1()
            }
        }

    }

    /**
     * Centres a single word of up to 10 letters in row one. Example: "CAT" gives (10 - 3) / 2 = 3,
     * so slots 3, 4 and 5 get positionFinal 0, 1 and 2; every other slot, including all of row
     * two, is turned off. A 10-letter word gets margin 0 and fills slots 0-9.
     */
    private fun setSolvedBtns1line() {
        val marginFlapItems = (10 - textToFind.length) / 2

        var count = 0
        for (index in solvedBtnsList.indices) {
            val btnView = getBtnViewByid(solvedBtnsList[index].id)
            if (index < marginFlapItems || index > ((textToFind.length + marginFlapItems) -1)) {
                setSolvedBtnOff(solvedBtnsList[index], btnView)
            } else {
                setSolvedBtnOn(solvedBtnsList[index], count, btnView)
                count++
            }
        }

        // Integer division leaves odd lengths uneven ("CAT" has 3 empty slots on the left and 4 on
        // the right). The first slot's left margin is therefore set from one of two dimensions
        // according to the length's parity.
        tryToCenterSolveLine(textToFind, findViewById<AppCompatTextView>(R.id.char_solved_1_0))

    }

    /**
     * Centres the first word in slots 0-9 and the second in 10-19, using the same margin rule.
     * count is not reset between the halves, so positionFinal runs through both words. Example:
     * "NEW YORK" has both margins equal to 3, so slots 3-5 get 0-2 and slots 13-16 get 3-6.
     */
    private fun setSolvedBtns1and1(splitText: List<String>) {
        // First half top

        val marginFlapItems1 = (10 - splitText[0].length) / 2

        var count = 0
        for (index in 0 until (solvedBtnsList.size / 2)) {
            val btnView = getBtnViewByid(solvedBtnsList[index].id)
            if (index < marginFlapItems1 || index > ((splitText[0].length + marginFlapItems1) -1)) {
                setSolvedBtnOff(solvedBtnsList[index], btnView)
            } else {
                setSolvedBtnOn(solvedBtnsList[index], count, btnView)
                count++
            }
        }

        // Second half bottom

        val marginFlapItems2 = (10 - splitText[1].length) / 2

        for (index in (solvedBtnsList.size / 2) until solvedBtnsList.size) {
            val btnView = getBtnViewByid(solvedBtnsList[index].id)
            // Both bounds are shifted by size / 2 (10) to address the second row.
            if (index < (solvedBtnsList.size / 2) + marginFlapItems2 || index > ((splitText[1].length + marginFlapItems2 + (solvedBtnsList.size / 2)) -1)) {
                setSolvedBtnOff(solvedBtnsList[index], btnView)
            } else {
                setSolvedBtnOn(solvedBtnsList[index], count, btnView)
                count++
            }
        }

        // Each row's first slot is adjusted by the parity of its own word.
        tryToCenterSolveLine(splitText[0], findViewById<AppCompatTextView>(R.id.char_solved_1_0))

        tryToCenterSolveLine(splitText[1], findViewById<AppCompatTextView>(R.id.char_solved_2_0))

    }

    /**
     * Slot index equals character index, so the text flows left to right across row one into row
     * two. A space leaves its slot hidden as a gap, and slots past the end are hidden. Example:
     * "ICE CREAM" turns on slots 0-2 and 4-8 with positionFinal 0-7, and turns off slot 3 and
     * slots 9-19. The first branch keeps textToFind[index] within range.
     */
    private fun setSolvedBtnsMoreThan1() {
        var count = 0
        for (index in solvedBtnsList.indices) {
            val btnView = getBtnViewByid(solvedBtnsList[index].id)
            when {
                index > textToFind.length -1 -> {
                    setSolvedBtnOff(solvedBtnsList[index], btnView)
                }
                textToFind[index].toString() == " " -> {
                    setSolvedBtnOff(solvedBtnsList[index], btnView)
                }
                else -> {
                    setSolvedBtnOn(solvedBtnsList[index], count, btnView)
                    count++
                }
            }
        }
    }

    /**
     * The cast requires the slot to sit in a ConstraintLayout. layoutParams is assigned back so
     * the changed margin is applied.
     */
    private fun tryToCenterSolveLine(text: String, firstSlotView: View) {
        val params = firstSlotView.layoutParams as ConstraintLayout.LayoutParams
        if (text.length % 2 != 0) {
            params.leftMargin = this.resources.getDimension(R.dimen.margin_solved_odd).toInt()
        } else {
            params.leftMargin = this.resources.getDimension(R.dimen.margin_solved_even).toInt()
        }

        firstSlotView.layoutParams = params
    }

    /**
     * Clearing shouldShow makes optionBtnClicked and the wobble in tryToFinishGame skip this slot.
     */
    private fun setSolvedBtnOff(gameBtn: GameBtn, thisBtnView: TextView) {
        thisBtnView.visibility = View.INVISIBLE
        thisBtnView.isClickable = false
        gameBtn.shouldShow = false
    }

    /**
     * positionFinal is this slot's letter index in the answer with spaces removed. The listener
     * forwards taps to solvedBtnClicked, which ignores empty slots.
     */
    private fun setSolvedBtnOn(gameBtn: GameBtn, positionFinal: Int, thisBtnView: TextView) {
        gameBtn.shouldShow = true
        gameBtn.alreadySet = false
        thisBtnView.isClickable = false
        gameBtn.positionFinal = positionFinal

        thisBtnView.visibility = View.VISIBLE

        thisBtnView.setOnClickListener {
            solvedBtnClicked(gameBtn)
        }
    }

    /**
     * getRandomLetters receives the answer without spaces. Its result is consumed from the front
     * with removeAt, so it must be a mutable list.
     */
    private fun setupOptionBtns() {
        val randomChars = getRandomLetters(this, textToFind.replace(" ", ""))

        val max = randomChars.size
        for (charOption in optionsBtnsList) {

            val btnView = getBtnViewByid(charOption.id)

            // Going by the visibleFrom values, the number of buttons with visibleFrom <= max is 8,
            // 12, 16 or 20 for max in 8-11, 12-15, 16-19 or 20 and up. That number never exceeds
            // max, so randomChars[0] always has an element. Example: 10 letters show the 8 middle
            // buttons and leave 2 letters unused; fewer than 8 letters show no button.
            if (max >= charOption.visibleFrom) {
                charOption.alreadySet = true
                charOption.shouldShow = true
                btnView.text = randomChars[0].toString()
                randomChars.removeAt(0)

                btnView.visibility = View.VISIBLE

                animView(
                    Flubber.AnimationPreset.ZOOM_CARD_IN,
                    Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                    randAnim(200L, 400L),
                    btnView,
                    randAnim(100L, 300L))

                btnView.setOnClickListener {
                    optionBtnClicked(charOption)
                }
            } else {
                // Buttons hidden here are given no listener in this pass.
                charOption.shouldShow = false
                btnView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Empty slots are ignored. positionBefore finds the option the letter came from, and removing
     * the positionFinal entry lets optionBtnClicked treat the slot as free and lowers the count in
     * tryToFinishGame. Taps on the slot are blocked during the return; what happens once the
     * animation ends is left to AnimSolvedBtnToOptionListener.
     */
    private fun solvedBtnClicked(solvedBtn: GameBtn) {
        if (solvedBtn.alreadySet) {
            val animBtnView = getBtnViewByid(solvedBtn.id)
            animBtnView.isClickable = false

            val optionBtn = optionsBtnsList[solvedBtn.positionBefore]
            optionBtn.alreadySet = false
            solvedBtn.alreadySet = false

            solvedCharsMap.remove(solvedBtn.positionFinal)

            val optionBtnView = getBtnViewByid(optionBtn.id)

            // Anim solvedBtn to optionBtn
            animSolvedBtnToOption(optionBtnView, animBtnView)
        }
    }

    /**
     * Fills the first visible empty slot in list order. count counts the visible slots passed, so
     * it equals that slot's positionFinal, which is the same key solvedBtnClicked removes.
     * Example: for "CAT" with slot 3 filled and slot 4 empty, the letter is stored under key 1.
     */
    private fun optionBtnClicked(optionBtn: GameBtn) {
        // Only while there are still solved slots to fill
        if (solvedCharsMap.size < textToFind.length) {
            val optionBtnView = getBtnViewByid(optionBtn.id)
            var count = 0
            for (solvedBtn in solvedBtnsList) {
                // If we can see it (need to fill it--> shouldShow)
                if (solvedBtn.shouldShow) {
                    // Btn has no text yet
                    if (!solvedBtn.alreadySet) {
                        // Making the option unclickable keeps the same letter from being placed
                        // twice.
                        optionBtnView.isClickable = false
                        solvedCharsMap[count] = optionBtnView.text.toString()

                        solvedBtn.alreadySet = true
                        solvedBtn.positionBefore = optionsBtnsList.indexOf(optionBtn)
                        optionBtn.alreadySet = true

                        val animBtnView = getBtnViewByid(solvedBtn.id)

                        // Anim the option char to the solved btn position
                        animOptionCharToSolved(optionBtnView, animBtnView)

                        // The finish check runs after every placement, and the return limits each
                        // tap to one slot. If no visible slot is empty, the tap does nothing.
                        tryToFinishGame()

                        return
                    }
                    count++
                }
            }
        }
    }

    /**
     * The deltas are the option's position minus the slot's, so the slot is drawn travelling onto
     * the option. Example: slot at (100, 400) and option at (300, 900) gives a shift of (200,
     * 500). fillAfter keeps it drawn at the end point, while the view's real position is
     * unchanged.
     */
    private fun animSolvedBtnToOption(optionBtnView: TextView, solvedBtnView: TextView) {
        val animSolvedToOption = TranslateAnimation(
            0f,
            (optionBtnView.x) - (solvedBtnView.x),
            0f,
            (optionBtnView.y) - (solvedBtnView.y)
        )
        animSolvedToOption.duration = animSpeed(500)
        animSolvedToOption.fillAfter = true
        animSolvedToOption.interpolator = DecelerateInterpolator()

        val animListener = __AnimationListener()
        animListener.onAnimationEnd(AnimSolvedBtnToOptionListener(solvedBtnView, optionBtnView))
        animSolvedToOption.setAnimationListener(animListener)
        solvedBtnView.startAnimation(animSolvedToOption)
    }

    /**
     * Mirrors animSolvedBtnToOption, drawing the option letter travelling onto the slot; the
     * follow-up is left to AnimOptionCharToSolvedListener.
     */
    private fun animOptionCharToSolved(optionChar: TextView, solvedBtn: TextView) {
        val animOptionToSolved = TranslateAnimation(
            0f,
            (solvedBtn.x) - (optionChar.x),
            0f,
            (solvedBtn.y) - (optionChar.y)
        )
        animOptionToSolved.duration = animSpeed(500)
        animOptionToSolved.fillAfter = true
        animOptionToSolved.interpolator = DecelerateInterpolator()

        val animListener = __AnimationListener()
        animListener.onAnimationEnd(AnimOptionCharToSolvedListener(optionChar, solvedBtn))
        animOptionToSolved.setAnimationListener(animListener)
        optionChar.startAnimation(animOptionToSolved)
    }

    /**
     * Runs only when the number of placed letters equals the number of letters in the answer
     * without spaces. Keys are distinct positionFinal values below that count, so an equal size
     * means every slot is filled. On a wrong answer each visible slot wobbles, and the letters
     * stay in place for the player to remove.
     */
    private fun tryToFinishGame() {
        val textWithoutBlank = textToFind.replace(" ", "")
        if (solvedCharsMap.size == textWithoutBlank.length) {
            if (checkIfWon(textWithoutBlank)) {
                    wonGameNormal()
                } else {
                    for (solvedBtn in solvedBtnsList) {
                        if (solvedBtn.shouldShow) {
                            animView(
                                Flubber.AnimationPreset.WOBBLE,
                                Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                                animSpeed(400),
                                getBtnViewByid(solvedBtn.id),
                                animSpeed(1000),
                                1
                            )
                        }
                    }
                }
            }
        }

    /**
     * Compares key i with the i-th character of the answer without spaces. Example: "NEW YORK"
     * becomes "NEWYORK", so key 3 (slot 13) must hold "Y".
     */
    private fun checkIfWon(trimText: String): Boolean {
        for (i in 0 until solvedCharsMap.size) {
            if (solvedCharsMap[i] != trimText[i].toString()) return false
        }
        return true
    }

    /**
     * Compares the id against each of the 40 button views in turn and returns the first match. An
     * id not among them yields char_solved_1_0 instead of null.
     */
    private fun getBtnViewByid(idView: Int): TextView {
        if (idView == findViewById<View>(R.id.char_option_1_0).id) return findViewById(R.id.char_option_1_0)
        if (idView == findViewById<View>(R.id.char_option_1_1).id) return findViewById(R.id.char_option_1_1)
        if (idView == findViewById<View>(R.id.char_option_1_2).id) return findViewById(R.id.char_option_1_2)
        if (idView == findViewById<View>(R.id.char_option_1_3).id) return findViewById(R.id.char_option_1_3)
        if (idView == findViewById<View>(R.id.char_option_1_4).id) return findViewById(R.id.char_option_1_4)
        if (idView == findViewById<View>(R.id.char_option_1_5).id) return findViewById(R.id.char_option_1_5)
        if (idView == findViewById<View>(R.id.char_option_1_6).id) return findViewById(R.id.char_option_1_6)
        if (idView == findViewById<View>(R.id.char_option_1_7).id) return findViewById(R.id.char_option_1_7)
        if (idView == findViewById<View>(R.id.char_option_1_8).id) return findViewById(R.id.char_option_1_8)
        if (idView == findViewById<View>(R.id.char_option_1_9).id) return findViewById(R.id.char_option_1_9)
        if (idView == findViewById<View>(R.id.char_option_2_0).id) return findViewById(R.id.char_option_2_0)
        if (idView == findViewById<View>(R.id.char_option_2_1).id) return findViewById(R.id.char_option_2_1)
        if (idView == findViewById<View>(R.id.char_option_2_2).id) return findViewById(R.id.char_option_2_2)
        if (idView == findViewById<View>(R.id.char_option_2_3).id) return findViewById(R.id.char_option_2_3)
        if (idView == findViewById<View>(R.id.char_option_2_4).id) return findViewById(R.id.char_option_2_4)
        if (idView == findViewById<View>(R.id.char_option_2_5).id) return findViewById(R.id.char_option_2_5)
        if (idView == findViewById<View>(R.id.char_option_2_6).id) return findViewById(R.id.char_option_2_6)
        if (idView == findViewById<View>(R.id.char_option_2_7).id) return findViewById(R.id.char_option_2_7)
        if (idView == findViewById<View>(R.id.char_option_2_8).id) return findViewById(R.id.char_option_2_8)
        if (idView == findViewById<View>(R.id.char_option_2_9).id) return findViewById(R.id.char_option_2_9)
        if (idView == findViewById<View>(R.id.char_solved_1_0).id) return findViewById(R.id.char_solved_1_0)
        if (idView == findViewById<View>(R.id.char_solved_1_1).id) return findViewById(R.id.char_solved_1_1)
        if (idView == findViewById<View>(R.id.char_solved_1_2).id) return findViewById(R.id.char_solved_1_2)
        if (idView == findViewById<View>(R.id.char_solved_1_3).id) return findViewById(R.id.char_solved_1_3)
        if (idView == findViewById<View>(R.id.char_solved_1_4).id) return findViewById(R.id.char_solved_1_4)
        if (idView == findViewById<View>(R.id.char_solved_1_5).id) return findViewById(R.id.char_solved_1_5)
        if (idView == findViewById<View>(R.id.char_solved_1_6).id) return findViewById(R.id.char_solved_1_6)
        if (idView == findViewById<View>(R.id.char_solved_1_7).id) return findViewById(R.id.char_solved_1_7)
        if (idView == findViewById<View>(R.id.char_solved_1_8).id) return findViewById(R.id.char_solved_1_8)
        if (idView == findViewById<View>(R.id.char_solved_1_9).id) return findViewById(R.id.char_solved_1_9)
        if (idView == findViewById<View>(R.id.char_solved_2_0).id) return findViewById(R.id.char_solved_2_0)
        if (idView == findViewById<View>(R.id.char_solved_2_1).id) return findViewById(R.id.char_solved_2_1)
        if (idView == findViewById<View>(R.id.char_solved_2_2).id) return findViewById(R.id.char_solved_2_2)
        if (idView == findViewById<View>(R.id.char_solved_2_3).id) return findViewById(R.id.char_solved_2_3)
        if (idView == findViewById<View>(R.id.char_solved_2_4).id) return findViewById(R.id.char_solved_2_4)
        if (idView == findViewById<View>(R.id.char_solved_2_5).id) return findViewById(R.id.char_solved_2_5)
        if (idView == findViewById<View>(R.id.char_solved_2_6).id) return findViewById(R.id.char_solved_2_6)
        if (idView == findViewById<View>(R.id.char_solved_2_7).id) return findViewById(R.id.char_solved_2_7)
        if (idView == findViewById<View>(R.id.char_solved_2_8).id) return findViewById(R.id.char_solved_2_8)
        if (idView == findViewById<View>(R.id.char_solved_2_9).id) return findViewById(R.id.char_solved_2_9)
        return findViewById(R.id.char_solved_1_0)
    }

    /**
     * The visibleFrom values are symmetric: columns 3-6 of both rows need 8 letters, columns 2 and
     * 7 need 12, columns 1 and 8 need 16, and columns 0 and 9 need 20. The shown pool therefore
     * grows outward from the centre.
     */
    private fun createCharOptionsList() {
        optionsBtnsList = ArrayList(20)

        // Max 20 chars
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_1_0).id, visibleFrom = 20))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_1_1).id, visibleFrom = 16))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_1_2).id, visibleFrom = 12))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_1_3).id, visibleFrom = 8))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_1_4).id, visibleFrom = 8))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_1_5).id, visibleFrom = 8))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_1_6).id, visibleFrom = 8))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_1_7).id, visibleFrom = 12))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_1_8).id, visibleFrom = 16))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_1_9).id, visibleFrom = 20))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_2_0).id, visibleFrom = 20))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_2_1).id, visibleFrom = 16))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_2_2).id, visibleFrom = 12))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_2_3).id, visibleFrom = 8))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_2_4).id, visibleFrom = 8))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_2_5).id, visibleFrom = 8))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_2_6).id, visibleFrom = 8))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_2_7).id, visibleFrom = 12))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_2_8).id, visibleFrom = 16))
        optionsBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_option_2_9).id, visibleFrom = 20))
    }

    /**
     * Slots carry only their view id here; their flags and positions are set per level by the
     * setSolvedBtns methods.
     */
    private fun createCharSolvedList() {
        solvedBtnsList = ArrayList(20)

        // Max 20 chars
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_1_0).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_1_1).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_1_2).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_1_3).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_1_4).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_1_5).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_1_6).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_1_7).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_1_8).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_1_9).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_2_0).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_2_1).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_2_2).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_2_3).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_2_4).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_2_5).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_2_6).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_2_7).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_2_8).id))
        solvedBtnsList.add(GameBtn(id = findViewById<View>(R.id.char_solved_2_9).id))
    }

}
