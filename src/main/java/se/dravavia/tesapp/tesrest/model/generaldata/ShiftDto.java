package se.dravavia.tesapp.tesrest.model.generaldata;

/**
 * Times as text in the form yyyy-MM-dd'T'HH:mm:ssZ.
 */
public class ShiftDto {
    public String from;
    public String to;
}
