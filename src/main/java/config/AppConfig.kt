/*
 * Global settings. Api reads baseUrl on every call, so a change applies from the next request on.
 */
package config

object AppConfig {
    var mode = 1

    /** The one backend base-URL setting (ends with "/"); the start and tests point it at the local server. */
    @JvmStatic
    var baseUrl: String = System.getProperty("loveplaylet.baseUrl", "http://127.0.0.1:8765/")
}
