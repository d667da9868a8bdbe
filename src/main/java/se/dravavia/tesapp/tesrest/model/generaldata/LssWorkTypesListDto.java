package se.dravavia.tesapp.tesrest.model.generaldata;

import java.util.List;

public class LssWorkTypesListDto {
    public List<LssWorkTypeDto> lssWorkTypes;
}
