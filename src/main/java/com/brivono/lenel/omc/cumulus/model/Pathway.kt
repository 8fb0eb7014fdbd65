/*
 * Converts pathway records between a JSON array, the Pathway model and RequestEntry objects.
 * fromJsonArray builds one Pathway per parseable JSON element, and the toAndroid and fromAndroid
 * functions map fields one to one in each direction. Latitude, longitude and locationTitle travel
 * inside a ReaderInfo, and regionIdentifier travels as requestId. A round trip through
 * RequestEntry drops createdDate to an empty string and pathwaySerialNumber to 0.
 */
package com.brivono.lenel.omc.cumulus.model

import app.database.RequestEntry
import app.notification.FavouriteReader
import app.notification.FavouriteReaderManager
import app.reader.ReaderInfo
import logging2.OmcLog
import org.json.JSONArray
import org.json.JSONObject

data class Pathway (val pathwayName: String) {

    var pathwaySerialNumber : Long = 0
    var configuredTimeInterval : Long  = 0
    var createdDate : String = ""
    var id : String = ""
    var latitude : String = ""
    var longitude : String = ""
    var locationTitle : String = ""
    var regionIdentifier : String = ""

    var pathwayReader : ArrayList<FavouriteReader> = ArrayList<FavouriteReader>()

    companion object {

        private fun getStringOrNull(key: String, jsonObject: JSONObject) : String? {
            return getJsonObjectIfKeyPresent(key,jsonObject)?.getString(key)
        }

        private fun getLongOrNull(key: String, jsonObject: JSONObject) : Long? {
            return getJsonObjectIfKeyPresent(key,jsonObject)?.getLong(key)
        }

        // Returns the object itself only when the key exists, so the chained get call is skipped
        // and null comes back for an absent key; a present key whose value has the wrong type
        // still throws.
        private fun getJsonObjectIfKeyPresent(key:String,jsonObject: JSONObject): JSONObject? {
            return if (jsonObject.has(key)) {
                jsonObject
            } else {
                null
            }
        }

        // An element that throws is logged and dropped, so the result can be shorter than the
        // input: with three elements where the second lacks pathwayName, two Pathways are
        // returned.
        fun fromJsonArray(iOSPathwaysJSONArray: JSONArray): ArrayList<Pathway> {

            val pathways: ArrayList<Pathway> = ArrayList()

            for (i in 0 until iOSPathwaysJSONArray.length()) {

                try {

                    val androidPathwayJSONObj = iOSPathwaysJSONArray.getJSONObject(i)
                    val androidPathway = Pathway(androidPathwayJSONObj.getString("pathwayName"))

                    // An absent interval or serial number becomes 1 here, not the field default of
                    // 0.
                    androidPathway.configuredTimeInterval = getLongOrNull("configuredTimeInterval",
                        androidPathwayJSONObj) ?: 1
                    androidPathway.pathwaySerialNumber = getLongOrNull("pathwaySerialNumber",
                        androidPathwayJSONObj) ?: 1
                    androidPathway.createdDate = getStringOrNull("createdDate",
                        androidPathwayJSONObj) ?: ""
                    androidPathway.id = getStringOrNull("id",
                        androidPathwayJSONObj) ?: ""
                    androidPathway.latitude = getStringOrNull("latitude",
                        androidPathwayJSONObj) ?: ""
                    androidPathway.longitude = getStringOrNull("longitude",
                        androidPathwayJSONObj) ?: ""
                    androidPathway.locationTitle = getStringOrNull("locationTitle",
                        androidPathwayJSONObj) ?: ""
                    androidPathway.regionIdentifier = getStringOrNull("regionIdentifier",
                        androidPathwayJSONObj) ?: ""

                    if (androidPathwayJSONObj.has("pathwayReader")) {
                        var pathwayReaders = androidPathwayJSONObj.getJSONArray("pathwayReader")
                        // If parseFromJson returns anything other than an ArrayList, the cast
                        // throws and the catch below drops this pathway.
                        androidPathway.pathwayReader = FavouriteReaderManager.getInstance().parseFromJson(pathwayReaders) as ArrayList<FavouriteReader>
                    }

                    pathways.add(androidPathway)
                } catch (e : Exception) {
                    OmcLog.debug("Exception occurred when parsing pathways : " + e)
                }

            }

            return pathways
        }

        fun toAndroidPathways(iOSPathways: ArrayList<Pathway>) : ArrayList<RequestEntry> {
            val androidPathways: ArrayList<RequestEntry> = ArrayList<RequestEntry>()

            for (iOSPathway: Pathway in iOSPathways) {
                androidPathways.add(toAndroidPathway(iOSPathway))
            }
            return androidPathways
        }

        fun fromAndroidPathways(androidPathways: ArrayList<RequestEntry>) : ArrayList<Pathway> {
            val iOSPathways: ArrayList<Pathway> = ArrayList<Pathway>()

            for (androidPathway: RequestEntry in  androidPathways) {
                iOSPathways.add(fromAndroidPathway(androidPathway))
            }
            return iOSPathways
        }

        // fromAndroidPathway reads these values back through name, entries, timestamp, callback,
        // sessionToken and requestId.
        fun toAndroidPathway(iOSPathway: Pathway): RequestEntry {

            var packageReaderInfo: ReaderInfo? = null

            // The ReaderInfo is built only when latitude and locationTitle are both non-empty;
            // longitude is copied even if it is empty. With latitude "" the callback stays null,
            // so reading it back yields empty latitude, longitude and title.
            if (iOSPathway.latitude.isNotEmpty() && iOSPathway.locationTitle.isNotEmpty()) {
                packageReaderInfo = ReaderInfo()
                packageReaderInfo.subtitle = iOSPathway.latitude
                packageReaderInfo.detail = iOSPathway.longitude
                packageReaderInfo.title = iOSPathway.locationTitle
            }

                val packageConfig : RequestEntry = RequestEntry(
                    iOSPathway.pathwayName,
                    iOSPathway.pathwayReader,
                    iOSPathway.configuredTimeInterval,
                    packageReaderInfo,
                    "",
                    iOSPathway.id)

                // regionIdentifier is carried in requestId, which fromAndroidPathway maps back,
                // using "" when requestId is null.
                packageConfig.requestId = iOSPathway.regionIdentifier

                return packageConfig

        }

        // RequestEntry holds no created date or serial number, so these come back as "" and 0
        // whatever the source Pathway held.
        fun fromAndroidPathway(androidPathway: RequestEntry): Pathway {

            val pathway: Pathway = Pathway(androidPathway.name)
            pathway.configuredTimeInterval = androidPathway.timestamp
            pathway.createdDate = ""
            pathway.id = androidPathway.sessionToken
            pathway.latitude = androidPathway.callback?.subtitle ?: ""
            pathway.longitude = androidPathway.callback?.detail ?: ""
            pathway.locationTitle = androidPathway.callback?.title ?: ""
            // Shares the entries list instead of copying it, and throws if entries is not an
            // ArrayList.
            pathway.pathwayReader = androidPathway.entries as ArrayList<FavouriteReader>
            pathway.pathwaySerialNumber = 0
            pathway.regionIdentifier = androidPathway.requestId ?: ""

            return pathway
        }

    }
}
