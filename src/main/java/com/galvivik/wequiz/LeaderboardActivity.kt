/*
 * Shows the player's score on a Google Play Games leaderboard and closes when the player leaves
 * it. Sign-in runs first, and its outcome arrives in onActivityResult. If sign-in succeeds,
 * Controller.getUserData supplies the stored score, which is submitted before showLeaderboard
 * opens the leaderboard screen. If sign-in fails, a dialog shows the status message and the
 * activity finishes when the dialog is dismissed. When the leaderboard screen returns, the
 * activity finishes too.
 */
package com.galvivik.wequiz

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.galvivik.wequiz.model.UserData
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

class LeaderboardActivity : Activity() {

    private val RC_UNUSED = 5001
    /**
     * The two request codes let onActivityResult tell the sign-in screen's result apart from the
     * leaderboard screen's result.
     */
    private val RC_SIGN_IN = 9001
    private val RC_LEADERBOARD_UI = 9004

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Interactive sign-in on every launch, not again when the activity is recreated; the
        // outcome arrives in onActivityResult under RC_SIGN_IN.
        if (savedInstanceState == null) startSignInIntent()
    }

    private fun startSignInIntent() {
        // The games sign-in options yield an account that Games.getLeaderboardsClient accepts, and
        // showLeaderboard reads that same account back through getLastSignedInAccount.
        val signInClient =
                GoogleSignIn.getClient(
                        this,
                        GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
                )
        val intent = signInClient.signInIntent
        startActivityForResult(intent, RC_SIGN_IN)
    }

    /**
     * This is the same submit-then-show sequence as the RC_SIGN_IN branch of onActivityResult, but
     * it uses the no-UI sign-in call and closes the activity as soon as the task is unsuccessful.
     */
    private fun signInSilently() {
        val signInClient = GoogleSignIn.getClient(this,
            GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)

        signInClient.silentSignIn().addOnCompleteListener(this,
                object : OnCompleteListener<GoogleSignInAccount?> {
                    override fun onComplete(task: Task<GoogleSignInAccount?>) {
                        if (task.isSuccessful) {
                            val signInAccount = task.result
                            // Both the score submission and showLeaderboard wait for the user data
                            // to arrive. The task from submitScore is not awaited, so the
                            // leaderboard opens as soon as the request is issued.
                            Controller.getUserData(this@LeaderboardActivity) { userData: UserData ->
                                if (signInAccount != null) {
                                    Games.getLeaderboardsClient(this@LeaderboardActivity, signInAccount)
                                        .submitScore(getString(R.string.leaderboard_id), userData.score)
                                }
                                showLeaderboard()
                            }
                        } else {
                            val e = task.exception
                            var result = task.result
                            this@LeaderboardActivity.finish()
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent)
            if (result.isSuccess) {
                val signInAccount = result.signInAccount
                // If the account is null, no score is sent, but showLeaderboard is still called.
                Controller.getUserData(this@LeaderboardActivity) { userData: UserData ->
                    if (signInAccount != null) {
                        Games.getLeaderboardsClient(this@LeaderboardActivity, signInAccount)
                            .submitScore(getString(R.string.leaderboard_id), userData.score)
                    }
                    showLeaderboard()
                }
            } else {
                // The activity shows no content of its own, so it closes with this dialog.
                val status = result.status
                var  message = status.statusMessage
                AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .setOnDismissListener { finish() }
                        .show()
            }
        } else if (requestCode == RC_LEADERBOARD_UI) {
            // Closing the leaderboard screen closes this one too.
            finish()
        }
    }

    /**
     * Precondition: a signed-in account must exist, or the !! throws. Both callers shown here
     * reach this method only after a successful sign-in.
     */
    fun showLeaderboard() {
        Games.getLeaderboardsClient(
                this,
                GoogleSignIn.getLastSignedInAccount(this)!!
        )
                .getLeaderboardIntent(getString(R.string.leaderboard_id))
                .addOnSuccessListener(
                        object : OnSuccessListener<Intent?> {
                            override fun onSuccess(intent: Intent?) {
                                // The leaderboard screen's result comes back under
                                // RC_LEADERBOARD_UI, where onActivityResult finishes.
                                startActivityForResult(intent, RC_LEADERBOARD_UI)
                            }
                        })
    }

    override fun onPause() {
        super.onPause()
    }
}
