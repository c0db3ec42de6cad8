/*
 * Keeps app state in the private SharedPreferences file "app_config": plain strings, a cookie set,
 * a JSON-encoded UserInfo, a first-open flag, a violate count and recent-search lists. Every
 * method opens that file through ConUtils.mContext(), so that context must be ready before any
 * call. Login state is derived rather than stored: isLogin needs both the saved cookie set and the
 * saved user info, and exit clears both. saveCookie also replaces the WebView cookies for H5_URL,
 * and the search lists are read as JSON, reordered most-recent-first, capped at 20 and written
 * back.
 */
package com.solvomex.bayareamsg.utils

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import androidx.core.content.edit
import com.cwh.mvvm_base.H5_URL
import com.cwh.mvvm_base.utils.ConUtils
import com.cwh.mvvm_base.utils.JSONUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvomex.bayareamsg.model.SearchWord
import com.solvomex.bayareamsg.model.UserInfo
import java.lang.reflect.Type

class SPUtils {

    companion object {

        private const val ADDRESS = "address"
        private const val AD_CODE = "adCode"
        private const val APP_CONFIG = "app_config"
        private const val COMMIT_TIME = "commit_time"
        private const val COOKIE = "Cookie"
        private const val FIRST_IN = "first"
        private const val FRIST_OPEN = "frist_open"
        private const val HISTORY_WORDS = "history_words"
        private const val MAX_WORD_SIZE = 20
        private const val MSG_TAG = "have_msg"
        private const val SAVE_TIME = "save_time"
        private const val SCAN_RESULT_INFO = "scan_result_info"
        private const val SCAN_TIME = "scan_time"
        /**
         * Public so callers can pass it as the key argument of the search-word methods; each
         * distinct key holds its own independent list in the same file.
         */
        const val SEARCH_FIND_WORDS = "search_find_words"
        const val SEARCH_MAP_WORDS = "search_map_words"
        private const val SEARCH_WORDS = "search_words"
        private const val TIME_SPACE = 1800000L
        private const val TKL_SYMBOL = "tkl_symbol"
        private const val USER_INFO = "userInfo"
        private const val VIOLATE_NUM = "violate_num"


        @JvmStatic
        public fun saveString(key: String, value: String) {
            // The edit extension applies by default, so the disk write is asynchronous but a read
            // right after already sees the new value.
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            sp.edit {
                putString(key, value)
            }
        }

        @JvmStatic
        public fun getString(key: String): String {
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            // A missing key reads as "", so callers cannot tell an absent key from a stored empty
            // string.
            val string = sp.getString(key, "")
            return string ?: ""
        }



        @JvmStatic
        public fun saveCookie(cookies: HashSet<String>) {
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            sp.edit {
                putStringSet(COOKIE, cookies)
            }
            // After persisting the set, the same cookies are pushed into the WebView so pages at
            // H5_URL share the login.
            syncCookie(ConUtils.mContext(), H5_URL, cookies)
        }


        @JvmStatic
        private fun syncCookie(
            context: Context,
            url: String,
            cookies: HashSet<String>
        ) {
            CookieSyncManager.createInstance(context)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Every WebView cookie is dropped, not only those for url, before the new ones are
            // set; with an empty set, as exit passes, this just clears the WebView.
            cookieManager.removeAllCookie()
            if (cookies.isNotEmpty()) {
                for (cookie in cookies) {
                    // Each stored string is handed to setCookie whole, for the single url given.
                    cookieManager.setCookie(url, cookie)
                }
            }
        }

        @JvmStatic
        public fun getCookie(): Set<String>? {
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            // Returns null if nothing was ever saved, and an empty set after exit, which isLogin
            // treats the same way.
            return sp.getStringSet(COOKIE, null)
        }

        @JvmStatic
        public fun saveUserInfo(userInfo: UserInfo?) {
            // Null removes the key, so a later getUserInfo reads "" and returns null.
            if (userInfo == null) {
                val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
                sp.edit {
                    remove(USER_INFO)
                }
            } else {
                val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
                sp.edit {
                    putString(USER_INFO, JSONUtil.objectToJson<UserInfo?>(userInfo))
                }
            }
        }

        @JvmStatic
        public fun getUserInfo(): UserInfo? {
            with(ConUtils.mContext()) {
                val sp = getSharedPreferences("app_config", Context.MODE_PRIVATE)
                val userInfo = sp.getString(USER_INFO, "") ?: ""
                // An absent or empty value means no user is stored; otherwise the JSON is parsed
                // back into UserInfo.
                if (userInfo.isEmpty()) {
                    return null
                }
                val userInfo1: UserInfo? =
                    JSONUtil.jsonToObject<UserInfo>(userInfo, UserInfo::class.java)
                return userInfo1
            }
        }

        @JvmStatic
        public fun saveViolateNum(value: String) {
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            sp.edit {
                putString(VIOLATE_NUM, value)
            }
        }

        @JvmStatic
        public fun getViolateNum(): String? {
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            // Unlike getString, an unsaved value comes back as null rather than "".
            return sp.getString(VIOLATE_NUM, null)
        }

        @JvmStatic
        public fun isLogin(): Boolean {
            // Both parts must hold: a non-empty cookie set and a user info that reads back as
            // non-null.
            if (!getCookie().isNullOrEmpty() && getUserInfo() != null) {
                return true
            }
            return false
        }

        @JvmStatic
        public fun exit() {
            // Clears the cookies, including those in the WebView, and then the user info, so
            // isLogin is false afterwards.
            saveCookie(hashSetOf<String>())
            saveUserInfo(null)
        }

        @JvmStatic
        public fun isFristOpen(): Boolean {
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            // Reads true until saveFristOpen has written false once.
            return sp.getBoolean(FRIST_OPEN, true)
        }

        @JvmStatic
        public fun saveFristOpen() {
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            sp.edit {
                putBoolean(FRIST_OPEN, false)
            }
        }

        /**
         * 保存搜索过的数据
         *
         * @param word String
         */
        fun saveSearchWord(word: String, key: String = "search_words") {
            // The timestamp is taken now, so a repeated word also gets its time refreshed.
            val saveWord = SearchWord(word, System.currentTimeMillis())
            val listWordS: MutableList<SearchWord>? = getSaveSearchWord(key)
            var resultList = listWordS?: mutableListOf()
            val index = isContainWord(resultList, word)
            // A word already present is moved to the front, so the size is unchanged; e.g. a match
            // at index 5 is removed and re-added at index 0.
            if (index != -1) {
                resultList.removeAt(index)
                resultList.add(0, saveWord)
            } else {
                // New words go to the front; when 20 are already stored the last (oldest) entry is
                // dropped first, keeping the size at 20.
                if (resultList.size < 20) {
                    resultList.add(0, saveWord)
                } else {
                    resultList.removeAt(resultList.size - 1)
                    resultList.add(0, saveWord)
                }
            }

            // If serialization fails json stays null, and putString with null removes the key,
            // clearing the whole list for this key.
            var json: String? = null
            try {
                val type: Type = object : TypeToken<List<SearchWord>>() {}.type
                json = Gson().toJson(resultList, type)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("JingXI", "Parse To Json String Error is " + e.message)
            }

            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            sp.edit {
                putString(key, json)
            }
        }

        fun deleteSearchWord(word: String, key: String = "search_words") {
            val listWordS: MutableList<SearchWord>?= getSaveSearchWord(key)
            var resultList = listWordS?: mutableListOf()
            // Only the first exact match is removed; a word not in the list leaves it unchanged
            // but it is still rewritten.
            val index = isContainWord(resultList,word)
            if (index != -1) {
                resultList.removeAt(index)
            }

            var json: String? = null
            try {
                val type: Type = object : TypeToken<List<SearchWord>>() {}.type
                json = Gson().toJson(resultList, type)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("JingXI", "Parse To Json String Error is " + e.message)
            }

            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            sp.edit {
                putString(key, json)
            }
        }

        fun clearSearchWord(key: String = "search_words") {
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            sp.edit {
                // Putting null removes the key, so the next getSaveSearchWord for this key returns
                // null.
                putString(key, null)
            }
        }

        /**
         * Returns the first index whose word equals the given one exactly (case-sensitive), or -1
         * when none does.
         */
        private fun isContainWord(wordList: List<SearchWord>, word: String): Int {
            var isContain = -1
            for (index in wordList.indices) {
                if (wordList[index].word == word) {
                    isContain = index
                    break
                }
            }
            return isContain
        }



        fun getSaveSearchWord(key: String = "search_words"): MutableList<SearchWord>? {
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            var listWordS: MutableList<SearchWord>? = null
            val json: String? = sp.getString(key, null)
            // Returns null when the key is absent, empty or fails to parse; writers fall back to
            // an empty mutable list in that case.
            if (!json.isNullOrEmpty()) {
                try {
                    val type: Type = object : TypeToken<List<SearchWord>>() {}.type
                    listWordS = Gson().fromJson<MutableList<SearchWord>>(json, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("JingXI", "Json Parse Error is " + e.message)
                }
            }
            return listWordS
        }

        /**
         * A null list is treated as empty and yields -1; otherwise it returns the first index of
         * an exact match.
         */
        fun isContainHistory(wordList: List<String>?, word: String): Int {
            var isContain = -1
            if (wordList != null) {
                for (index in wordList.indices) {
                    if (wordList[index] == word) {
                        isContain = index
                        break
                    }
                }
            }
            return isContain
        }

        /**
         * 保存搜索过的数据
         *
         * @param word String
         */
        fun saveHistory(word: String) {
            val listWordS: MutableList<String>? = getSaveHistory()
            var resultList = listWordS?: mutableListOf()
            val index = isContainHistory(resultList, word)
            // Same most-recent-first rule as saveSearchWord but on plain strings without
            // timestamps; e.g. saving "a" into ["b","a"] gives ["a","b"].
            if (index != -1) {
                resultList.removeAt(index)
                resultList.add(0, word)
            } else {
                // The cap is also 20: at the limit, the last entry is removed before the new word
                // goes to index 0.
                if (resultList.size < 20) {
                    resultList.add(0, word)
                } else {
                    resultList.removeAt(resultList.size - 1)
                    resultList.add(0, word)
                }
            }

            var json: String? = null
            try {
                val type: Type = object : TypeToken<List<String>>() {}.type
                json = Gson().toJson(resultList, type)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("JingXI", "Parse To Json String Error is " + e.message)
            }

            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            sp.edit {
                // Kept under its own fixed key, apart from the search-word lists; a null json here
                // removes that key.
                putString("history_words", json)
            }
        }


        fun getSaveHistory(): MutableList<String>? {
            val sp = ConUtils.mContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
            var listWordS: MutableList<String>? = null
            // Same null-on-missing-or-bad-JSON rule as getSaveSearchWord, for the "history_words"
            // key only.
            val json: String? = sp.getString("history_words", null)
            if (!json.isNullOrEmpty()) {
                try {
                    val type: Type = object : TypeToken<List<String>>() {}.type
                    listWordS = Gson().fromJson<MutableList<String>>(json, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("JingXI", "Json Parse Error is " + e.message)
                }
            }
            return listWordS
        }

    }
}
