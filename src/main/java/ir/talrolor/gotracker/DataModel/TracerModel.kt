/*
 * Describes one tracked device as Gson builds it from JSON. Each property's @SerializedName gives
 * the snake_case key it is read from, and the nested Usage and Type objects come from the "usage"
 * and "type" keys. All three classes are Serializable, so the whole tree can pass through Java
 * serialization together.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The var properties (last position, speed, course, acc, satellite count, last_sent, data_color,
 * is_expired) can be overwritten after parsing, while the rest stay fixed. As a data class, equals
 * and hashCode include those vars, so an instance changed in place no longer equals or hashes like
 * an earlier copy. Gson fills fields by reflection, so a key missing from the JSON leaves even a
 * non-null property null. Only lastLng and lastLat declare that they may be null.
 */
data class TracerModel(
	@SerializedName("id"              ) val id              : Int,
	@SerializedName("imei"            ) val imei            : String,
	@SerializedName("starter"         ) val starter         : String,
	@SerializedName("serial"          ) val serial          : String,
	@SerializedName("manufacturer"    ) val manufacturer    : String,
	@SerializedName("user_id"         ) val userId          : Int,
	@SerializedName("type_id"         ) val typeId          : Int,
	@SerializedName("admin_id"        ) val adminId         : Int,
	@SerializedName("usage_id"        ) val usageId         : Int,
	@SerializedName("title"           ) val title           : String,
	@SerializedName("driver_name"     ) val driverName      : String,
	@SerializedName("sim_number"      ) val simNumber       : String,
	@SerializedName("fuel_usage"      ) val fuelUsage       : String,
	@SerializedName("last_lng"        ) var lastLng         : String?,
	@SerializedName("last_lat"        ) var lastLat         : String?,
	@SerializedName("last_speed"      ) var lastSpeed       : Int,
	@SerializedName("last_course"     ) var lastCourse      : Int,
	@SerializedName("last_acc"        ) var lastAcc         : Int,
	@SerializedName("last_sat_count"  ) var lastSatCount    : Int,
	@SerializedName("is_used"         ) val isUsed          : Int,
	@SerializedName("status"          ) val status          : Int,
	@SerializedName("created_at"      ) val createdAt       : String,
	@SerializedName("updated_at"      ) val updatedAt       : String,
	@SerializedName("last_sent"       ) var lastSent        : String,
	@SerializedName("installed_at"    ) val installedAt     : String,
	@SerializedName("manufactured_at" ) val manufacturedAt  : String,
	@SerializedName("expires_at"      ) val expiresAt       : String,
	@SerializedName("data_color"      ) var dataColor       : String,
	@SerializedName("is_expired"      ) var isExpired       : Int,
	@SerializedName("usage"           ) val usage           : Usage,
	@SerializedName("type"            ) val type            : Type

) : Serializable {

	// Must stay Serializable, because serializing the outer model also writes this field. A nested
	// class that is not Serializable would make that throw NotSerializableException.
	data class Usage (

		@SerializedName("id"         ) val id        : Int,
		@SerializedName("name"       ) val name      : String,
		@SerializedName("code"       ) val code      : String,
		@SerializedName("created_at" ) val createdAt : String,
		@SerializedName("updated_at" ) val updatedAt : String

	) : Serializable

	// Has the same shape as Usage but is a separate class, so a Type never equals a Usage, even
	// when every value matches.
	data class Type (

		@SerializedName("id"         ) val id        : Int,
		@SerializedName("name"       ) val name      : String,
		@SerializedName("code"       ) val code      : String,
		@SerializedName("created_at" ) val createdAt : String,
		@SerializedName("updated_at" ) val updatedAt : String

	) : Serializable
}
