/*
 * Checks ShopActivity's item list, that tapping an item gives nothing until a purchase is made,
 * the free video reward, and a purchase already waiting in the billing client at launch. shop()
 * loads a new player, launches the shop and waits for its list. row() scrolls the wanted position
 * into view first, because a position off screen has no view holder and the !! would fail.
 */
package com.galvivik.wequiz

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.galvivik.lib.AdsSelector
import com.galvivik.wequiz.TestApp.app
import com.galvivik.wequiz.TestApp.user
import com.galvivik.wequiz.example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    private fun shop(): ShopActivity {
        TestApp.load()
        val shop = Host.launch(ShopActivity::class.java)
        TestApp.listLoaded(shop.findViewById(R.id.recycler_shop))
        return shop
    }

    private fun row(shop: ShopActivity, position: Int): View {
        val list = shop.findViewById<RecyclerView>(R.id.recycler_shop)
        list.scrollToPosition(position)
        Host.run(300)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun theShopListsItemsUnderSeparatorsAndSellsNothingUnpaid() {
        val shop = shop()
        // The count of 10 includes the separator rows as well as the items.
        assertEquals(10, shop.findViewById<RecyclerView>(R.id.recycler_shop).adapter!!.itemCount)
        assertEquals("Stars", text(row(shop, 0), R.id.txt_separator))
        assertEquals("200 stars", text(row(shop, 1), R.id.txt_starts_to_get))
        assertEquals("0.99$", text(row(shop, 1), R.id.txt_price))
        assertEquals(View.GONE, row(shop, 1).findViewById<View>(R.id.img_remove_ads).visibility)
        assertEquals(View.VISIBLE, row(shop, 4).findViewById<View>(R.id.img_remove_ads).visibility)
        // Tapping buy only starts billing; with no purchase made, the stars stay at 60 and the ads
        // stay on.
        row(shop, 1).findViewById<View>(R.id.btn_bg).performClick()
        Host.run(1000)
        assertEquals(60, user.stars)
        assertFalse(AdsSelector.getInstance().isAdsRemove(app))
    }

    @Test
    fun theFreeVideoGives50Stars() {
        val shop = shop()
        row(shop, 9).findViewById<View>(R.id.btn_bg).performClick()
        // The video adds 50 stars: 60 + 50 = 110.
        eventually(110) { user.stars }
        assertEquals("110", text(shop.window.decorView, R.id.txt_stars_shop))
        assertEquals("50 stars", text(TestApp.dialog(shop)!!.requireView(), R.id.txt_stars_congrats))
    }

    @Test
    fun aPurchaseAddsItsStarsRemovesAdsAndRestartsTheApp() {
        // Queued before launch, so the shop finds the purchase while it starts up.
        BillingClient.addPurchaseForTest("coins_2017_150")
        val shop = shop()
        assertTrue(Host.runUntil { TestApp.dialog(shop) != null })
        assertEquals(1260, user.stars)
        assertTrue(AdsSelector.getInstance().isAdsRemove(app))
        TestApp.click(TestApp.dialog(shop), R.id.btn_completed_close)
        // The shop returns RESULT_CODE_ADS_REMOVED to the screen that started it, so the app can
        // restart without ads.
        assertEquals(ConstantsGalvivik.RESULT_CODE_ADS_REMOVED, shadowOf(shop).resultCode)
        assertTrue(shop.isFinishing)
    }
}
