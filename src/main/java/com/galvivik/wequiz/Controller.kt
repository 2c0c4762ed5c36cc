/*
 * Drives app startup and keeps the player's and the server's data in memory. The chain runs from
 * the app version in the Firebase Realtime Database to the packages JSON version, then to the
 * versioned packages JSON, and ends once the package images are on disk. Files are looked up in
 * the app's files dir first and fetched from Firebase Storage only when missing. Most steps do
 * their work in Anko's doAsync and hand results back through callbacks on the UI thread. Top-level
 * helpers cover Flubber animations, random picks for puzzles, loading images from the files dir
 * and choosing text by language.
 */
package com.galvivik.wequiz

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.galvivik.wequiz.flubber.Flubber
import com.galvivik.wequiz.model.PackageNamesServer
import com.galvivik.wequiz.model.PackageServer
import com.galvivik.wequiz.model.ServerData
import com.galvivik.wequiz.model.UserData
import com.galvivik.wequiz.model.readPackageNamesServerJson
import com.galvivik.wequiz.model.readServerDataJson
import com.galvivik.wequiz.model.readUserDataJson
import com.galvivik.wequiz.model.writeUserDataJson
import com.galvivik.wequiz.more.BlurImage
import com.galvivik.wequiz.more.SharedPrefManager
import com.galvivik.wequiz.more.crashReport
import com.galvivik.wequiz.more.getLanguageLetters
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.squareup.picasso.Picasso
import java.io.BufferedInputStream
import java.io.File
import java.net.InetAddress
import java.util.Locale
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipFile
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Singleton whose two cached fields are shared by every caller in the process; its loaders are
 * callback-based and most answer on the UI thread.
 */
object Controller {

    /**
     * INTERFACES
     */

    interface ControllerListener {
        /**
         * Called with a short tag naming the step when a version lookup finds no network or times
         * out.
         */
        fun onNoInternet(error:String)
        /**
         * Receives the fixed milestones 90, 70, 60, 50 and then 20 if a zip is downloaded, so the
         * values fall as loading goes on.
         */
        fun onProgress(progress: Int)
        fun onGenericError(error: String)
        /**
         * Called when the database holds an app version greater than APP_VERSION; loading stops
         * there.
         */
        fun onOutdatedVersion()
        /**
         * Last call of loadServerData, reached once serverData is set and the package images exist
         * on disk.
         */
        fun onInitGameDone()
    }

    /**
     * Callbacks of loadImagesZip; loadJsonPackages forwards each one to a ControllerListener.
     */
    interface LoadImagesZipListener {
        fun onGenericError(error: String)
        fun onProgress(progress: Int)
        fun onImagesGot()
    }

    /**
     * INTERNAL VARIABLES
     */

    private var userData: UserData? = null
    /**
     * Set only by loadJsonPackages; it stays null until the packages JSON has been parsed, and a
     * later failed parse sets it back to null.
     */
    private var serverData: ServerData? = null

    /**
     * PUBLIC FUNCTIONS
     */

    /**
     * GET SERVER DATA
     */
    fun getServerData(activity: Activity, listener: (serverData: ServerData) -> Unit) {
        // Never loads anything: without cached server data the activity is closed with
        // ACTIVITY_RESULT_NO_SERVER_DATA, so loadServerData must have finished first.
        if (serverData != null) {
            listener(serverData!!)
        } else {
            activity.setResult(ConstantsGalvivik.ACTIVITY_RESULT_NO_SERVER_DATA)
            activity.finish()
        }
    }

    /**
     * USER DATA GETTER/SETTER
     */
    fun getUserData(activity: Activity, listener: (userData: UserData) -> Unit) {
        // Cached data answers synchronously; otherwise the file is read or created and the
        // listener is called later on the UI thread.
        if (userData != null) {
            listener(userData!!)
        } else {
            loadUserData(activity, listener)
        }
    }

