package se.dravavia.tesapp.tesrest.model.generaldata;

public class TBDNDto {
    public String tbdnk;
    public String address;
    public int validFromSeconds;
    public int validUntilSeconds;
}
