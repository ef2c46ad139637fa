package auth.u16gw.im.pick_up_media

data class PickUpMediaEntity(
    val type: String,
    val path: String,
    val localUri: String,
    val duration: Long = 0,
    val formatDuration: String = ""
) {
    /**
     * Only type, path and localUri are printed; duration and formatDuration are left out.
     */
    override fun toString(): String {
        return "PickUpMediaEntity(type='$type', path='$path', localUri='$localUri')"
    }

    companion object {
        const val IMAGE = "PickUpMedia_Image"
        const val VIDEO = "PickUpMedia_Video"
    }
}
