package se.dravavia.tesapp.tesrest.model.generaldata;

public class AlarmLogDto {

}
