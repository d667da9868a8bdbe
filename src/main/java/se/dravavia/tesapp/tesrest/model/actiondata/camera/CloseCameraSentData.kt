/*
 * Carries a person id, a nullable visit guid and a camera mac.
 */
package se.dravavia.tesapp.tesrest.model.actiondata.camera

class CloseCameraSentData(
    val personId: String,
    val visitguid: String?,
    val mac: String
)
