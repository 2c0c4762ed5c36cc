/*
 * Holds a GameBtn's fixed id and visibleFrom, plus four fields that callers may change.
 */
package com.galvivik.wequiz.model

data class GameBtn(
    val id: Int = 0,
    val visibleFrom: Int = 0,
    var alreadySet: Boolean = false,
    var positionFinal: Int = 0,
    var shouldShow: Boolean = false,
    var positionBefore: Int = 0
)
