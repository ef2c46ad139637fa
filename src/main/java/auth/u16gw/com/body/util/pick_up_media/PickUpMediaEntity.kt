package auth.u16gw.com.body.util.pick_up_media

data class PickUpMediaEntity(
    val type: String, val path: String,
    val localUri: String
) {

    override fun toString(): String {
        return "PickUpMediaEntity(type='$type', path='$path', localUri='$localUri')"
    }

    companion object {
        /**
         * Type tags for setType. Any other value is picked as an image.
         */
        const val IMAGE = "PickUpMedia_Image"
        const val VIDEO = "PickUpMedia_Video"
    }
}
