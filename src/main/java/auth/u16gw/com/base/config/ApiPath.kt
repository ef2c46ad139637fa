package auth.u16gw.com.base.config

/**
 * Pages on the game's server, under the root /api gives.
 */
object ApiPath {

    @JvmStatic
    fun policyUrl(): String = Configurator.getInstance().urlWrapper("/policy.html")

    @JvmStatic
    fun serviceUrl(): String = Configurator.getInstance().urlWrapper("/service.html")
}
