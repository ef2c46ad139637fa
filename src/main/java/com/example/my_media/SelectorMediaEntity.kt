/*
 * Holds one picked media item: its type tag, a path and a local Uri string. IMAGE and VIDEO are
 * the only tags defined.
 */
package com.example.my_media

/**
 * 实体信息
 */
data class SelectorMediaEntity(
    val type: String,
    val path: String,
    val localUri: String,
) {
    companion object {
        const val IMAGE = "PickUpMedia_Image"
        const val VIDEO = "PickUpMedia_Video"
    }

    override fun toString(): String {
        return "PickUpMediaEntity(type='$type', path='$path', localUri='$localUri')"
    }
}
