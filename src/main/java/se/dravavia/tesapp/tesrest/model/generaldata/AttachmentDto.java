package se.dravavia.tesapp.tesrest.model.generaldata;

public class AttachmentDto {
    public String contentType;
    public String data;
    public String md5;
    public int length;
}
