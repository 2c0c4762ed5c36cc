/*
 * Files a report from the normal game's settings dialog and checks what reaches analytics and the
 * player. The report dialog is taken as the most recently added fragment, not found by tag. After
 * sending, the test reads the last message logged under the Analytics tag and looks for key=value
 * pairs in it.
 */
package com.galvivik.wequiz

import android.view.View
import android.widget.EditText
import com.galvivik.wequiz.example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportTest {
    @Test
    fun aReportFromTheGameSendsItsTypeAndCommentAndThanks() {
        val game = TestApp.animalsLevel1(R.id.btn_level_normal).second as GameNormalActivity
        game.findViewById<View>(R.id.img_settings).performClick()
        TestApp.click(TestApp.dialog(game), R.id.img_report_settings_dialog)
        // The report screen has no tag to look it up by, so the newest fragment is taken.
        val report = game.supportFragmentManager.fragments.last().requireView()
        report.findViewById<View>(R.id.radioMisspelling).performClick()
        report.findViewById<EditText>(R.id.report_comment_edit).setText("cat is spelt wrong")
        report.findViewById<View>(R.id.btn_report).performClick()
        Host.run(200)
        val sent = ShadowLog.getLogsForTag("Analytics").map { it.msg }.last()
        assertTrue(sent, sent.contains("report_type=Misspelling") && sent.contains("report_comment=cat is spelt wrong"))
        // The report carries the level and sub-level where the game stood, here the first word of
        // animals_1.
        assertTrue(sent, sent.contains("report_level_id=animals_1") && sent.contains("report_sublevel_id=1"))
        assertEquals("Thanks for your report!", ShadowToast.getTextOfLatestToast())
    }
}
