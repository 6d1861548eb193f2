package com.mibenix.thinkark.audiohelper.utils

import com.mibenix.thinkark.audiohelper.base.Contract
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * 查询设备流量卡信息。三个卡平台依次查询，查到时返回卡信息，查不到或出错时返回 null。
 * 前两个平台的卡信息带 charging_end_date，quectel 平台的带 expiryDate。
 */
object CardInfo {

    @JvmStatic
    fun get_simcard_info(token: String): JSONObject? = query("/simcard/v1/card_info", token)

    @JvmStatic
    fun get_simcard_info2(token: String): JSONObject? = query("/simcard/v2/card_info", token)

    @JvmStatic
    fun get_simcard_info_quectel(token: String): JSONObject? = query("/quectel/card/detail", token)

    private fun query(path: String, token: String): JSONObject? = try {
        val conn = URL(Contract.SERVER + path + "?token=" + URLEncoder.encode(token, "UTF-8"))
            .openConnection() as HttpURLConnection
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        if (conn.responseCode != HttpURLConnection.HTTP_OK) {
            null
        } else {
            val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            if (json.optInt("code") == 200) json.optJSONObject("data") else null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
