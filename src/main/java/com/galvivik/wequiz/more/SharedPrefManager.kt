/*
 * Exposes app settings as ordinary Kotlin properties whose reads and writes go straight to the
 * default shared preferences. Each property hands off to a small typed delegate holding its key;
 * getValue reads with a fixed default and setValue stores with apply, so nothing is cached in this
 * object and every read sees the latest stored value.
 */
package com.galvivik.wequiz.more

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SharedPrefManager(context: Context) {

    /**
     * Taking the application context keeps the manager from holding on to a short-lived activity.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

    /**
     * The nested delegates are named after the Kotlin types they store, which is why those types
     * are written fully qualified inside this class.
     */
    private abstract class PreferenceFieldDelegate<T : Any>(protected val key: kotlin.String, protected val defBool: kotlin.Boolean) : ReadWriteProperty<SharedPrefManager, T> {

        class String(key: kotlin.String) : PreferenceFieldDelegate<kotlin.String>(key, false) {
            override fun getValue(thisRef: SharedPrefManager, property: KProperty<*>): kotlin.String {
                // An unset key, or a stored null, reads back as an empty string.
                return thisRef.preferences.getString(key, "") ?: ""
            }

            override fun setValue(thisRef: SharedPrefManager, property: KProperty<*>, value: kotlin.String) {
                thisRef.preferences.edit().putString(key, value).apply()
            }

        }

        class Int(key: kotlin.String) : PreferenceFieldDelegate<kotlin.Int>(key, false) {
            override fun getValue(thisRef: SharedPrefManager, property: KProperty<*>): kotlin.Int {
                return thisRef.preferences.getInt(key, 0)
            }

            override fun setValue(thisRef: SharedPrefManager, property: KProperty<*>, value: kotlin.Int) {
                thisRef.preferences.edit().putInt(key, value).apply()
            }

        }

        class BooleanDef(key: kotlin.String, defBool: kotlin.Boolean) : PreferenceFieldDelegate<kotlin.Boolean>(key, defBool) {

            override fun getValue(thisRef: SharedPrefManager, property: KProperty<*>): kotlin.Boolean {
                return thisRef.preferences.getBoolean(key, defBool)
            }

            override fun setValue(thisRef: SharedPrefManager, property: KProperty<*>, value: kotlin.Boolean) {
                thisRef.preferences.edit().putBoolean(key, value).apply()
            }

        }

        class Boolean(key: kotlin.String) : PreferenceFieldDelegate<kotlin.Boolean>(key, false) {

            override fun getValue(thisRef: SharedPrefManager, property: KProperty<*>): kotlin.Boolean {
                // Unlike BooleanDef, this reads true when the key is unset and does not use
                // defBool.
                return thisRef.preferences.getBoolean(key, true)
            }

            override fun setValue(thisRef: SharedPrefManager, property: KProperty<*>, value: kotlin.Boolean) {
                thisRef.preferences.edit().putBoolean(key, value).apply()
            }

        }

    }

    var languageSelected: String by PreferenceFieldDelegate.String("languageSelected")
    var musicOn: Boolean by PreferenceFieldDelegate.Boolean("musicOn")
    var soundOn: Boolean by PreferenceFieldDelegate.Boolean("soundOn")
    var notRatedYet: Boolean by PreferenceFieldDelegate.Boolean("alreadyRated")
    var videoNotReadyCount: Int by PreferenceFieldDelegate.Int("videoNotReadyCount")
    /**
     * Reads false until a value is stored, while the other flags above read true.
     */
    var removeAds: Boolean by PreferenceFieldDelegate.BooleanDef("PREF_REMOVE_ADS", false)


}
