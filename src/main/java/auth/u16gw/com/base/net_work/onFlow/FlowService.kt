/*
 * Declares the Retrofit endpoints used by the flow client. Each method receives its address
 * through @Url, so one interface serves any path. Callers choose a method by how the data is
 * encoded: form fields, query string, raw RequestBody or multipart parts.
 */
package auth.u16gw.com.base.net_work.onFlow

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FlowService {
    @GET
    suspend fun get(
        @Url url: String?,
        @QueryMap params: HashMap<String, Any>?
    ): String

    @FormUrlEncoded
    @POST
    suspend fun post(
        @Url url: String?,
        @FieldMap params: HashMap<String, Any>?
    ): String
    /**
     * Unlike its neighbours this is not suspend and returns a Call, so the caller decides whether
     * to execute or enqueue it.
     */
    @FormUrlEncoded
    @POST
    fun postCall(
        @Url url: String?,
        @FieldMap params: HashMap<String?, Any?>?
    ): Call<String>

    /**
     * Sends the params in the query string of a POST rather than in a form body.
     */
    @POST
    suspend fun postQuery(
        @Url url: String?,
        @QueryMap params: HashMap<String, Any>?
    ): String

    @POST
    suspend fun postRaw(
        @Url url: String?,
        @Body body: RequestBody?
    ): String

    @FormUrlEncoded
    @PUT
    suspend fun put(
        @Url url: String?,
        @FieldMap params: HashMap<String, Any>?
    ): String

    @PUT
    suspend fun putRaw(
        @Url url: String?,
        @Body body: RequestBody?
    ): String

    @DELETE
    suspend fun delete(
        @Url url: String?,
        @QueryMap params: HashMap<String, Any>?
    ): String

    @GET
    @Streaming
    suspend fun download(
        @Url url: String?,
        @QueryMap params: HashMap<String, Any>?
    ): ResponseBody?

    @POST
    @Multipart
    suspend fun upload(
        @Url url: String?,
        @PartMap map: HashMap<String, String>?,
        @Part file: MultipartBody.Part?
    ): String

    /**
     * Takes prepared parts as a list, so several files and fields go in one request; uploadFile
     * below has the same signature.
     */
    @POST
    @Multipart
    suspend fun uploadMulti(
         @Url url: String?,
        @Part partLis: List<MultipartBody.Part>
    ):  String

    @POST
    @Multipart
    suspend fun uploadFile(
         @Url url: String?,
        @Part partLis: List<MultipartBody.Part>
    ): String

}
