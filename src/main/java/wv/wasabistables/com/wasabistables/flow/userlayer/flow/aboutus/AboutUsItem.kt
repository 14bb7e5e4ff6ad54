/*
 * Holds one About Us post; every field has a default, so an instance can be built with no
 * arguments.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.aboutus

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.image.Image

data class AboutUsItem(var title: String = "",
                       var type: Int? = null,
                       var text: String? = null,
                       var images: ArrayList<Image> = ArrayList(),
                       var actionUrl: String? = null)
