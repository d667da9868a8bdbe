package se.dravavia.tesapp.tesrest.model.generaldata;

public class ItemDto {
    public String id;
    public String name;
}
