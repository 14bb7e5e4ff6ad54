/*
 * Wraps the API reply for a single invoice, with a success flag and error messages, as parsed by
 * Gson.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response

import com.google.gson.annotations.SerializedName

data class InvoiceResponse (
    @SerializedName("invoice") val invoice : Invoice? = null,
    @SerializedName("success") val success : Boolean = false,
    @SerializedName("errors") var errors : Array<String>
){

    /**
     * Compares the errors arrays element by element; the default data-class equality would compare
     * arrays by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as InvoiceResponse

        if (!errors.contentEquals(other.errors)) return false

        return true
    }

    override fun hashCode(): Int {
        return errors.contentHashCode()
    }
}
