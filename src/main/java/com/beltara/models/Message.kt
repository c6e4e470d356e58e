/*
 * Holds one immutable record of entity details, such as contact, address, location and audit
 * fields, and gets value-based equals, hashCode, toString and copy from being a data class.
 */
package com.beltara.models

/**
 * Every field is a non-null val, so each must be given at construction, and changed values need
 * copy.
 */
data class Message(
    val _id: String,
    val address: String,
    val companyId: String,
    val country: String,
    val createdBy: String,
    val createdOn: String,
    val district: String,
    val email: String,
    val entityName: String,
    val entityType: String,
    val gstNo: String,
    val isDeleted: Boolean,
    val location: Location,
    val mobileCountryCode: String,
    val mobileNo: String,
    val modifiedBy: String,
    val modifiedOn: String,
    val name: String,
    val photo: String,
    val pinCode: String,
    val placeId: String,
    val state: String,
    val version: Int
)
