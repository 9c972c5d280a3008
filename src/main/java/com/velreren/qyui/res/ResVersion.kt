/*
 * Wraps a version string. Ordering goes through VersionUtils.compare, while equality and hashing
 * use the exact string, so the two are decided separately.
 */
package com.velreren.qyui.res

import com.velreren.qyui.util.VersionUtils

/**
 * 资源版本
 */
class ResVersion(private val version: String) : Comparable<ResVersion> {
    override fun compareTo(other: ResVersion): Int {
        return VersionUtils.compare(version, other.version);
    }


    override fun toString(): String {
        return "ResVersion{" +
                "mVersion='" + version + '\'' +
                '}'
    }

    /**
     * Two versions are equal only when their raw strings match character for character, whatever
     * compareTo returns.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ResVersion) {
            return version == other.version
        }
        return false
    }

    override fun hashCode(): Int {
        return version.hashCode()
    }

    companion
    object {
        private val ZERO = ResVersion("0");
    }
}
