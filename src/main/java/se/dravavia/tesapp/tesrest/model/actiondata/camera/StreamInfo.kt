/*
 * Holds a stream url with timeout, visit guid, status code and message.
 */
package se.dravavia.tesapp.tesrest.model.actiondata.camera

data class StreamInfo(
    val url:String,
    val timeout:Int,
    val visitGuid:String,
    val statusCode:Int,
    val message:String
)
