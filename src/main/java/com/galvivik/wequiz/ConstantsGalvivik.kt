/*
 * Holds app-wide constants in a companion object: listener keys, star costs and rewards, animation
 * and score factors, activity result codes, file names and intent extra keys, and codes for game
 * mode, difficulty and shop rows. It also holds per-difficulty timer lengths and database keys.
 */
package com.galvivik.wequiz

class ConstantsGalvivik {

    companion object {

        //LISTENERS
        const val ERROR_LISTENER = "ERROR_LISTENER"
        const val UPDATE_APP_LISTENER = "UPDATE_APP_LISTENER"
        const val NO_STARS_GAME_LISTENER = "NO_STARS_GAME_LISTENER"
        /**
         * The constant's name and its value differ: RESET_LISTENER holds the string
         * RESTART_LISTENER.
         */
        const val RESET_LISTENER = "RESTART_LISTENER"
        const val UNLOCK_LEVEL_LISTENER = "UNLOCK_LEVEL_LISTENER"

        //COSTS
        const val STARS_TO_UNLOCK = 50
        const val STARS_VIDEO = 50
        const val GAME_NORMAL_STARS_SUPER_HINT = 10
        const val GAME_NORMAL_STARS_HINT = 5
        const val GAME_NORMAL_STARS_SKIP = 20
        const val GAME_TIMED_STARS_HINT = 6
        const val GAME_TIMED_STARS_PAUSE = 12

        const val INITIAL_STARS = 60

        const val ANIM_SPEED = 0.75
        const val SCORE_FACTOR = 123

        const val DISABLE_ANIMS = false

        //RESULT CODES
        const val ACTIVITY_RESULT_NO_SERVER_DATA = 137
        const val RESULT_CODE_ADS_REMOVED = 232
        const val ACTIVITY_RESULT_GAME = 1528

        //PACKAGES_JSON
        const val PACKAGES_JSON_NAME_FILE = "packages_v"
        const val EXTRA_PACKAGE_SELECTED = "EXTRA_PACKAGE_SELECTED"

        //USER_DATA_JSON
        const val JSON_USER_DATA_FILE = "user_data.json"
        const val JSON_INTERNAL_MEMORY_NAMES_FILE = "names.json"
        const val EXTRA_GAME_DATA = "EXTRA_GAME_DATA"

        //MODE SELECTED
        const val MODE_SELECTED_NORMAL = 0
        const val MODE_SELECTED_TIMED = 1

        //DIFFICULTY
        const val DIFFICULTY_EASY = 0
        const val DIFFICULTY_NORMAL = 1
        const val DIFFICULTY_HARD = 2

        //TIME
        const val DIFFICULTY_EASY_MILISECONDS = 20000L
        const val DIFFICULTY_NORMAL_MILISECONDS = 15000L
        const val DIFFICULTY_HARD_MILISECONDS = 10000L

        //DATABASE
        const val APP_VERSION = 1
        const val DATABASE_NAME = "wequiz"
        const val DATABASE_KEY_PACKAGES_JSON_VERSION = "packages_json_version"
        const val DATABASE_KEY_APP_VERSION = "app_version"

        //SHOP ROWS
        const val SHOP_NORMAL = 0
        const val SHOP_VIDEO = 1
        const val SHOP_SEPARATOR = 2

    }

}
