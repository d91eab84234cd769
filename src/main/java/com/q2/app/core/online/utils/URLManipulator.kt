/*
 * Appends mobile client parameters to a URL's query while keeping its "#/" route.
 * addMobileParameters splits the URL into base, query and route, adds fw, target, cversion and
 * native for each name the query lacks, and rebuilds it as base?query#/route. Values come from the
 * settings JSON given at construction.
 */
package com.q2.app.core.online.utils

import org.json.JSONObject

class URLManipulator(private val settings: JSONObject) {

    private fun addParameter(params: String, newParam: String): String =
        if (params.isEmpty()) newParam else "$params&$newParam"

    /**
     * Compares the text before the first "=" of each "&" pair; an empty query gives one empty
     * pair, so no name matches.
     */
    private fun hasParameter(params: String, name: String): Boolean =
        params.split("&").any { it.substringBefore("=") == name }

    /**
     * Empty parts drop out with their separator: base "b", params "a=1", route "x" give
     * "b?a=1#/x"; with both empty only "b" remains.
     */
    private fun constructUrl(baseUrl: String, params: String, route: String): String {
        var newUrlString = baseUrl
        if (params.isNotEmpty()) {
            newUrlString += "?$params"
        }

        if (route.isNotEmpty()) {
            newUrlString += "#/$route"
        }

        return newUrlString
    }

    /**
     * Unset flags are skipped: only nativeLogin and push give "login,push", and no flags give
     * "native=" with an empty value.
     */
    private fun createNativeFeaturesParameter() : String {
        val nativeFeatures = mutableListOf<String>()
        if (settings.optBoolean("nativeLogin")) {
            nativeFeatures.add("login")
        }
        if (settings.optBoolean("nativeMenu")) {
            nativeFeatures.add("menu")
        }
        if (settings.optBoolean("nativeMrdc")) {
            nativeFeatures.add("mrdc")
        }
        if (settings.optBoolean("push")) {
            nativeFeatures.add("push")
        }
        if (settings.optBoolean("appRatings")) {
            nativeFeatures.add("rate")
        }

        return nativeFeatures.joinToString(",")
    }

    private fun destructureURL(url: String): Map<String, String> {
        // The route is cut off first, so a "?" after "#/" stays in the route instead of being read
        // as query.
        val sections = splitUrlAndRoute(url)
        val qmarkQuery = splitUrlAndParameters(sections[0])

        return mapOf<String, String>(
            "baseUrl" to qmarkQuery[0],
            "params" to qmarkQuery[1],
            "route" to sections[1]
        )
    }

    private fun splitUrlAndParameters(url: String): List<String> =
        if (!url.contains("?")) listOf(url, "")
        else url.split("?")

    private fun splitUrlAndRoute(url: String): List<String> =
        if (!url.contains("#/")) listOf(url, "")
        else url.split("#/")

    fun addMobileParameters(url: String): String {
        val urlParts = destructureURL(url)
        var newParams = urlParts["params"]!!

        if (!hasParameter(newParams, "fw")) {
            // Indexing the settings throws JSONException when the key is absent.
            newParams = addParameter(newParams, "fw=${settings["frameworkVersion"]}")
        }

        if (!hasParameter(newParams, "target")) {
            newParams = addParameter(newParams, "target=android")
        }

        if (!hasParameter(newParams, "cversion")) {
            newParams = addParameter(newParams, "cversion=${settings["versionName"]}")
        }

        if (!hasParameter(newParams, "native")) {
            newParams = addParameter(newParams, "native=${createNativeFeaturesParameter()}")
        }
        return constructUrl(urlParts["baseUrl"]!!, newParams, urlParts["route"]!!)
    }

}
