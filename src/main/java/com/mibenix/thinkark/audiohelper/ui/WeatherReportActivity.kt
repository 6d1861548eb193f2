package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import com.mibenix.thinkark.audiohelper.R

/** 天气播报说明 */
class WeatherReportActivity : TextActivity(R.string.weather_title) {
    override fun content(arguments: Bundle?): String = resources.getString(R.string.weather_content)
}
