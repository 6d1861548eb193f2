/*
 * Shows today's WeChat and Alipay totals by scanning a daily log file in external storage.
 * initView calls todayIncome once per platform and writes each returned string into its TextView.
 * todayIncome picks the log named after today's date and reads it line by line. It keeps lines
 * that mention the platform name, adds up the first amount ending in 元 on each, and returns the
 * sum with two decimals and 元.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.TextView

import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.text.SimpleDateFormat
import java.util.Date

class AccountActivity(private val layoutResourceId: Int = R.layout.activity_account) : BaseActivity() {

    override fun getLayoutResourceId(): Int = layoutResourceId

    override fun initParams(bundle: Bundle?) {

    }

    override fun initView(rootView: View) {
        initTitle("收款小账本")
        initBack()

        // Platform codes are 0 for WeChat and 1 for Alipay, as todayIncome expects.
        val wechat_income = todayIncome(0);
        val alipay_income = todayIncome(1);
        Log.e("initView", "wechat_income=$wechat_income")
        Log.e("initView", "alipay_income=$alipay_income")

        val tv_wechat_income = findViewById<TextView>(R.id.tv_wechat_income)
        tv_wechat_income.text = "微信今日总收款：$wechat_income"
        val tv_alipay_income = findViewById<TextView>(R.id.tv_alipay_income)
        tv_alipay_income.text = "支付宝今日总收款：$alipay_income"


    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // platform==0微信，==1支付宝
    fun todayIncome(platform : Int): String {
        val pattern = "yyyy-MM-dd";
        val dateFormat = SimpleDateFormat(pattern)
        val formatDate: String = dateFormat.format(Date())
        val externalFilesDir = Environment.getExternalStorageDirectory()
        // The file name is today's date in yyyy-MM-dd form, so only the current day's log is read.
        val logPath = externalFilesDir.absolutePath + "/audioLog/" + formatDate + ".txt"
        val file = File(logPath)
        // With no log, the result has the same shape as a zero sum.
        if (!file.exists()) {
            return "0.00元"
        }
        //检测对应平台的正则表达式
        val platform_pattern = if (platform == 0) Regex("微信") else Regex("支付宝")
        // Needs digits directly followed by 元; only the first such match on a line counts, e.g.
        // "收款12.50元，余额30元" contributes 12.50.
        val income_pattern = Regex("[-+]?[0-9]*\\.?[0-9]+元")
        // Strips 元 from the match, so "12.50元" becomes "12.50" and then 12.5.
        val parse_money_pattern = Regex("[-+]?[0-9]*\\.?[0-9]+")
        // 存储求和结果的变量
        var sum = 0.0

        // 逐行读取文件内容进行分析
        BufferedReader(FileReader(file)).use { br ->
            var line: String?
            while (br.readLine().also { line = it } != null) {
                // The platform name may appear anywhere on the line, not just before the amount.
                val matchResult = platform_pattern.find(line!!)
                val extractedText = matchResult?.value ?: ""

                // 使用正则表达式查找匹配的内容
                if (extractedText.isNotEmpty()){
                    val matchResult = income_pattern.find(line!!)
                    if (matchResult != null){
                        val matchText = matchResult.value
                        if (matchText.isNotEmpty()){
                            // 如果存在匹配内容，提取数字并求和
                            val numberMatchResult = parse_money_pattern.find(matchText)
                            if (numberMatchResult != null){
                                val extractedNumberString  = numberMatchResult.value
                                val extractedNumber = extractedNumberString.toDouble()
                                sum += extractedNumber
                            }
                        }
                    }
                }
            }
        }
        // 格式化求和结果
        val result = String.format("%.2f", sum)
        // For example, amounts 12.5 and 3 give "15.50元".
        return "${result}元"
    }
}
