/*
 * Holds one camera's name, mac, connection flags and next time window; Serializable.
 */
package se.dravavia.tesapp.tesrest.model.actiondata.camera

import java.io.Serializable
import java.util.Date

data class CameraInfo(
    val name: String,
    val mac: String,
    val connected: Boolean,
    val active: Boolean,
    val nextFrom: Date,
    val nextTo: Date
):Serializable{
    /**
     * Returns the name alone, so string conversion shows only that.
     */
    override fun toString(): String {
        return this.name
    }
}
