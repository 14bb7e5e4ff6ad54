package wv.wasabistables.com.wasabistables.common.helpers.fileupload

import wv.wasabistables.com.wasabistables.flow.auth.response.UserResponse

/**
 * The result of a [FileUploadHelper] upload, called on the main thread.
 */
interface FileUploadHelperListener {
    /**
     * The server took the file and answered with the updated user.
     */
    fun onSuccessUpload(userResp: UserResponse)

    fun onErrorUpload(exception: Exception)
}
