/*
 * Realm record for one firmware image, keyed by its version string, holding the image data and its
 * two length values as strings alongside an int checksum, with a plain getter and setter for each.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FirmwareVersion extends RealmObject {

    @PrimaryKey

    private String Version;
    private int Checksum;
    private String DataLength;
    private String DecodedDataLength;
    private String Data;

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        this.Version = version;
    }

    public String getDataLength() {
        return DataLength;
    }

    public void setDataLength(String dataLength) {
        this.DataLength = dataLength;
    }

    public String getDecodedDataLength() {
        return DecodedDataLength;
    }

    public void setDecodedDataLength(String decodedDataLength) {
        this.DecodedDataLength = decodedDataLength;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        this.Data = data;
    }

    public int getChecksum() {
        return Checksum;
    }

    public void setChecksum(int checksum) {
        this.Checksum = checksum;
    }
}
