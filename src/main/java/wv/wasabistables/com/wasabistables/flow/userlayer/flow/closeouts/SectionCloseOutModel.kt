/*
 * One row of the close-outs list. A row is either a header, marked by isHeader and showing
 * headerTitle, or an item wrapping closeOut with its horse or group flag.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts

import android.graphics.drawable.Drawable

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem

data class SectionCloseOutModel (
 var isHeader: Boolean = false,
 var isHorseType: Boolean = false,
 var isGroupHorseType: Boolean = false,
 var headerTitle: String? = null,
 var headerImage: Drawable? = null,
 var closeOut: HorsesItem? = null

)
