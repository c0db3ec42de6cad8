/*
 * startDownloadApk enqueues an OkHttp call that streams into "<fileName>.part" and renames that
 * file to fileName only after the whole body is written. Listener calls go through post() to the
 * main thread and are dropped once destroy() has run. The call field marks a running download, and
 * finish() clears it only for the same call. The failure path deletes the part file and reports a
 * cancel or a failure depending on call.isCanceled. After onDownloadComplete, the caller passes
 * the path to installApk.
 */
package com.solvomex.bayareamsg.utils

import android.app.Activity
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.yanzhenjie.permission.AndPermission
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Downloads the app's update apk from [url] into the app's download folder as [fileName] and hands
 * it to the system installer. Listener callbacks come on the main thread.
 */
class DownloadUtils(
    private val activity: Activity,
    private val url: String,
    private val fileName: String
) {

    interface DownloadListener {
        fun onStartDownload()
        fun onDownloadComplete(apkFilePath: String)
        fun onDownloading(progress: Int)
        fun onDownloadCancel()
        fun onDownloadFail()
    }

    private var mDownloadListener: DownloadListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val client = OkHttpClient()
    private var call: Call? = null
    private var destroyed = false

    fun setMDownloadListener(listener: DownloadListener?) {
        mDownloadListener = listener
    }

    /**
     * Starts the download; a download still running is not started twice.
     */
    fun startDownloadApk() {
        // A start while a download is running is ignored. finish clears call after success or
        // failure, and a new start is then allowed.
        if (call != null) return
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is then used.
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: activity.filesDir
        if (!dir.exists()) dir.mkdirs()
        val apkFile = File(dir, fileName)
        val partFile = File(dir, "$fileName.part")
        // Request.Builder.url throws IllegalArgumentException for a malformed url; that is
        // reported as a failure and nothing is enqueued.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            post { mDownloadListener?.onDownloadFail() }
            return
        }
        post { mDownloadListener?.onStartDownload() }
        val newCall = client.newCall(request)
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Cleared before the posted listener call runs, so onDownloadFail may start a new
                // download at once.
                finish(call)
                partFile.delete()
                post {
                    if (call.isCanceled()) mDownloadListener?.onDownloadCancel()
                    else mDownloadListener?.onDownloadFail()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        val body = it.body
                        // A non-2xx status or a missing body becomes an IOException and takes the
                        // same failure path.
                        if (!it.isSuccessful || body == null) throw IOException("HTTP ${it.code}")
                        // contentLength is -1 when the server sends no length; the total > 0 check
                        // then skips progress reports.
                        val total = body.contentLength()
                        var done = 0L
                        var lastProgress = -1
                        body.byteStream().use { input ->
                            partFile.outputStream().use { output ->
                                val buffer = ByteArray(8 * 1024)
                                while (true) {
                                    // Checked before each buffer, so a cancel from destroy stops
                                    // writing within one 8 KB read.
                                    if (call.isCanceled()) throw IOException("Canceled")
                                    val read = input.read(buffer)
                                    if (read == -1) break
                                    output.write(buffer, 0, read)
                                    done += read
                                    if (total > 0) {
                                        // For example, 3 MB done of 12 MB gives 25. A report is
                                        // posted only when the percentage changes, so there are at
                                        // most 101 reports.
                                        val progress = (done * 100 / total).toInt()
                                        if (progress != lastProgress) {
                                            lastProgress = progress
                                            post { mDownloadListener?.onDownloading(progress) }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // An apk from an earlier download is removed first, because renameTo onto an
                    // existing file can fail.
                    if (apkFile.exists()) apkFile.delete()
                    if (!partFile.renameTo(apkFile)) throw IOException("rename failed")
                    finish(call)
                    post { mDownloadListener?.onDownloadComplete(apkFile.absolutePath) }
                } catch (e: IOException) {
                    // IOExceptions from the status check, the read, the write or the rename all go
                    // to onFailure, which deletes the part file.
                    onFailure(call, e)
                }
            }
        })
    }

    /**
     * Opens the system installer for the apk at [apkFilePath]; throws FileNotFoundException when
     * the file is not there.
     */
    @Throws(FileNotFoundException::class)
    fun installApk(apkFilePath: String) {
        val file = File(apkFilePath)
        // isFile is false both for a missing path and for a directory.
        if (!file.isFile) throw FileNotFoundException(apkFilePath)
        AndPermission.with(activity)
            .install()
            .file(file)
            .start()
    }

    /**
     * Cancels a running download and drops the listener.
     */
    fun destroy() {
        destroyed = true
        call?.cancel()
        call = null
        mDownloadListener = null
        // Also removes callbacks already queued, so no listener method runs after destroy.
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun finish(finished: Call) {
        // A late callback from an earlier call cannot clear a newer running call.
        if (call === finished) call = null
    }

    private fun post(action: () -> Unit) {
        if (destroyed) return
        // Checked again when the action runs, because destroy may come between posting and
        // running.
        mainHandler.post { if (!destroyed) action() }
    }
}
