/*
 * Builds server JSON for tests. One user is embedded both in the login answer, where the token
 * sits beside data, and in the profile answer, wrapped with status and message. There is one
 * tracer per id, and a list envelope for several.
 */
package ir.talrolor.gotracker

import com.google.gson.Gson
import ir.talrolor.gotracker.DataModel.TracerModel

/** Server answers shaped as the DataModel classes read them. */
object Fixtures {
    const val user = """{"id":1,"name":"Ali Test","mobile":"09120000000","mcode":"0012345678","photo":null,"status":1,
        "roles":[{"id":1,"name":"client","slug":"client"}]}"""
    const val login = """{"token":"tok-1","data":$user}"""
    const val profile = """{"status":1,"message":"","data":$user}"""

    /**
     * The id is appended to each identifier and coordinate, so id 3 gives lat "35.73" and lng
     * "51.43". A null coordinate is written as a bare JSON null, and expired switches both
     * is_expired and expires_at.
     */
    fun tracerJson(id: Int, type: String = "m700", usage: String = "car", expired: Int = 0, color: String = "green",
                   lat: String? = "35.7$id", lng: String? = "51.4$id") = """{"id":$id,"imei":"86000000000000$id",
        "starter":"s$id","serial":"10000$id","manufacturer":"Maker","user_id":1,"type_id":1,"admin_id":1,"usage_id":4,
        "title":"Tracer $id","driver_name":"Driver $id","sim_number":"0912000000$id","fuel_usage":"8",
        "last_lng":${lng?.let { "\"$it\"" }},"last_lat":${lat?.let { "\"$it\"" }},"last_speed":40,"last_course":90,
        "last_acc":1,"last_sat_count":9,"is_used":1,"status":1,"created_at":"2024-01-01T10:00:00",
        "updated_at":"2024-01-01T10:00:00","last_sent":"2024-05-01T10:00:00","installed_at":"2024-01-01T10:00:00",
        "manufactured_at":"2023-01-01T10:00:00","expires_at":"${if (expired == 1) "2024-01-01" else "2030-01-01"}T10:00:00",
        "data_color":"$color","is_expired":$expired,"usage":{"id":4,"name":"$usage","code":"$usage","created_at":"",
        "updated_at":""},"type":{"id":1,"name":"$type","code":"$type","created_at":"","updated_at":""}}"""

    /**
     * Parses through Gson, so it keeps the default color and coordinates.
     */
    fun tracer(id: Int, type: String = "m700", usage: String = "car", expired: Int = 0): TracerModel =
        Gson().fromJson(tracerJson(id, type, usage, expired), TracerModel::class.java)

    /**
     * With no arguments, data is an empty array.
     */
    fun tracers(vararg json: String) = """{"status":1,"message":"","data":[${json.joinToString(",")}]}"""
}
