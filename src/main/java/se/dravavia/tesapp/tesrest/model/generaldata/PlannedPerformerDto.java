package se.dravavia.tesapp.tesrest.model.generaldata;

public class PlannedPerformerDto {
    private String name;

    public String getName() {
        return name;
    }
}
