/*
 * Row model holding a relative's name, description and phone numbers.
 */
package se.dravavia.tesapp.views.personinfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.dravavia.tesapp.data.models.Relative;

public final class RelativeItem {

    public final String name;
    public final String description;
    public final List<String> phones;

    public RelativeItem(Relative r) {
        name = r.getName();
        description = r.getDesc();
        phones = new ArrayList<>();
        phones.add(r.getPhone());
        phones.add(r.getMobile());
        // Drops null and empty numbers, leaving zero to two entries, phone before mobile.
        phones.removeAll(Arrays.asList(null, ""));
    }

}
