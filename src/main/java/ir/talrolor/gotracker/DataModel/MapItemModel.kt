package ir.talrolor.gotracker.DataModel

/**
 * A row of the map chooser on the main map: status marks the map in use.
 */
data class MapItemModel(
    val title: String,
    var status: Boolean
)
