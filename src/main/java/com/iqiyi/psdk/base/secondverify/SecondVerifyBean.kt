/*
 * Holds the uid, uidEnc and phone of a second verification and gives it value equality over all
 * three fields. Two beans built from the same values compare equal and hash alike.
 */
package com.iqiyi.psdk.base.secondverify

/**
 * Desc : 二次校验POJO
 */
class SecondVerifyBean(
    private val uid: String?,
    val uidEnc: String?,
    val phone: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is SecondVerifyBean) {
            return uid == other.uid &&
                    uidEnc == other.uidEnc &&
                    phone == other.phone
        }
        return false
    }

    override fun hashCode(): Int {
        // A null field hashes as 0 through Kotlin's nullable hashCode, so any of the three values
        // may be null.
        var result = uid.hashCode()
        result = 31 * result + uidEnc.hashCode()
        result = 31 * result + phone.hashCode()
        return result
    }

    override fun toString(): String {
        return "PsdkLoginSecondVerifyBean(uid=$uid, uidEnc=$uidEnc, phone=$phone)"
    }
}
