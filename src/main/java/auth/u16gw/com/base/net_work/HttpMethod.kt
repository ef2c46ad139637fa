/*
 * Enumerates the HTTP request kinds, including raw-body, query-style and single- or multi-file
 * upload variants.
 */
package auth.u16gw.com.base.net_work

enum class HttpMethod {
    GET,
    POST,
    POST_RAW,
    POST_QUERY,
    PUT,
    PUT_RAW,
    DELETE,
    PATCH,
    UPLOAD,
    MULTI_UPLOAD
}
