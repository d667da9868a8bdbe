/*
 * Builds the service groups shown for a caller. The services granted to the caller come first, in
 * one group titled with the injected title. The requested services follow, grouped by type and
 * sorted by group name, unless the caller shows only granted services.
 */
package se.dravavia.tesapp.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

public final class ServiceListBuilder {
    private DataManager dataManager;
    private ApplicationSettings applicationSettings;
    private String grantedGroupTitle;


    public ServiceListBuilder(
            DataManager dataManager,
            ApplicationSettings applicationSettings,
            String grantedGroupTitle) {
        this.dataManager = dataManager;
        this.applicationSettings = applicationSettings;
        this.grantedGroupTitle = grantedGroupTitle;
    }

    public final List<ServiceGroup> buildServiceGroups(
            Person caller,
            List<String> serviceIds)
    {
        // Granted services are looked up with the list as passed in, before a null list is
        // replaced below.
        List<Service> grantedServices = dataManager.getGrantedServices(caller, serviceIds);

        List<ServiceGroup> serviceGroups = new ArrayList<>();
        if (serviceIds == null) {
            serviceIds = new ArrayList<>();
        }

        if (grantedServices != null && grantedServices.size() > 0) {
            ServiceGroup grantedServiceGroup = new ServiceGroup(grantedGroupTitle);

            for (Service grantedService : grantedServices) {
                grantedServiceGroup.addService(grantedService);
                // Granted ids are appended to serviceIds, which is the caller's own list when one
                // was given. The type groups below therefore also contain the granted services.
                serviceIds.add(grantedService.getId());
            }

            serviceGroups.add(0, grantedServiceGroup);
        }

        // A null caller counts as unrestricted, so the type groups are added.
        if (caller == null || !caller.isShowOnlyGrantedServices()) {
            serviceGroups.addAll(groupServices(serviceIds));
        }

        return serviceGroups;
    }

    private List<ServiceGroup> groupServices(List<String> serviceIds) {
        List<Service> servicesFound = dataManager.getServices(serviceIds);

        List<ServiceGroup> serviceGroups = new ArrayList<>();

        // Services with a null type go into no group. With sort by subcategory on, a service of
        // type Care and subtype Day is grouped under "Care / Day".
        for (Service serviceFound : servicesFound) {
            String serviceGroupName = serviceFound.getType();
            ServiceGroup serviceGroup = null;

            if (serviceGroupName != null) {

                if (applicationSettings.getSortBySubCategory()) {
                    serviceGroupName = serviceGroupName + " / " + serviceFound.getSubType();
                }

                for (ServiceGroup serviceGroupCandidate : serviceGroups) {
                    if (serviceGroupCandidate.name.equals(serviceGroupName)) {
                        serviceGroup = serviceGroupCandidate;
                    }
                }

                if (serviceGroup == null) {
                    serviceGroup = new ServiceGroup(serviceGroupName);
                    serviceGroups.add(serviceGroup);
                }

                serviceGroup.addService(serviceFound);
            }
        }

        // Only the type groups are sorted, with case-sensitive String.compareTo. The granted group
        // stays first because it is added separately, ahead of them.
        Collections.sort(serviceGroups, (s1, s2) -> {
            return compareGroups(s1, s2);
        });

        return serviceGroups;
    }

    private static int compareGroups(ServiceGroup s1, ServiceGroup s2) {
        return s1.name.compareTo(s2.name);
    }
}
