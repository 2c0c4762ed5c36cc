package com.galvivik.wequiz

import android.app.Activity
import android.content.Context
import com.galvivik.wequiz.model.PackageNamesServer
import com.galvivik.wequiz.model.PackageServer
import com.galvivik.wequiz.model.ServerData
import com.galvivik.wequiz.model.UserData
import com.galvivik.wequiz.model.readPackageNamesServerJson
import com.galvivik.wequiz.model.readServerDataJson
import com.galvivik.wequiz.model.readUserDataJson
import com.galvivik.wequiz.model.writeUserDataJson
import com.galvivik.wequiz.more.crashReport
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.io.BufferedInputStream
import java.io.File
import java.net.InetAddress
import java.util.Timer
import java.util.TimerTask
import java.util.zip.ZipFile
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object Controller {

    /**
     * INTERFACES
     */

    interface ControllerListener {
        fun onNoInternet(error:String)
        fun onProgress(progress: Int)
        fun onGenericError(error: String)
        fun onOutdatedVersion()
        fun onInitGameDone()
    }

    interface LoadImagesZipListener {
        fun onGenericError(error: String)
        fun onProgress(progress: Int)
        fun onImagesGot()
    }

    /**
     * INTERNAL VARIABLES
     */

    private var userData: UserData? = null
    private var serverData: ServerData? = null

    /**
     * PUBLIC FUNCTIONS
     */

    /**
     * GET SERVER DATA
     */
    fun getServerData(activity: Activity, listener: (serverData: ServerData) -> Unit) {
        if (serverData != null) {
            listener(serverData!!)
        } else {
            activity.setResult(137)
            activity.finish()
        }
    }

    /**
     * USER DATA GETTER/SETTER
     */
    fun getUserData(activity: Activity, listener: (userData: UserData) -> Unit) {
        // Uses the cached copy when present; otherwise the data is read from disk, or the server,
        // or built as a default.
        if (userData != null) if (userData != null) {
            listener(userData!!)
        } else {
            loadUserData(activity, listener)
        } else {
            loadUserData(activity, listener)
        }
    }

    /**
     * The activity ends with result code 137 when there is no file or nothing in memory to write.
     */
    fun persistsUserData(activity: Activity, listener: () -> Unit = {}) {
        getFile(activity, "", "user_data.json") {
            doAsync {
                if (it != null) {
                    val data = userData
                    if (data != null) {
                        writeUserDataJson(it, data)
                        uiThread { listener() }
                    } else {
                        uiThread {
                            activity.setResult(137)
                            activity.finish()
                        }
                    }
                } else {
                    uiThread {
                        activity.setResult(137)
                        activity.finish()
                    }
                }
            }
        }
    }

    fun loadUserData(context: Context, listener: (userData: UserData) -> Unit) {
        // getFile already tries the server, so the else branch runs only when neither a local nor
        // a server copy exists.
        getFile(context, "", "user_data.json") {
            doAsync {
                if (it != null) {
                    loadJsonUserData(context, it) { thisUserData ->
                        userData = thisUserData
                        uiThread {
                            if (thisUserData != null) {
                                listener(thisUserData)
                            }
                        }
                    }
                } else {
                    val jsonFile = File(context.filesDir, "user_data.json")
                    // New users start with timeLapse 60, and this default is written to disk
                    // straight away.
                    val initialUserData = UserData(timeLapse = 60)
                    writeUserDataJson(jsonFile, initialUserData)
                    userData = initialUserData
                    uiThread { listener(initialUserData) }
                }
            }
        }
    }

    internal fun loadJsonUserData(context: Context, file: File, listener: (userData: UserData?) -> Unit) {
        context.doAsync {
            readUserDataJson(file) { readUserData ->
                uiThread {
                    if (readUserData != null) {
                        listener(readUserData)
                    } else {
                        listener(null)
                    }
                }
            }
        }
    }

    /**
     * PACKAGES NAMES DATA
     */

    fun getPackageNamesData(context: Context, packageServer: PackageServer, listener: (packageNamesServer: PackageNamesServer?) -> Unit) {
        // Names live at packageInternalDir + "/names.json", for example "pkg/names.json" when
        // packageInternalDir is "pkg".
        getFile(context, "", packageServer.packageInternalDir + "/" + "names.json") { file ->
            doAsync {
                if (file != null) {
                    loadJsonPackagesNames(context, file) { packageNamesServer ->
                        uiThread { listener(packageNamesServer) }
                    }
                } else {
                    listener(null)
                }
            }
        }
    }

    internal fun loadJsonPackagesNames(context: Context, file: File, listener: (packageNamesServer: PackageNamesServer?) -> Unit) {
        context.doAsync {
            readPackageNamesServerJson(file) {
                if (it != null) {
                    listener(it)
                } else {
                    listener(null)
                }
            }
        }
    }

    /**
     * SERVER DATA LOADER
     */

    fun loadServerData(context: Context, listener: ControllerListener) {
        // Entry point of the chain app version, then packages JSON, then images zip, which ends in
        // onInitGameDone.
        listener.onProgress(90)
        getJsonVersion(listener, context)
    }

    private fun getJsonVersion(listener: ControllerListener, context: Context) {
        getFirebaseJsonVersion(context, "app_version") { version, noInternet ->
            if (noInternet) {
                listener.onNoInternet("ERROR: getAppVersion()")
            }else{
                // Only a stored app_version above 1 blocks the app; the fallback value 1 passes
                // this check.
                if (1 < version) {
                    listener.onOutdatedVersion()
                } else {
                    getPackagesJsonVersion(context, listener)
                }
            }
        }
    }


    internal fun getPackagesJsonVersion(context: Context, listener: ControllerListener) {
        listener.onProgress(70)
        getFirebaseJsonVersion(context, "packages_json_version") { version, noInternet ->
            if (noInternet) {
                listener.onNoInternet("ERROR: getPackagesJsonVersion() noInternet")
            }else{
                // For example, version 3 gives "packages_v3.json"; a failed read falls back to
                // "packages_v1.json".
                val jsonFileName = "packages_v" + version + ".json"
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

    internal fun loadJsonPackages(context: Context, listener: ControllerListener, file: File) {
        listener.onProgress(60)
        context.doAsync {
            readServerDataJson(file) {
                val data = it
                if (data != null) {
                    // Packages are sorted before serverData is stored, so readers only ever see
                    // the ordered list.
                    data.orderPackagesByOrder()
                }
                serverData = data
                if (serverData != null) {
                    uiThread {
                        // The field is read again on the UI thread, and only a non-null value
                        // starts the image load.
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
        context.doAsync {

            // Progress falls across the load chain: 90, 70, 60, 50, then 20 before extraction.
            uiThread { listener.onProgress(50) }

            if (checkIfImagesExist(context, dirAndFile)) {
                uiThread { listener.onImagesGot() }
            } else {

                uiThread {
                    // getFile is started from the UI thread, so this callback also runs there.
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
     * An existing but empty folder counts as missing, so the zip is fetched and extracted again.
     */
    internal fun checkIfImagesExist(context: Context, dirToCheck: String): Boolean {
        val checkImagesDir = File(context.filesDir, dirToCheck)
        return checkImagesDir.exists() && checkImagesDir.listFiles().size != 0
    }

    internal fun unzip(context: Context, zipFile: File, listener: () -> Unit) {
        context.doAsync {
            val zipImages = ZipFile(zipFile)
            // The trailing separator keeps a sibling folder whose name starts with the files dir
            // name from passing the prefix check.
            val filesDirPath = context.filesDir.canonicalPath + File.separator
            zipImages.entries().asSequence().forEach { entry ->
                val imageFile = File(context.filesDir, entry.name)
                // Entries that would land outside the files dir are skipped
                if (!imageFile.canonicalPath.startsWith(filesDirPath)) return@forEach
                // Parent folders are made before the directory check, so directory entries need no
                // separate handling.
                imageFile.parentFile.mkdirs()
                if (entry.isDirectory) return@forEach
                BufferedInputStream(zipImages.getInputStream(entry)).use { input ->
                    imageFile.outputStream().buffered(1024).use { output ->
                        input.copyTo(output)
                    }
                }
            }
            // Only the extracted images stay; checkIfImagesExist looks at those, not at the
            // archive.
            zipFile.delete()
            uiThread { listener() }
        }
    }

    /**
     * INTERNAL FUNCTIONS
     */

    /** FIREBASE HANDLERS */

    internal fun getDBReference(): DatabaseReference {
        // All version keys are read under the "wequiz" node.
        return FirebaseDatabase.getInstance().getReference("wequiz")
    }

    internal fun getStorageReference(): StorageReference {
        return FirebaseStorage.getInstance().reference
    }

    /**
     * Reports (version, noInternet). No connection or no answer within 10 s gives (0, true); a
     * missing value or a cancelled read gives (1, false), so callers carry on with version 1.
     */
    private fun getFirebaseJsonVersion(context: Context, dataBaseKey: String, listener: (version: Int, noInternet:Boolean) -> Unit) {
        context.doAsync {
            var gotResult = false
            val dataFetchEventListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val versionValue = dataSnapshot.getValue(Int::class.java)
                    gotResult = true
                    if (versionValue != null) {
                        uiThread { listener(versionValue, false) }
                    }else{
                        uiThread { listener(1, false) }
                    }
                }
                override fun onCancelled(error: DatabaseError) {
                    gotResult = true
                    crashReport(error.toException())
                    uiThread { listener(1, false) }
                }
            }

            if (isInternetAvailable()){
                getDBReference().child(dataBaseKey).addListenerForSingleValueEvent(dataFetchEventListener)
                // Treated as no internet when the database gives no answer in time
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        // gotResult stops a late timeout from reporting no internet after the
                        // database already answered.
                        if (!gotResult) {
                            getDBReference().child(dataBaseKey).removeEventListener(dataFetchEventListener)
                            uiThread { listener(0, true) }
                        }
                    }
                }, 10 * 1000)
            }else{
                uiThread { listener(0, true) }
            }
        }
    }

    internal fun getFileFromServer(context: Context, dir: String, filePath: String, listener: (file: File?) -> Unit) {

        context.doAsync {
            val imagesRef = getStorageReference().child("$dir/" + filePath)
            // Saved under the same relative path that getFile checks, so the next call finds it
            // locally.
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
        // Does a blocking DNS lookup, so it is only called from inside doAsync. Any lookup failure
        // counts as no connection.
        var isAvailable = false
        try {
            val ipAddr: InetAddress = InetAddress.getByName("google.com")
            if (!ipAddr.equals("")) {
                isAvailable = true
            }
        } catch (e: Exception) {
        }
        return isAvailable
    }

    /**
     * A local copy always wins, so a file already in filesDir is never fetched again. The listener
     * runs on the UI thread.
     */
    internal fun getFile(context: Context, serverDir: String, filePath: String, listener: (file: File?) -> Unit) {
        context.doAsync {
            val file = getFileFromMemory(context, filePath)
            if (!file.exists()) {
                uiThread { getFileFromServer(context, serverDir, filePath) { listener(it) } }
            } else {
                uiThread { listener(file) }
            }
        }
    }
    internal fun getFileFromMemory(context: Context, filePath: String): File {
        return File(context.filesDir, filePath)
    }
}
