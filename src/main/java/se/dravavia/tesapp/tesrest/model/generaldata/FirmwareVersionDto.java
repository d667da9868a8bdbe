package se.dravavia.tesapp.tesrest.model.generaldata;

public class FirmwareVersionDto {
    public String checksum;
    public String data;
    public String dataLength;
    public String decodedDataLength;
    public String version;
}
