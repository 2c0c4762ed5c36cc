/*
 * Runs the in-app shop screen, where the user gets stars from paid packs, some of which also
 * remove ads, or from a rewarded video. onCreate builds the item table, connects the billing
 * client, and fills prices and product details from a details query before it builds the list. A
 * pack tap starts the billing flow. Purchases are consumed in finishCosume, and stars are credited
 * only when the consume succeeds. Rewarded videos credit stars through a two-flag handshake
 * between the ad callbacks and the activity lifecycle. Closing the congrats dialog finishes the
 * screen with a result code once ads have been removed.
 */
package com.galvivik.wequiz

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.galvivik.lib.AdsSelector
import com.galvivik.wequiz.dialogs.CongratsDialog
import com.galvivik.wequiz.flubber.Flubber
import com.galvivik.wequiz.model.ShopData
import com.galvivik.wequiz.more.SharedPrefManager
import com.galvivik.wequiz.more.analiseAction

import kotlinx.android.synthetic.main.activity_shop.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ShopActivity : BaseActivity(), PurchasesUpdatedListener,
    AdsSelector.RewardedListener, CongratsDialog.CongratsDialogListener {

    /**
     * Created in setupBilling. Every later use goes through ?., so a call made before setup is
     * skipped and reports nothing.
     */
    private var billingClient: BillingClient? = null

    private val TAG = "ShopActivity"

    /**
     * Purchasable entries are keyed by their own sku string, so product details and purchases can
     * be matched back by sku. Separator entries use other keys and an empty sku. Insertion order
     * is display order, because the adapter takes the values in map order.
     */
    private lateinit var shopMap: LinkedHashMap<String, ShopData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        // Starts loading a rewarded ad as soon as the screen opens, so one may be ready by the
        // time the video item is tapped.
        AdsSelector.getInstance().setRewardedVideo(
            lastActivity = this,
            listener = this,
            idAdmob = getString(R.string.admob_id_rewarded)
        )
        // Must be assigned before the billing callbacks run, because querySkuDetails, finishCosume
        // and loadRecyclerView all read it. The price strings written here are shown only until a
        // successful details query replaces them.
        shopMap = linkedMapOf(
            "separator" to ShopData(
                "", false, 0, "",
                false, false, R.drawable.coins_1,
                ConstantsGalvivik.SHOP_SEPARATOR, R.string.stars_shop
            ),
            "coins_2017_20" to ShopData("coins_2017_20", true, 200, "0.99$", false, false, R.drawable.coins_1, ConstantsGalvivik.SHOP_NORMAL),
            "coins_2017_50" to ShopData("coins_2017_50", true, 500, "1.99$", false, false, R.drawable.coins_2, ConstantsGalvivik.SHOP_NORMAL),
            "separator_2" to ShopData(
                "", false, 0, "",
                false, false, R.drawable.coins_1,
                ConstantsGalvivik.SHOP_SEPARATOR, R.string.remove_ads
            ),
            "coins_2017_150" to ShopData("coins_2017_150", true, 1200, "4.99$", false, true, R.drawable.coins_3, ConstantsGalvivik.SHOP_NORMAL),
            "coins_2017_450" to ShopData("coins_2017_450", true, 2500, "10.99$", false, true, R.drawable.coins_5, ConstantsGalvivik.SHOP_NORMAL),
            "coins_2017_3500" to ShopData("coins_2017_3500", true, 10000, "43.99$", false, true, R.drawable.coins_6, ConstantsGalvivik.SHOP_NORMAL),
            "coins_2017_9000" to ShopData("coins_2017_9000", true, 30000, "89.99$", false, true, R.drawable.coins_7, ConstantsGalvivik.SHOP_NORMAL),
            "free" to ShopData(
                "", false, 0, "",
                false, false, R.drawable.coins_1,
                ConstantsGalvivik.SHOP_SEPARATOR, R.string.free_stars
            ),
            "free_1" to ShopData("free_1", true, ConstantsGalvivik.STARS_VIDEO, "", true, false, R.drawable.coins_1, ConstantsGalvivik.SHOP_VIDEO)
        )

        // Names the coin image for a shared-element transition. The property exists only from API
        // 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            img_coins.transitionName = "img_coins"
        }
        // Hides the bottom bar so it stays invisible during the 500 ms delay before the slide-up
        // animation reveals it.
        ly_bottom_shop.alpha = 0f
        animView(
            animationProvider = Flubber.AnimationPreset.SLIDE_UP,
            interpolatorProvider = Flubber.Curve.BZR_EASE_IN_OUT_SINE,
            duration = 1000,
            delay = 500,
            view = ly_bottom_shop
        )

        recycler_shop.setHasFixedSize(true)
        recycler_shop.layoutManager = LinearLayoutManager(this)

        // Must run before startConnection. If billingClient were still null, the connection and
        // both queries would be skipped silently and the list would never load.
        setupBilling(this)
        // Both queries run only after a successful setup. querySkuDetails is what builds the list,
        // so a failed connection leaves the list empty and the progress bar showing.
        startConnection{
            querySkuDetails()
            queryPurchases()
        }
    }

    fun setupBilling(context: Context){
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(object : PurchasesUpdatedListener{
                // For an OK result with a non-null list, this passes each purchase's JSON and
                // signature to verifyValidSignature.
                override fun onPurchasesUpdated(
                    billingResult: BillingResult,
                    purchases: MutableList<Purchase>?
                ) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                        for (purchase in purchases) {
                            verifyValidSignature(purchase.originalJson, purchase.signature)
                        }
                    }
                }
            })
            .build()
    }


    /**
     * Set when the ad reports a reward and cleared once the reward is granted.
     */
    private var showRewardedAdFinishedDone = false
    /**
     * True only between onPostResume and the next onPause, so it shows whether the screen is in
     * front.
     */
    private var showRewardedResumeDone = false

    override fun onPostResume() {
        super.onPostResume()
        // If the reward callback arrived while the ad covered the screen, this completes the
        // handshake and grants the reward now.
        showRewardedResumeDone = true
        tryToShowRewarded()
    }

    // The reward is granted only once the ad has finished and the activity is resumed again.
    private fun tryToShowRewarded() {
        if (showRewardedResumeDone && showRewardedAdFinishedDone) {
            // Both flags are reset before granting, so a later resume or callback cannot grant the
            // same reward a second time.
            showRewardedResumeDone = false
            showRewardedAdFinishedDone = false
            isFromRewarded()
        }
    }

    /**
     * Adds the video star amount to the stored user data, saves it and updates the label. It then
     * logs the event, records the ad time, shows the dialog, and loads the next rewarded ad so the
     * video item works again.
     */
    private fun isFromRewarded() {
        val activity = this
        Controller.getUserData(this, listener = {
            it.stars += ConstantsGalvivik.STARS_VIDEO
            txt_stars_shop.text = it.stringCoins()
            Controller.persistsUserData(this)
        })
        analiseAction(activity, "shop", "video", values = hashMapOf("video" to "video"))
        AdsSelector.getInstance().setLastAdShownTime(this)

        CongratsDialog.show(
            activity = this,
            stars = "${ConstantsGalvivik.STARS_VIDEO} ${activity.getString(R.string.stars)}"
        )

        AdsSelector.getInstance().setRewardedVideo(
            lastActivity = this,
            listener = this,
            idAdmob = getString(R.string.admob_id_rewarded)
        )
    }

    private fun video() {
        // The ad helper answers through onRewardedNotReady, onRewardUser or onCloseVideoRewarded.
        AdsSelector.getInstance().showRewarded(this, this)
    }

    override fun onRewardedNotReady() {
        // Asks for a new ad load, so a later tap may succeed where this one had nothing to show.
        AdsSelector.getInstance().setRewardedVideo(
            lastActivity = this,
            listener = this,
            idAdmob = getString(R.string.admob_id_rewarded)
        )
        Toast.makeText(this, "Video not ready", Toast.LENGTH_LONG).show()
    }

    override fun onRewardUser() {
        // When the screen is already resumed, the reward is granted at once. Otherwise it waits
        // for onPostResume.
        showRewardedAdFinishedDone = true
        tryToShowRewarded()
    }

    override fun onCloseVideoRewarded() {
        // Loads the next ad after any close. Stars are credited only if onRewardUser fired.
        AdsSelector.getInstance().setRewardedVideo(
            lastActivity = this,
            listener = this,
            idAdmob = getString(R.string.admob_id_rewarded)
        )
    }

    override fun onPause() {
        super.onPause()
        // Clearing this makes a reward that arrives while another screen is on top wait until this
        // one resumes.
        showRewardedResumeDone = false
    }



    override fun onCongratsDialogClose() {
        // Runs after every congrats dialog, including those for videos and ratings. Once ads are
        // removed, any close ends the screen and passes the ads-removed code back to the caller.
        if (AdsSelector.getInstance().isAdsRemove(this)) {
            setResult(ConstantsGalvivik.RESULT_CODE_ADS_REMOVED)
            doUnbindService()
            finish()
        }
    }


    /**
     * Runs the callback only when setup returns OK. A failed setup or a later disconnect does
     * nothing here, and the next onResume tries again through executeRequest.
     */
    fun startConnection(run: () -> Unit ){
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                if (billingResult?.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    run()
                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        // Skips entries with an empty sku. From the current table this asks for seven products:
        // the six coin packs and free_1.
        for (sku in shopMap) if (sku.value.sku != "") skuList.add(sku.value.sku)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        billingClient?.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->
            if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK &&
                skuDetailsList != null
            ) {
                // Details for a sku with no map entry are ignored. Matched entries get the store's
                // localized price and the SkuDetails that launchBuy needs.
                for (it in skuDetailsList) {
                    shopMap[it.sku]?.let { shopData ->
                        shopData.price = it.price
                    }
                    shopMap[it.sku]?.let { shopData ->
                        shopData.skuDetails = it
                    }
                }
            }
            // Called whatever the result, so the list still appears after a failed query. Entries
            // then keep their built-in price and null skuDetails, and tapping them does nothing.
            loadRecyclerView()
        }
    }

    private fun queryPurchases() {
        val activity = this
        // queryPurchases is a blocking call in this billing API, so it runs on a background
        // thread. Each consume starts back on the main thread through uiThread.
        doAsync {
            val purchases: Purchase.PurchasesResult? =
                billingClient?.queryPurchases(BillingClient.SkuType.INAPP)

            if (purchases != null && purchases.responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchases.purchasesList != null)
                    for (purchase in purchases.purchasesList!!) {
                        // Every owned purchase that passes the check is consumed again, which is
                        // how purchases left unconsumed earlier get credited.
                        if (activity.verifyValidSignature(purchase.originalJson, purchase.signature)) {
                            uiThread {
                                activity.finishCosume(purchase)
                            }
                        }
                    }
            } else {
                uiThread {
                    Toast.makeText(activity, "Something went wrong :(", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun launchBuy(context: Activity, skuDetails: SkuDetails) {
        doAsync {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            // The flow's outcome is reported through purchase-update listeners, not returned here.
            billingClient?.launchBillingFlow(context, billingFlowParams)
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: List<Purchase>?
    ) {
        // A null result falls to the else branch. A cancelled purchase shows the same message as
        // an error.
        when (billingResult?.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null)
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Toast.makeText(this, "Something went wrong :(", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(this, "Something went wrong :(", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Consuming is what credits the purchase, so only purchases that pass the check reach
        // finishCosume.
        if (verifyValidSignature(purchase.originalJson, purchase.signature)) {
            finishCosume(purchase)
        }
    }

    fun finishCosume(purchase: Purchase) {
        // The consume request is keyed only by the purchase token. The sku is read back from the
        // captured purchase when the response arrives.
        doAsync {
            val consumeParams: ConsumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken).build()
            billingClient?.consumeAsync(consumeParams, object : ConsumeResponseListener {
                override fun onConsumeResponse(
                    billingResult: BillingResult?,
                    purchaseToken: String?
                ) {
                    // Nothing is credited unless the consume succeeds. For example, if the entry
                    // for the bought sku has stars 1200 and removeAds true, ads are switched off,
                    // 1200 is added and saved, and the dialog shows 1200 followed by the stars
                    // text.
                    if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Null for a sku with no map entry, in which case the stored star count is
                        // left unchanged.
                        val coinsToAdd = shopMap[purchase.sku]?.stars
                        if (shopMap[purchase.sku]?.removeAds == true) {
                            AdsSelector.getInstance().removeAds(this@ShopActivity)
                        }
                        Controller.getUserData(this@ShopActivity, listener = {
                            if (coinsToAdd != null) it.stars += coinsToAdd
                            txt_stars_shop.text = it.stringCoins()
                            Controller.persistsUserData(this@ShopActivity)
                        })
                        // Analytics and the dialog need the main thread, so they are posted
                        // through the enclosing doAsync context.
                        this@doAsync.uiThread {
                            analiseAction(this@ShopActivity, "shop", purchase.sku, values = hashMapOf("bought" to purchase.sku) )
                            val coins = "$coinsToAdd ${getString(R.string.stars)}"
                            CongratsDialog.show(this@ShopActivity, stars = coins)
                        }
                    }
                }
            })
        }
    }

    private fun setWaitScreen(set: Boolean) {
        // GONE rather than INVISIBLE, so the bar takes no layout space once the list is loaded.
        prgBarShopActivity.visibility = if (set) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        if (billingClient != null)
            // Re-checks owned purchases each time the screen comes back, so any left unconsumed
            // get credited. The star label is also refreshed from stored data.
            executeRequest{ queryPurchases() }
        Controller.getUserData(this, listener = {
            txt_stars_shop.text = it.stringCoins()
        })

    }

    private fun executeRequest(run: () -> Unit ){
        // isReady is false until the first connection completes, so the onResume that follows
        // onCreate normally goes through startConnection.
        if (billingClient != null && billingClient!!.isReady) {
            run()
        } else {
            startConnection(run)
        }
    }

    private fun loadRecyclerView(){
        setWaitScreen(false)
        val activity = this
        // Takes a fresh list copy of the map values in display order. Normal items call back with
        // (false, false) and video items with (false, true).
        recycler_shop.adapter = RecyclerAdapter(activity, shopMap.values.toMutableList()) { shopItem, isRate, isVideo ->
            if (isRate) {
                rate(shopItem)
            } else if (isVideo) {
                video()
            } else if(!isRate && !isVideo){
                // skuDetails is null when the details query failed or did not return this sku, so
                // such taps start no purchase.
                if (shopItem.skuDetails != null) {
                    activity.launchBuy(activity,  shopItem.skuDetails!!)
                }
            }
        }
    }

    private fun rate(shopData: ShopData) {
        // Credits the entry's stars and saves them before the store page opens.
        Controller.getUserData(this, listener = {
            it.stars += shopData.stars
            txt_stars_shop.text = it.stringCoins()
            Controller.persistsUserData(this)
        })
        val coins = "${shopData.stars} ${getString(R.string.stars)}"
        //Write whether the user has rated the app.
        val mSharedPrefManager = SharedPrefManager(this)
        mSharedPrefManager.notRatedYet = false
        shopMap.remove("rate_app")
        // Installs a new adapter, which starts with lastPosition -1, so every visible item plays
        // its entry animation again.
        loadRecyclerView()

        // Tries the store app first. If no activity handles the market: link, startActivity throws
        // and the store's web page is opened instead.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=$packageName"
                    )
                )
            )
        }
        CongratsDialog.show(this, stars = coins)
    }

    // Signature checking is disabled: every purchase is accepted.
    fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return true
    }

    /**
     * Turns the ShopData list into rows. The layout for each row is chosen from the item's
     * viewType, and taps go back to the activity through listener as (item, isRate, isVideo).
     */
    class RecyclerAdapter(
        private val activity: Activity,
        private val shopDataList: MutableList<ShopData>,
        private val listener: (ShopData, Boolean, Boolean) -> Unit
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The highest position that has played its entry animation. It stops rows from animating
         * again when they are scrolled back into view.
         */
        private var lastPosition = -1

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            val holder: RecyclerView.ViewHolder
            // Normal and video rows bind their own flag pair into the callback. Separator rows
            // take no listener, and any unknown type falls back to the separator layout.
            when (viewType) {
                ConstantsGalvivik.SHOP_NORMAL -> {
                    val view = inflater.inflate(
                        R.layout.item_shop, parent, false
                    )
                    holder = ViewHolderNormal(view) { listener(it, false, false) }
                }
                ConstantsGalvivik.SHOP_VIDEO -> {
                    val view = inflater.inflate(
                        R.layout.item_shop_video, parent, false
                    )
                    holder = ViewHolderVideo(view) { listener(it, false, true) }
                }
                ConstantsGalvivik.SHOP_SEPARATOR -> {
                    val view = inflater.inflate(
                        R.layout.item_shop_separator, parent, false
                    )
                    holder = ViewHolderSeparator(view)
                }
                else -> {
                    val view = inflater.inflate(
                        R.layout.item_shop_separator, parent, false
                    )
                    holder = ViewHolderSeparator(view)
                }
            }
            return holder
        }

        override fun getItemViewType(position: Int): Int {
            // Returning the stored viewType is what makes onCreateViewHolder pick the matching
            // layout for each row.
            return shopDataList[position].viewType
        }

        override fun getItemCount(): Int {
            return shopDataList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ViewHolderNormal -> holder.bind(shopDataList[position], activity)
                is ViewHolderSeparator -> holder.bind(shopDataList[position], activity)
                is ViewHolderRate -> holder.bind(shopDataList[position], activity)
                is ViewHolderVideo -> holder.bind(shopDataList[position], activity)
            }
            // Runs after binding so the view already has its content when it fades in.
            setAnimation(holder, position)
        }

        private fun setAnimation(holder: RecyclerView.ViewHolder, position: Int) {
            // Each new row starts at alpha 0 and zooms in, with a random duration between 400 and
            // 900 and a random delay between 200 and 1100.
            if (position > lastPosition) {
                holder.itemView.alpha = 0f
                animView(
                    animationProvider = Flubber.AnimationPreset.ZOOM_CARD_IN,
                    interpolatorProvider = Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                    duration = rand(400, 900).toLong(),
                    delay = rand(200, 1100).toLong(),
                    view = holder.itemView
                )
                lastPosition = position
            }
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            // Restores full alpha and stops any running animation, so a recycled view is not shown
            // half-faded.
            when (holder) {
                is ViewHolderNormal -> holder.clearAnimation()
                is ViewHolderSeparator -> holder.clearAnimation()
                is ViewHolderRate -> holder.clearAnimation()
                is ViewHolderVideo -> holder.clearAnimation()
            }
        }

        class ViewHolderNormal(view: View, private val listener: (ShopData) -> Unit) :
            RecyclerView.ViewHolder(view) {

            private val thisView = view


            fun clearAnimation() {
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            fun bind(shopData: ShopData, activity: Activity) {
                val coins = "${shopData.stars} ${activity.resources.getString(R.string.stars)}"
                thisView.findViewById<AppCompatTextView>(R.id.txt_starts_to_get).text = coins
                // Both branches set visibility because holders are reused, so a row without ad
                // removal would otherwise keep the badge of an earlier row.
                if (shopData.removeAds) {
                    thisView.findViewById<AppCompatImageView>(R.id.img_remove_ads).visibility = View.VISIBLE
                    thisView.findViewById<AppCompatTextView>(R.id.txt_shop_plus).visibility = View.VISIBLE
                } else {
                    thisView.findViewById<AppCompatImageView>(R.id.img_remove_ads).visibility = View.GONE
                    thisView.findViewById<AppCompatTextView>(R.id.txt_shop_plus).visibility = View.GONE
                }
                thisView.findViewById<AppCompatTextView>(R.id.txt_price).text = shopData.price
                thisView.findViewById<AppCompatImageView>(R.id.img_stars_shop)
                    .setImageResource(shopData.imgRsc)
                // The click listener is replaced on each bind so it always reports the item now
                // shown in the row.
                itemView.findViewById<AppCompatButton>(R.id.btn_bg).setOnClickListener {
                    listener(shopData)
                }
            }
        }

        class ViewHolderSeparator(view: View) :
            RecyclerView.ViewHolder(view) {

            private val thisView = view


            fun clearAnimation() {
                thisView.alpha = 1f
                thisView.clearAnimation()
            }


            fun bind(shopData: ShopData, activity: Activity) {
                // Only separator entries are built with a text resource for this field.
                thisView.findViewById<AppCompatTextView>(R.id.txt_separator).text =
                    activity.resources.getString(shopData.txtRscSeparator)
            }
        }

        class ViewHolderVideo(view: View, private val listener: (ShopData) -> Unit) :
            RecyclerView.ViewHolder(view) {

            private val thisView = view

            fun clearAnimation() {
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            /**
             * Same binding as a normal row, but without a price or an ad-removal badge.
             */
            fun bind(shopData: ShopData, activity: Activity) {
                val coins = "${shopData.stars} ${activity.resources.getString(R.string.stars)}"
                thisView.findViewById<AppCompatTextView>(R.id.txt_starts_to_get).text = coins
                thisView.findViewById<AppCompatImageView>(R.id.img_stars_shop)
                    .setImageResource(shopData.imgRsc)
                itemView.findViewById<AppCompatButton>(R.id.btn_bg).setOnClickListener { listener(shopData) }
            }
        }


        class ViewHolderRate(view: View, private val listener: (ShopData) -> Unit) :
            RecyclerView.ViewHolder(view) {

            private val thisView = view

            fun clearAnimation() {
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            /**
             * Like the video row, this sets the star text and the image, then sends taps back with
             * the bound item.
             */
            fun bind(shopData: ShopData, activity: Activity) {
                val coins = "${shopData.stars} ${activity.resources.getString(R.string.stars)}"
                thisView.findViewById<AppCompatTextView>(R.id.txt_starts_to_get).text = coins
                thisView.findViewById<AppCompatImageView>(R.id.img_stars_shop)
                    .setImageResource(shopData.imgRsc)
                itemView.findViewById<AppCompatButton>(R.id.btn_bg).setOnClickListener { listener(shopData) }
            }
        }
    }
}
