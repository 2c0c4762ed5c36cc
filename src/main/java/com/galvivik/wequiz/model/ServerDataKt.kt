/*
 * Parses JSON files into ServerData or PackageNamesServer with Jackson's Kotlin mapper and hands
 * the result to a callback instead of returning it. Each call builds a fresh, lenient mapper. Any
 * exception is logged, passed to crashReport and turned into a null result, so callers test for
 * null rather than catching.
 */
@file:JvmName("ServerDataKt")

package com.galvivik.wequiz.model

import android.util.Log
import com.galvivik.wequiz.more.crashReport
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.File

fun readServerDataJson(jsonFile: File, listener: (ServerData?) -> Unit) {
    try {
        val mapper = jacksonObjectMapper()
        // A JSON [] where an object is expected is read as null instead of failing.
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
        // Extra JSON fields the model lacks are ignored.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // Throws on unreadable files, malformed JSON or values that cannot fill the constructor,
        // all of which lead to the catch block.
        val result: ServerData = mapper.readValue(jsonFile, ServerData::class.java)
        listener(result)
    } catch (e: Exception) {
        Log.e("JACKSON CONVERTER", e.toString())
        crashReport(e)
        listener(null)
    }
}

/**
 * Same lenient parsing and null-on-failure contract as readServerDataJson, for the package-name
 * list.
 */
fun readPackageNamesServerJson(jsonFile: File, listener: (PackageNamesServer?) -> Unit) {
    try {
        val mapper = jacksonObjectMapper()
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        val result: PackageNamesServer = mapper.readValue(jsonFile, PackageNamesServer::class.java)
        listener(result)
    } catch (e: Exception) {
        Log.e("JACKSON CONVERTER", e.toString())
        crashReport(e)
        listener(null)
    }
}
