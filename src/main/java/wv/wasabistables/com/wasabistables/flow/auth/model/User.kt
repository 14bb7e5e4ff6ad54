/*
 * Holds one member's profile and leaderboard figures, filled by Gson from the server's JSON keys
 * and carried between screens as a Parcelable. The Parcel constructor reads the thirty fields in
 * exactly the order writeToParcel writes them. Adding, removing or reordering a field therefore
 * means changing both in step, or every later field reads the wrong bytes. Nullable numbers travel
 * through writeValue and readValue, which keep null. money and positionInLeaderboard are non-null
 * and go as a raw double and int.
 */
package wv.wasabistables.com.wasabistables.flow.auth.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The signed-in member (from UserResponse, saved as JSON in the preferences) and a row of the
 * leaderboard lists. Every field has a default, so `User()` is an empty user. Passed between
 * screens as the "user" extra.
 *
 * isHeaderItem, headerTitle and positionInLeaderboard are set by the leaderboard, not by the server.
 */
data class User(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("firstName")
        var firstName: String? = null,
        @SerializedName("lastName")
        var lastName: String? = null,
        @SerializedName("email")
        var email: String? = null,
        @SerializedName("avatar")
        var avatar: String? = null,
        @SerializedName("cover")
        var cover: String? = null,
        @SerializedName("address1")
        var address1: String? = null,
        @SerializedName("address2")
        var address2: String? = null,
        @SerializedName("city")
        var city: String? = null,
        @SerializedName("state")
        var state: String? = null,
        @SerializedName("province")
        var province: String? = null,
        @SerializedName("country")
        var country: String? = null,
        @SerializedName("postalIndex")
        var postalIndex: String? = null,
        @SerializedName("twitter")
        var twitter: String? = null,
        @SerializedName("slackEmail")
        var slackEmail: String? = null,
        @SerializedName("birthday")
        var birthday: String? = null,
        /** Credit in dollars. */
        @SerializedName("credit")
        var credit: Double? = null,
        @SerializedName("swagBadges")
        var swagBadges: Int? = null,
        @SerializedName("loggedIn")
        var loggedIn: Boolean = false,
        @SerializedName("numberOfHorses")
        var numberOfHorses: Int? = null,
        /** Number of horses as the leaderboard sorts it. */
        @SerializedName("numberOfHorses_2")
        var numberOfHorses_2: Int? = null,
        @SerializedName("percentage")
        var percentage: Double? = null,
        /** Owned percentage as the leaderboard sorts it. */
        @SerializedName("percentage_2")
        var percentage_2: Double? = null,
        @SerializedName("numberOfWins")
        var numberOfWins: Int? = null,
        /** Purse money in cents. */
        @SerializedName("money")
        var money: Double = 0.0,
        @SerializedName("efficiency")
        var efficiency: Double? = null,
        @SerializedName("racesInTheMoney")
        var racesInTheMoney: Int? = null,
        val isHeaderItem: Boolean = false,
        var headerTitle: String? = null,
        var positionInLeaderboard: Int = 0
) : Parcelable {

    /** The leaderboard adapter's name for isHeaderItem. */
    val isDummyUserForHeader: Boolean
        get() = isHeaderItem

    // Rebuilds a User by reading each value in writeToParcel's order. Kotlin evaluates the named
    // arguments in the order they are written here, so this list, not the parameter list, sets the
    // read order. Each readValue cast expects the written value to be a boxed Integer or Double,
    // or null.
    constructor(parcel: Parcel) : this(
            id = parcel.readString(),
            firstName = parcel.readString(),
            lastName = parcel.readString(),
            email = parcel.readString(),
            avatar = parcel.readString(),
            cover = parcel.readString(),
            address1 = parcel.readString(),
            address2 = parcel.readString(),
            city = parcel.readString(),
            state = parcel.readString(),
            province = parcel.readString(),
            country = parcel.readString(),
            postalIndex = parcel.readString(),
            twitter = parcel.readString(),
            slackEmail = parcel.readString(),
            birthday = parcel.readString(),
            credit = parcel.readValue(Double::class.java.classLoader) as Double?,
            swagBadges = parcel.readValue(Int::class.java.classLoader) as Int?,
            loggedIn = parcel.readByte() != 0.toByte(),
            numberOfHorses = parcel.readValue(Int::class.java.classLoader) as Int?,
            numberOfHorses_2 = parcel.readValue(Int::class.java.classLoader) as Int?,
            percentage = parcel.readValue(Double::class.java.classLoader) as Double?,
            percentage_2 = parcel.readValue(Double::class.java.classLoader) as Double?,
            numberOfWins = parcel.readValue(Int::class.java.classLoader) as Int?,
            money = parcel.readDouble(),
            efficiency = parcel.readValue(Double::class.java.classLoader) as Double?,
            racesInTheMoney = parcel.readValue(Int::class.java.classLoader) as Int?,
            isHeaderItem = parcel.readByte() != 0.toByte(),
            headerTitle = parcel.readString(),
            positionInLeaderboard = parcel.readInt())

    // Writes all thirty fields in the order the Parcel constructor reads them; flags is not used
    // by any of these writes.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(avatar)
        parcel.writeString(cover)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(province)
        parcel.writeString(country)
        parcel.writeString(postalIndex)
        parcel.writeString(twitter)
        parcel.writeString(slackEmail)
        parcel.writeString(birthday)
        // writeValue stores a type tag with the value, so a null credit comes back as null rather
        // than 0.0; the reader must use readValue at the same position.
        parcel.writeValue(credit)
        parcel.writeValue(swagBadges)
        // Booleans go as one byte, 1 for true and 0 for false; the reader treats any non-zero byte
        // as true.
        parcel.writeByte(if (loggedIn) 1 else 0)
        parcel.writeValue(numberOfHorses)
        parcel.writeValue(numberOfHorses_2)
        parcel.writeValue(percentage)
        parcel.writeValue(percentage_2)
        parcel.writeValue(numberOfWins)
        // money is non-null, so it is written raw with no null tag, and the constructor must read
        // it with readDouble at this exact position.
        parcel.writeDouble(money)
        parcel.writeValue(efficiency)
        parcel.writeValue(racesInTheMoney)
        // The leaderboard-only fields are parcelled too, so a row keeps its header state, header
        // title and rank when passed to another screen.
        parcel.writeByte(if (isHeaderItem) 1 else 0)
        parcel.writeString(headerTitle)
        parcel.writeInt(positionInLeaderboard)
    }

    // Returns 0 because no field carries a file descriptor.
    override fun describeContents(): Int = 0

    // The companion is named CREATOR so Android finds the static CREATOR field it needs to
    // unparcel a User; newArray returns an array of the given size filled with nulls.
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User = User(parcel)

        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }
}
