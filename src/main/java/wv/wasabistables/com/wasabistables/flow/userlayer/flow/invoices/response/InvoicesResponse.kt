/*
 * Wraps the API reply for an invoice list; invoices defaults to an empty list when the field is
 * absent.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response

import com.google.gson.annotations.SerializedName

data class InvoicesResponse (
    @SerializedName("invoices") val invoices : ArrayList<Invoice> = arrayListOf<Invoice>(),
    @SerializedName("success") val success : Boolean = false,
    @SerializedName("errors") var errors : Array<String>
){

    /**
     * Array errors need contentEquals and contentHashCode because arrays otherwise compare by
     * identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as InvoicesResponse

        if (!errors.contentEquals(other.errors)) return false

        return true
    }

    override fun hashCode(): Int {
        return errors.contentHashCode()
    }
}