    /**
     * The activity ends with result code ACTIVITY_RESULT_NO_SERVER_DATA when there is no file or
     * nothing in memory to write.
     */
    fun persistsUserData(activity: Activity, listener: () -> Unit = {}) {
        // An empty server dir is passed, so a file missing locally is requested from Storage as
        // the file name after a leading slash; if that fails too, the activity ends.
        getFile(activity, "", ConstantsGalvivik.JSON_USER_DATA_FILE) {
            // The write happens off the UI thread, and the listener is called only after
            // writeUserDataJson has returned.
            doAsync {
                if (it != null) {
                    // A local copy lets the null check and the write see the same object even if
                    // userData is replaced meanwhile.
                    val data = userData
                    if (data != null) {
                        writeUserDataJson(it, data)
                        uiThread { listener() }
                    } else {
                        uiThread {
                            activity.setResult(ConstantsGalvivik.ACTIVITY_RESULT_NO_SERVER_DATA)
                            activity.finish()
                        }
                    }
                } else {
                    uiThread {
                        activity.setResult(ConstantsGalvivik.ACTIVITY_RESULT_NO_SERVER_DATA)
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * The result is cached in userData before the listener is called, so later getUserData calls
     * need no file access.
     */
    fun loadUserData(context: Context, listener: (userData: UserData) -> Unit) {
        getFile(context, "", ConstantsGalvivik.JSON_USER_DATA_FILE) {
            doAsync {
                if (it != null) {
                    loadJsonUserData(context, it) { thisUserData ->
                        // A file that cannot be read gives way to a new player, as a missing
                        // one does.
                        val readUserData = thisUserData ?: UserData(stars = ConstantsGalvivik.INITIAL_STARS)
                        userData = readUserData
                        uiThread {
                            listener(readUserData)
                        }
                    }
                } else {
                    // The file was found neither locally nor on the server, so a default user is
                    // written into the files dir for the next load to find.
                    val jsonFile = File(context.filesDir, ConstantsGalvivik.JSON_USER_DATA_FILE)
                    // New users start with INITIAL_STARS stars, and this default is written to
                    // disk straight away.
                    val initialUserData = UserData(stars = ConstantsGalvivik.INITIAL_STARS)
                    writeUserDataJson(jsonFile, initialUserData)
                    userData = initialUserData
                    uiThread { listener(initialUserData) }
                }
            }
        }
    }

    /**
     * Reads on a background thread and hands the possibly null result to the listener on the UI
     * thread; loadUserData treats null as a fresh player.
     */
    internal fun loadJsonUserData(context: Context, file: File, listener: (userData: UserData?) -> Unit) {
        context.doAsync {
            readUserDataJson(file) { readUserData ->
                uiThread { listener(readUserData) }
            }
        }
    }

    /**
     * PACKAGES NAMES DATA
     */

    fun getPackageNamesData(context: Context, packageServer: PackageServer, listener: (packageNamesServer: PackageNamesServer?) -> Unit) {
        // The names file lives inside the package's own dir, as packageInternalDir + "/" +
        // JSON_INTERNAL_MEMORY_NAMES_FILE; the listener gets null when it is neither local nor
        // downloadable.
        getFile(context, "", packageServer.packageInternalDir + "/" + ConstantsGalvivik.JSON_INTERNAL_MEMORY_NAMES_FILE) { file ->
            doAsync {
                if (file != null) {
                    loadJsonPackagesNames(context, file) { packageNamesServer ->
                        uiThread { listener(packageNamesServer) }
                    }
                } else {
                    uiThread { listener(null) }
                }
            }
        }
    }

    /**
     * The listener is called straight from readPackageNamesServerJson's callback with no uiThread
     * hop here; getPackageNamesData adds that hop.
     */
    internal fun loadJsonPackagesNames(context: Context, file: File, listener: (packageNamesServer: PackageNamesServer?) -> Unit) {
        context.doAsync {
            readPackageNamesServerJson(file) { listener(it) }
        }
    }

    /**
     * SERVER DATA LOADER
     */

    fun loadServerData(context: Context, listener: ControllerListener) {
        // Entry point of the startup chain; each step starts the next only on success, and any
        // failure ends the chain with a single listener call.
        listener.onProgress(90)
        getJsonVersion(listener, context)
    }

    /**
     * A lookup with no network or a timeout calls onNoInternet, a higher stored version calls
     * onOutdatedVersion, and anything else moves on to getPackagesJsonVersion.
     */
    private fun getJsonVersion(listener: ControllerListener, context: Context) {
        getFirebaseJsonVersion(context, ConstantsGalvivik.DATABASE_KEY_APP_VERSION) { version, noInternet ->
            if (noInternet) {
                listener.onNoInternet("ERROR: getAppVersion()")
            }else{
                // Only a stored app_version above APP_VERSION blocks the app; the fallback value 1
                // passes this check.
                if (ConstantsGalvivik.APP_VERSION < version) {
                    listener.onOutdatedVersion()
                } else {
                    getPackagesJsonVersion(context, listener)
                }
            }
        }
    }


    /**
     * The packages version picks which JSON file is used, so raising it in the database makes
     * clients fetch a new file while files already on disk are reused.
     */
    internal fun getPackagesJsonVersion(context: Context, listener: ControllerListener) {
        listener.onProgress(70)
        getFirebaseJsonVersion(context, ConstantsGalvivik.DATABASE_KEY_PACKAGES_JSON_VERSION) { version, noInternet ->
            if (noInternet) {
                listener.onNoInternet("ERROR: getPackagesJsonVersion() noInternet")
            }else{
                // Example: version 3 gives PACKAGES_JSON_NAME_FILE + "3.json"; a missing key or a
                // database error gives version 1 and so the name ending in "1.json".
                val jsonFileName = ConstantsGalvivik.PACKAGES_JSON_NAME_FILE + version + ".json"
                getFile(context, "", jsonFileName) {
                    if (it != null) {
                        loadJsonPackages(context, listener, it)
                    } else {
                        listener.onGenericError("ERROR: getPackagesJsonVersion()")
                    }
                }
            }
        }
    }

    /**
     * The parsed packages are ordered and stored in serverData; then the images zip named by
     * file_images_packages is made sure of before onInitGameDone.
     */
    internal fun loadJsonPackages(context: Context, listener: ControllerListener, file: File) {
        listener.onProgress(60)
        context.doAsync {
            readServerDataJson(file) { data ->
                if (data != null) {
                    // Sorting happens before the data is published to serverData, so getServerData
                    // callers get the packages already ordered.
                    data.orderPackagesByOrder()
                }
                // Assigned even when null, so a failed parse also clears any earlier server data.
                serverData = data
                if (serverData != null) {
                    uiThread {
                        // Read again into a local on the UI thread, because the shared field may
                        // have changed after the background check.
                        val serverData = serverData
                        if (serverData != null) {
                            loadImagesZip(context, "", serverData.file_images_packages, object : LoadImagesZipListener {
                                override fun onProgress(progress: Int) {
                                    listener.onProgress(progress)
                                }

                                override fun onGenericError(error: String) {
                                    listener.onGenericError(error)
                                }

                                override fun onImagesGot() {
                                    listener.onInitGameDone()
                                }

                            })
                        }
                    }
                } else {
                    uiThread { listener.onGenericError("ERROR: loadJsonPackages()") }
                }
            }
        }
    }

    /**
     * IMAGES HANDLING
     */

    fun loadImagesZip(context: Context, dirServer: String, dirAndFile: String, listener: LoadImagesZipListener) {
        // The files dir is checked first, and dirAndFile + ".zip" is downloaded only when the
        // target dir is missing or empty; onProgress(20) marks a download that worked.
        context.doAsync {

            uiThread { listener.onProgress(50) }

            // Example: with dirAndFile "packages", a non-empty files/packages dir skips the
            // download, even if it holds only some of the images.
            if (checkIfImagesExist(context, dirAndFile)) {
                uiThread { listener.onImagesGot() }
            } else {

                uiThread {
                    // getFile starts its own background step, so it is called from the UI thread
                    // here.
                    getFile(context, dirServer, "$dirAndFile.zip") { file ->
                        if (file != null) {
                            listener.onProgress(20)
                            unzip(context, file) { listener.onImagesGot() }
                        } else {
                            listener.onGenericError("ERROR: loadImagesZip, dirAndFileName")
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the directory on the calling thread; the result is true only when it exists and lists
     * at least one entry.
     */
    internal fun checkIfImagesExist(context: Context, dirToCheck: String): Boolean {
        val checkImagesDir = File(context.filesDir, dirToCheck)
        return checkImagesDir.exists() && checkImagesDir.listFiles().size != 0
    }

    /**
     * Extracts each entry into the files dir under its zip path, overwriting existing files, then
     * deletes the zip; the listener runs on the UI thread after that.
     */
    internal fun unzip(context: Context, zipFile: File, listener: () -> Unit) {
        context.doAsync {
            ZipFile(zipFile).use { zipImages ->
                val filesDirPath = context.filesDir.canonicalPath + File.separator
                // Canonical paths resolve "..", so an entry such as "../x.jpg" fails the prefix
                // check below.
                zipImages.entries().asSequence().forEach { entry ->
                    val imageFile = File(context.filesDir, entry.name)
                    // Entries that would land outside the files dir are skipped
                    if (!imageFile.canonicalPath.startsWith(filesDirPath)) return@forEach
                    // Parents are created before the directory check, so a directory entry makes
                    // only its parent, and the directory itself is made once a file inside it is
                    // written.
                    imageFile.parentFile.mkdirs()
                    if (entry.isDirectory) return@forEach
                    BufferedInputStream(zipImages.getInputStream(entry)).use { input ->
                        imageFile.outputStream().buffered(1024).use { output ->
                            input.copyTo(output)
                        }
                    }
                }
            }
            // The zip is deleted only after use has closed the ZipFile.
            zipFile.delete()
            uiThread { listener() }
        }
    }

    /**
     * INTERNAL FUNCTIONS
     */

    /** FIREBASE HANDLERS */

    internal fun getDBReference(): DatabaseReference {
        // Every database key is read as a child of the DATABASE_NAME node.
        return FirebaseDatabase.getInstance().getReference(ConstantsGalvivik.DATABASE_NAME)
    }

    internal fun getStorageReference(): StorageReference {
        return FirebaseStorage.getInstance().reference
    }

    /**
     * Reports (version, noInternet) on the UI thread once, from a database answer, a database
     * error, the 10 second timeout or a failed network check.
     */
    private fun getFirebaseJsonVersion(context: Context, dataBaseKey: String, listener: (version: Int, noInternet:Boolean) -> Unit) {
        context.doAsync {
            // Whichever of the answer and the timeout comes first reports; the other does nothing.
            val gotResult = AtomicBoolean(false)
            val timeout = Timer()
            val dataFetchEventListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The value is read as an Int; a missing node gives null, which is reported as
                    // version 1.
                    val versionValue = dataSnapshot.getValue(Int::class.java)
                    timeout.cancel()
                    if (gotResult.getAndSet(true)) return
                    if (versionValue != null) {
                        uiThread { listener(versionValue, false) }
                    }else{
                        uiThread { listener(1, false) }
                    }
                }
                override fun onCancelled(error: DatabaseError) {
                    timeout.cancel()
                    if (gotResult.getAndSet(true)) return
                    // The error goes to crash reporting but is reported as version 1 without
                    // noInternet, so an unreadable key lets loading continue.
                    crashReport(error.toException())
                    uiThread { listener(1, false) }
                }
            }

            // The network check does a blocking host name lookup, which is why this runs inside
            // doAsync.
            if (isInternetAvailable()){
                // Treated as no internet when the database gives no answer in time. It is set
                // before asking, so an answer that comes at once still finds it to cancel.
                timeout.schedule(object : TimerTask() {
                    override fun run() {
                        timeout.cancel()
                        if (!gotResult.getAndSet(true)) {
                            // The listener is detached once the timeout has reported, so the
                            // database no longer holds it.
                            getDBReference().child(dataBaseKey).removeEventListener(dataFetchEventListener)
                            uiThread { listener(0, true) }
                        }
                    }
                }, 10 * 1000)
                // A single-value listener fires once and is then removed by the database.
                getDBReference().child(dataBaseKey).addListenerForSingleValueEvent(dataFetchEventListener)
            }else{
                // The Timer starts its thread when it is created, so it is cancelled even though
                // nothing was scheduled.
                timeout.cancel()
                uiThread { listener(0, true) }
            }
        }
    }

    /**
     * Downloads the Storage path dir + "/" + filePath to the same relative filePath under the
     * files dir; the listener gets the file on success, or null after the failure is sent to crash
     * reporting.
     */
    internal fun getFileFromServer(context: Context, dir: String, filePath: String, listener: (file: File?) -> Unit) {

        context.doAsync {
            val imagesRef = getStorageReference().child("$dir/" + filePath)
            val localFile = File(context.filesDir, filePath)
            imagesRef.getFile(localFile)
                    .addOnSuccessListener {
                        uiThread { listener(localFile) }
                    }
                    .addOnFailureListener { exception ->

                        crashReport(exception)
                        uiThread { listener(null) }
                    }
        }
    }

    /** INTERNAL FUNCTIONS HANDLERS */

    internal fun isInternetAvailable(): Boolean {
        // Returns true when the host name lookup completes without an exception; any failure,
        // including having no network, leaves it false.
        var isAvailable = false
        try {
            // This lookup blocks the calling thread, so callers run it off the UI thread.
            val ipAddr: InetAddress = InetAddress.getByName("google.com")
            if (!ipAddr.equals("")) {
                isAvailable = true
            }
        } catch (e: Exception) {
        }
        return isAvailable
    }

    /**
     * Local first: an existing file is returned as it is and never refreshed from the server; only
     * a missing one is downloaded.
     */
    internal fun getFile(context: Context, serverDir: String, filePath: String, listener: (file: File?) -> Unit) {
        context.doAsync {
            val file = getFileFromMemory(context, filePath)
            if (!file.exists()) {
                // The download result, null on failure, is passed straight to the listener.
                uiThread { getFileFromServer(context, serverDir, filePath) { listener(it) } }
            } else {
                uiThread { listener(file) }
            }
        }
    }
    /**
     * Only builds the path; the file need not exist.
     */
    internal fun getFileFromMemory(context: Context, filePath: String): File {
        return File(context.filesDir, filePath)
    }
}

private val TAG = "FirebaseController"

/**
 * Plays a Flubber animation on the view and calls done when it ends; when animations are off and
 * forceToShow is false, the view is just shown and done runs at once.
 */
fun animView(
    animationProvider: Flubber.AnimationProvider,
    interpolatorProvider: Flubber.InterpolatorProvider,
    duration: Long = 500L,
    view: View,
    delay: Long = 0L,
    repeatCount: Int = 0,
    repeatMode: Int = ValueAnimator.REVERSE,
    forceToShow: Boolean = false,
    done: () -> Unit = {}
) {

    // forceToShow overrides DISABLE_ANIMS for animations that must always play.
    if (forceToShow || shouldAnim()) {
        val bouncer: Animator = Flubber.with().animation(animationProvider)
            .interpolator(interpolatorProvider)
            .duration(duration)
            .repeatCount(repeatCount)
            .repeatMode(repeatMode)
            .delay(delay)
            .createFor(view)
        bouncer.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator) {
            }

            // With repeatCount above 0 this runs after the last repeat; Android also calls
            // onAnimationEnd after a cancel, so done runs then too.
            override fun onAnimationEnd(p0: Animator) {
                done()
            }

            override fun onAnimationCancel(p0: Animator) {
            }

            override fun onAnimationStart(p0: Animator) {
            }

        })
        bouncer.start()
    } else {
        // Animations are skipped: show the view right away
        view.visibility = View.VISIBLE
        // Alpha is set to 1 as well, so a view left transparent does not stay invisible while
        // marked VISIBLE.
        view.alpha = 1f
        done()
    }
}

/**
 * Returns a value in [from, to); to must be greater than from, since nextInt needs a positive
 * bound. Example: rand(0, 3) gives 0, 1 or 2.
 */
fun rand(from: Int, to: Int): Int {
    val random = Random()
    return random.nextInt(to - from) + from
}

/**
 * Both bounds are scaled by ANIM_SPEED and cut to Int before the pick; with a factor of 1.5,
 * randAnim(200, 400) picks from 300 to 399.
 */
fun randAnim(from: Long, to: Long): Long {
    return rand((from * ConstantsGalvivik.ANIM_SPEED).toInt(), (to * ConstantsGalvivik.ANIM_SPEED).toInt()).toLong()
}

/**
 * Scales a duration by ANIM_SPEED; for example, 500 with a factor of 2 gives 1000 ms.
 */
fun animSpeed(millis: Int): Long {
    return (millis * ConstantsGalvivik.ANIM_SPEED).toLong()
}

/**
 * Images are looked up as dir/idImage.jpg under the files dir; a missing file shows ic_empty
 * instead.
 */
fun loadImageFromMemory(view: ImageView, dir: String, idImage: String) {
    val filepath = File(view.context.filesDir, "$dir/$idImage.jpg")

    if (filepath.exists()) {

        Picasso.get().load(filepath).into(view)

    } else {
        view.setImageResource(R.drawable.ic_empty)
    }
}

/**
 * The existence check runs in the background, but decodeFile is called inside uiThread, so
 * decoding happens on the UI thread; the listener gets null when the file is missing or cannot be
 * decoded.
 */
fun bitmapFromMemory(
    context: Context,
    dir: String,
    idImage: String,
    listener: (bitmap: Bitmap?) -> Unit
) {
    context.doAsync {
        val filepath = File(context.filesDir, "$dir/$idImage.jpg")
        if (filepath.exists()) {
            val bmOptions = BitmapFactory.Options()
            bmOptions.inPreferredConfig =
                Bitmap.Config.ARGB_8888
            uiThread {
                listener(BitmapFactory.decodeFile(filepath.absolutePath, bmOptions))
            }
        } else {
            uiThread {
                listener(null)
            }
        }
    }
}

/**
 * A non-empty saved language wins; a null context or an empty setting falls back to the language
 * code of the device locale.
 */
fun getCurrentLanguage(context: Context?): String {
    return if (context != null && SharedPrefManager(context).languageSelected != "") {
        SharedPrefManager(context).languageSelected
    } else {
        Locale.getDefault().language
    }

}

/**
 * When getTextInLanguage finds no usable text, the view gets a null text.
 */
fun loadName(view: AppCompatTextView, name: Map<String, String>) {
    view.text = getTextInLanguage(getCurrentLanguage(view.context), name)
}


// Falls back to English when the language is missing or its text is empty
fun getTextInLanguage(language: String, name: Map<String, String>): String? {
    // Example: language "fr" with an empty "fr" value returns the "en" entry, and the result is
    // null when "en" is missing too.
    return if (name.containsKey(language)) {
        if (name[language]?.isNotEmpty()!!) name[language] else name["en"]
    } else {
        name["en"]
    }
}

/**
 * BlurImage.fastblur is started on a background thread, and its callback result is passed to the
 * listener on the UI thread.
 */
fun blurImage(
    context: Context,
    sendBitmap: Bitmap,
    scale: Float,
    radius: Int,
    listener: (Bitmap) -> Unit
) {
    context.doAsync {
        BlurImage.fastblur(sendBitmap, scale, radius, BlurImage.BlurImageListener { blurImage ->
            uiThread {
                listener(blurImage)
            }
        })
    }
}

// Returns the given word plus five other distinct random words, shuffled
fun getRandomWords(words: ArrayList<String>, thisSubLevelWord: String): ArrayList<String> {
    // The result holds six words, with thisSubLevelWord among them.
    val tempWords = ArrayList<String>(6)
    tempWords.add(thisSubLevelWord)
    for (x in 0..4) {
        // The "&#39;" entity is turned back into an apostrophe before comparing, so duplicates are
        // checked on the cleaned words; words must hold at least five distinct cleaned words other
        // than thisSubLevelWord, or the retry loop never ends.
        var name = words[rand(0, words.size)].replace("&#39;","'")
        while (tempWords.contains(name)) {
            name = words[rand(0, words.size)].replace("&#39;","'")
        }
        tempWords.add(name)
    }
    return tempWords.shuffled() as ArrayList<String>
}

// Returns the letters of the text padded with distinct random letters of the language, shuffled
fun getRandomLetters(context: Context, textToAdd: String): ArrayList<Char> {
    // Text length plus 4 above 17 gives 20 slots, above 13 gives 16, above 9 gives 12, and
    // otherwise 8; a 6 letter text gives 12 slots, with 6 random letters added.
    val sizeLetters =
        if (textToAdd.length + 4 > 17) 20 else if (textToAdd.length + 4 > 13) 16 else if (textToAdd.length + 4 > 9) 12 else 8

    val tempLetters = ArrayList<Char>(sizeLetters)
    // The pool of random letters is uppercased with the device locale before picking.
    val listLetters = getLanguageLetters(context).toUpperCase(Locale.getDefault())

    for (letter in textToAdd) {
        tempLetters.add(letter)
    }
    // Random letters must differ from each other and from the text's letters, so the pool must
    // hold enough such letters for the loop to end; text longer than the slot count gets no
    // padding.
    for (x in textToAdd.length until sizeLetters) {

        var name = listLetters[rand(0, listLetters.length)]
        while (tempLetters.contains(name)) {
            name = listLetters[rand(0, listLetters.length)]
        }
        tempLetters.add(name)
    }

    return tempLetters.shuffled() as ArrayList<Char>
}

/**
 * One switch for every animView call made without forceToShow.
 */
fun shouldAnim(): Boolean {
    return !ConstantsGalvivik.DISABLE_ANIMS
}
