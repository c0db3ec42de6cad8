/*
 * Uploads a local file to an OSS bucket with temporary STS credentials and reports the file's
 * public URL through an RxJava Observable. uploadFile builds a new client from the credentials and
 * the shared configuration, and takes the object key from the file's last path segment. It wraps
 * the asynchronous put in Observable.create, so the upload starts only when the returned
 * Observable is subscribed.
 */
package com.solvomex.bayareamsg.alioss

import android.content.Context

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cwh.mvvm_base.base.Entity
import com.solvomex.bayareamsg.model.AliOSSSTS

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import me.jessyan.autosize.utils.LogUtils

object AliOSSService {

    /**
     * Built once, when the object is first used, and shared by every client that uploadFile
     * creates.
     */
    private val clientConfiguration: ClientConfiguration = config()

    private fun config(): ClientConfiguration {
        var conf = ClientConfiguration()
        conf.setConnectionTimeout(15 * 1000) // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000) // socket超时，15秒
        conf.setMaxConcurrentRequest(5) // 最大并发请求数，5个
        conf.setMaxErrorRetry(2) // 失败后最大重试次数，2次
        return conf
    }

    /**
     * fileData is a local file path. Each subscription to the returned Observable runs its own
     * upload of that file.
     */
    fun uploadFile(context: Context, stsModel: AliOSSSTS, fileData: String): Observable<Entity<String>> {

        val stsCredential = OSSStsTokenCredentialProvider(
            stsModel.AccessKeyId,
            stsModel.AccessKeySecret,
            stsModel.SecurityToken
        )

        val ossClient =
            OSSClient(context, stsModel.Endpoint, stsCredential, clientConfiguration)

        // Keeps the text after the last slash, so "/sdcard/pic/a.jpg" gives "a.jpg". With no
        // slash, lastIndexOf returns -1, so the whole string is kept.
        val fileName = fileData.substring(fileData.lastIndexOf("/") + 1, fileData.length)
        LogUtils.d(fileName)

        // The object key is the STS Path joined to the file name, so Path "img" gives "img/a.jpg".
        val request =
            PutObjectRequest(stsModel.Bucket, stsModel.Path + "/" + fileName, fileData)

        return Observable.create { subscriber: ObservableEmitter<Entity<String>> ->

            ossClient.asyncPutObject(
                request,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult
                    ) {
                        LogUtils.d("success")
                        // Emits Host/Path/fileName, the uploaded key under the host, then
                        // completes the stream.
                        subscriber.onNext(
                            Entity<String>(
                                "success",
                                0,
                                stsModel.Host + "/" + stsModel.Path + "/" + fileName
                            )
                        )
                        subscriber.onComplete()
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        LogUtils.d("clientException:" + clientException?.message)
                        LogUtils.d("serviceException:" + serviceException?.message)
                        // When both exceptions are present, the service exception is reported
                        // rather than the client exception.
                        if (serviceException != null) {
                            subscriber.onError(serviceException)
                        } else if (clientException != null) {
                            subscriber.onError(clientException)
                        }

                    }
                })
        }
    }
}
