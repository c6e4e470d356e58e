/*
 * Describes a customer record whose JSON keys Gson maps through the SerializedName annotations,
 * with every constructor field defaulted so an empty instance can be built. All fields are mutable
 * and the class is Serializable. Equality is by reference while the hash is built from field
 * contents, so the same reference always hashes alike.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale

/**
 * @Description Model class of Customer.
 */
data class Customer(
        @SerializedName("address")
        var address: String = "",
        @SerializedName("companyId")
        var companyId: String = "",
        @SerializedName("country")
        var country: String = "",
        @SerializedName("createdBy")
        var createdBy: String = "",
        @SerializedName("createdOn")
        var createdOn: String = "",
        @SerializedName("district")
        var district: String = "",
        @SerializedName("email")
        var email: String = "",
        @SerializedName("entityName")
        var entityName: String = "",
        @SerializedName("entityType")
        var entityType: String = "",
        @SerializedName("gstNo")
        var gstNo: String = "",
        @SerializedName("_id")
        var id: String = "",
        @SerializedName("isDeleted")
        var isDeleted: Boolean = false,
        @SerializedName("location")
        var location: Location? = null,
        @SerializedName("mobileNo")
        var mobileNo: String = "",
        @SerializedName("mobileCountryCode")
        var mobileCountryCode: String = "",
        @SerializedName("modifiedBy")
        var modifiedBy: String = "",
        @SerializedName("modifiedOn")
        var modifiedOn: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("photo")
        var photo: String = "",
        @SerializedName("pinCode")
        var pinCode: String = "",
        @SerializedName("state")
        var state: String = "",
        @SerializedName("version")
        var version: Int = 0,
        @SerializedName("title")
        var title: String = "",
        @SerializedName("firstChar")
        var firstChar: Int =0
) : Serializable {
    // Declared in the body, so it is left out of the generated copy, toString and componentN
    // functions and out of hashCode; Gson writes fields directly, so a value it decodes skips the
    // setter below.
    var alphaCode: String = ""
        set(value) {
            // Locale.ROOT keeps the result the same under any device locale; for example "ab1" is
            // stored as "AB1".
            field = value.uppercase(Locale.ROOT)
        }

    // Identity comparison, not field-by-field.
    override fun equals(other: Any?): Boolean {
        // Any.equals compares references, so a copy() result with identical fields is not equal to
        // this instance.
        return super.equals(other)
    }

    // mobileCountryCode is not part of the hash.
    override fun hashCode(): Int {
        // Multiplies the running value by 31 and adds each field's hash in turn, with a null
        // location adding 0; with address and companyId both empty the first two steps give 31 * 0
        // + 0 = 0.
        var result = address.hashCode()
        result = 31 * result + companyId.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + createdBy.hashCode()
        result = 31 * result + createdOn.hashCode()
        result = 31 * result + district.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + entityName.hashCode()
        result = 31 * result + entityType.hashCode()
        result = 31 * result + gstNo.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + isDeleted.hashCode()
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + mobileNo.hashCode()
        result = 31 * result + modifiedBy.hashCode()
        result = 31 * result + modifiedOn.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + photo.hashCode()
        result = 31 * result + pinCode.hashCode()
        result = 31 * result + state.hashCode()
        // Int fields are added as they are, and an overflowing sum wraps around without error.
        result = 31 * result + version
        result = 31 * result + title.hashCode()
        result = 31 * result + firstChar
        return result
    }
}
