/*
 * Saves UserData to a pretty-printed JSON file and loads it back through a callback.
 */
@file:JvmName("UserDataKt")

package com.galvivik.wequiz.model

import android.util.Log
import com.galvivik.wequiz.more.crashReport
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.File

/**
 * Has no try block, so write or serialization errors reach the caller.
 */
fun writeUserDataJson(file: File, userData: UserData) {
    jacksonObjectMapper().writerWithDefaultPrettyPrinter().writeValue(file, userData)
}

/**
 * Parses leniently; any failure is logged, reported and delivered as null.
 */
fun readUserDataJson(jsonFile: File, listener: (UserData?) -> Unit) {
    try {
        val mapper = jacksonObjectMapper()
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        val result: UserData = mapper.readValue(jsonFile, UserData::class.java)
        listener(result)
    } catch (e: Exception) {
        Log.e("JACKSON CONVERTER", e.toString())
        crashReport(e)
        listener(null)
    }
}
