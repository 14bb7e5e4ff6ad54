/*
 * Gson model of a photo-resources reply: a success flag (default false) and images grouped into
 * lists under string keys.
 */
package wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.photoresources

import com.google.gson.annotations.SerializedName

data class PhotoResourcesResponse(@SerializedName("images")
                                  val images: HashMap<String, ArrayList<PhotoResourceItem>>? = null,
                                  @SerializedName("success")
                                  val success: Boolean = false)
