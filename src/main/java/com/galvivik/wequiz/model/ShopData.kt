/*
 * Describes one shop entry: its SKU, display flags, star reward, price text and optional billing
 * details.
 */
package com.galvivik.wequiz.model

import com.android.billingclient.api.SkuDetails

data class ShopData(
    val sku: String,
    val visible: Boolean,
    val stars: Int,
    var price: String,
    val free: Boolean,
    val removeAds: Boolean,
    val imgRsc: Int,
    val viewType: Int,
    val txtRscSeparator: Int = 0,
    var skuDetails: SkuDetails? = null
)
