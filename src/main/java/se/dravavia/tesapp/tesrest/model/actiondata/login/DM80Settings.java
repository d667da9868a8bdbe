package se.dravavia.tesapp.tesrest.model.actiondata.login;

import java.io.Serializable;
import java.util.List;

public class DM80Settings implements Serializable {
    public String version;
    public List<String> features;
}
