package com.cwh.mvvm_base.utils

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JSONUtil {

    private val gson = Gson()

    fun <T> jsonToObject(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)

    fun <T> objectToJson(obj: T): String = gson.toJson(obj)

    /**
     * The value of [key] in the JSON object [json] as a String, an Int or a JSONArray (per
     * [clazz]); null when the JSON is invalid or the key is missing or of another type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getJsonObjectValue(json: String, key: String, clazz: Class<T>): T? {
        val value = try {
            JSONObject(json).opt(key)
        } catch (e: JSONException) {
            null
        }
        if (value == null || value == JSONObject.NULL) return null
        val result: Any? = when (clazz) {
            String::class.java -> value.toString()
            Int::class.java, Int::class.javaObjectType ->
                (value as? Number)?.toInt() ?: value.toString().toIntOrNull()
            JSONArray::class.java -> value as? JSONArray
            else -> if (clazz.isInstance(value)) value else null
        }
        return result as T?
    }
}
