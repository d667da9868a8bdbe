/*
 * Named group that collects services in the order they are added. Its public list can also be
 * changed directly.
 */
package se.dravavia.tesapp.views.personinfo;

import java.util.LinkedList;
import java.util.List;

import se.dravavia.tesapp.data.models.Service;

public final class ServiceGroup {

    public final String name;

    public final List<Service> services;

    public ServiceGroup(String s) {
        name = s;
        services = new LinkedList<>();
    }

    public final void addService(Service s) {
        services.add(s);
    }
}
