package se.dravavia.tesapp.tesrest.model.generaldata;

public class SeenDto {
    public String colleague;
    public String userId;

    public SeenDto(String colleague, String userId) {
        this.colleague = colleague;
        this.userId = userId;
    }
}
