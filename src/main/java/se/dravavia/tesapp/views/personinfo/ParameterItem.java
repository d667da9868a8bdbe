/*
 * List row model that copies a Parameter's id and text and adds a selected flag, starting false.
 */
package se.dravavia.tesapp.views.personinfo;

import se.dravavia.tesapp.data.models.Parameter;

public final class ParameterItem {

    public final String id;
    public final String text;
    public boolean selected = false;

    public ParameterItem(Parameter p) {
        id = p.getId();
        text = p.getText();
    }

}
