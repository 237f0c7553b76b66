package ir.talrolor.gotracker.DataModel

/**
 * A row of the tracer list on the main map: isActive shows or hides the tracer's marker.
 */
data class HomeTracerListModel(
    val id: Int?,
    val name: String,
    var isActive: Boolean
)
