/*
 * Keys for each setting the Configurator stores in its map, including its ready flag.
 */
package auth.u16gw.com.base.config

//配置项
enum class ConfigKeys {
    CONFIG_READY,
    GameId,
    GameKey,
    GameBaseUrlCrypt,
    GameBaseUrl,
    GameApiUrl,
    GameBackground,
    GameMsgRead,
    ApiInterceptor,
    COOKIEJAR,
    InitReFreshToken,
    ReFreshTokenOver,
    GameLocal,

}
