/*
 * Realm-stored attachment keyed by AttachmentID, holding its content type, length, MD5 value, data
 * as text and the date it was downloaded.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Attachment extends RealmObject {

    /**
     * The annotation applies to AttachmentID, so each ID maps to one stored row.
     */
    @PrimaryKey

    private String AttachmentID;
    private String ContentType;
    /**
     * Length and MD5 are stored next to Data and are never derived from or checked against it
     * here.
     */
    private int Length;
    private String MD5;
    private String Data;
    /**
     * Stays null until some caller sets it.
     */
    private Date DownloadedDate;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public Attachment() {

    }

    public String getAttachmentID() {
        return AttachmentID;
    }

    public void setAttachmentID(String attachmentID) {
        AttachmentID = attachmentID;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public int getLength() {
        return Length;
    }

    public void setLength(int length) {
        Length = length;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public Date getDownloadedDate() {
        return DownloadedDate;
    }

    public void setDownloadedDate(Date downloadedDate) {
        DownloadedDate = downloadedDate;
    }
}
