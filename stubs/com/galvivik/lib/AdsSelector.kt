// Stand-in for the maker's ads library (com.galvivik.lib, not served): banners do nothing, no
// interstitial is ever shown, a loaded rewarded video ends at once with its reward, and "ads
// removed" is kept in the preference named at initAdmob (PREF_REMOVE_ADS).
package com.galvivik.lib

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager

class AdsSelector private constructor() {

    interface OnInitCompleteListener {
        fun onInitCompleteListener()
    }

    interface InterstitialListener {
        fun onAdClose()
    }

    interface RewardedListener {
        fun onRewardedNotReady()
        fun onRewardUser()
        fun onCloseVideoRewarded()
        fun onAdLeftApplication() {}
    }

    private var prefRemoveAds = "PREF_REMOVE_ADS"
    private var rewardedLoaded = false

    companion object {
        private val instance = AdsSelector()
        fun getInstance(): AdsSelector = instance
    }

    fun initAdmob(activity: Activity, prefRemoveAds: String, idBanner: String, listener: OnInitCompleteListener) {
        this.prefRemoveAds = prefRemoveAds
        listener.onInitCompleteListener()
    }

    fun preloadBanner(activity: Activity, idBanner: String?, colorBackground: Int) {}
    fun showBanner(activity: Activity) {}
    fun resumeBanner(activity: Activity) {}
    fun destroyBanner(activity: Activity) {}

    fun setInterstitial(activity: Activity, idAdmob: String, listener: InterstitialListener) {}

    /** No interstitial is shown: the caller carries on by itself. */
    fun showInterstitial(activity: Activity, frequency: Int): Boolean = false

    fun setRewardedVideo(lastActivity: Activity, listener: RewardedListener, idAdmob: String) {
        rewardedLoaded = true
    }

    fun showRewarded(activity: Activity, listener: RewardedListener) {
        if (rewardedLoaded) {
            rewardedLoaded = false
            listener.onRewardUser()
            listener.onCloseVideoRewarded()
        } else {
            listener.onRewardedNotReady()
        }
    }

    fun setLastAdShownTime(activity: Activity) {}

    fun isAdsRemove(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefRemoveAds, false)

    fun removeAds(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(prefRemoveAds, true).apply()
    }
}
