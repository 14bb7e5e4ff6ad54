package wv.wasabistables.com.wasabistables.common.helpers.fileupload

import android.app.Activity

import com.google.gson.Gson

import java.io.File
import java.io.IOException
import java.net.URLConnection

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import wv.wasabistables.com.wasabistables.api.ApiConstants
import wv.wasabistables.com.wasabistables.api.UrlHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.flow.auth.response.UserResponse

/**
 * Uploads one image file (avatar or cover) as multipart/form-data, in the part [FILE_PART], with
 * the signed-in user's authtoken header as BaseApiManager sends it. The server answers with the
 * updated user as a [UserResponse], which goes to the listener on the activity's main thread.
 *
 * @param fromCamera true for a photo just taken with the camera, false for a gallery pick; the
 * upload is the same for both
 * @param link the upload URL (ApiSettings), absolute or relative to [UrlHandler.default]
 */
class FileUploadHelper(private val activity: Activity, fromCamera: Boolean, private val link: String) {

    companion object {
        const val FILE_PART = "file"
        private val client by lazy { OkHttpClient() }
    }

    private var mListener: FileUploadHelperListener? = null

    fun setListener(listener: FileUploadHelperListener) {
        mListener = listener
    }

    /**
     * Starts the upload in the background and returns at once.
     */
    fun uploadMultipart(filePath: String) {
        val url = HttpUrl.parse(UrlHandler.default())?.resolve(link)
        val file = File(filePath)
        if (url == null || !file.isFile) {
            onError(IOException("Cannot upload $filePath to $link"))
            return
        }
        val type = MediaType.parse(URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream")
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(FILE_PART, file.name, RequestBody.create(type, file))
            .build()
        val request = Request.Builder().url(url).post(body)
        val token = getUserToken()
        if (!token.isNullOrEmpty()) request.header(ApiConstants.AUTH_TOKEN, token)

        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val userResp = response.use {
                        Gson().fromJson(it.body()?.string(), UserResponse::class.java)
                    }
                    if (!response.isSuccessful || userResp == null || !userResp.success) {
                        // errors may be missing from the JSON even though the type says otherwise
                        val error: Array<String>? = userResp?.errors
                        throw IOException(error?.firstOrNull() ?: "HTTP ${response.code()}")
                    }
                    activity.runOnUiThread { mListener?.onSuccessUpload(userResp) }
                } catch (e: Exception) {
                    onError(e)
                }
            }
        })
    }

    private fun onError(exception: Exception) {
        activity.runOnUiThread { mListener?.onErrorUpload(exception) }
    }
}
