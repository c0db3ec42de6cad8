/*
 * Builds a route-planning deep link for one of three map apps and starts it as an ACTION_VIEW
 * intent pinned to that app's package. Callers check the app first with the matching
 * isXxxInstalled method. Those checks read the ConUtils application context, so
 * ConUtils.setContext must have run first. Place names are URI-encoded, while coordinates go in as
 * plain Double text.
 */
package com.cwh.mvvm_base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** Checks for the installed map apps and starts route navigation in them. */
object MapUtil {

    private const val TENCENT_MAP = "com.tencent.map"
    private const val GAODE_MAP = "com.autonavi.minimap"
    private const val BAIDU_MAP = "com.baidu.BaiduMap"

    fun isTencentMapInstalled() = isInstalled(TENCENT_MAP)

    fun isGdMapInstalled() = isInstalled(GAODE_MAP)

    fun isBaiduMapInstalled() = isInstalled(BAIDU_MAP)

    fun openTencentMap(context: Context, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String?) {
        val uri = "qqmap://map/routeplan?type=drive" +
            "&from=${enc(sname)}&fromcoord=$slat,$slon" +
            "&to=${enc(dname)}&tocoord=$dlat,$dlon" +
            "&referer=${context.packageName}"
        open(context, uri, TENCENT_MAP)
    }

    fun openGaoDeNavi(context: Context, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String?) {
        val uri = "amapuri://route/plan/?sourceApplication=${context.packageName}" +
            "&slat=$slat&slon=$slon&sname=${enc(sname)}" +
            "&dlat=$dlat&dlon=$dlon&dname=${enc(dname)}&dev=0&t=0"
        open(context, uri, GAODE_MAP)
    }

    fun openBaiDuNavi(context: Context, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String?) {
        val uri = "baidumap://map/direction" +
            "?origin=latlng:$slat,$slon|name:${enc(sname)}" +
            "&destination=latlng:$dlat,$dlon|name:${enc(dname)}" +
            "&coord_type=gcj02&mode=driving&src=${context.packageName}"
        open(context, uri, BAIDU_MAP)
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * true means the package is present.
     */
    private fun isInstalled(packageName: String): Boolean = try {
        ConUtils.mContext().packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * With setPackage, startActivity throws ActivityNotFoundException when that app is missing, so
     * callers check installation first.
     */
    private fun open(context: Context, uri: String, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)
        // A non-Activity context, such as the application context, needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Null names become empty, and encoding escapes characters such as & and | that would
     * otherwise split the query.
     */
    private fun enc(s: String?) = Uri.encode(s ?: "")
}
