/*
 * Wraps a list of cameras under the field personCameras.
 */
package se.dravavia.tesapp.tesrest.model.actiondata.camera

data class CameraInfoList(
    val personCameras:List<CameraInfo>
)
