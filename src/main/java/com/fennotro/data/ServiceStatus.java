/*
 * Named on/off entry for a service, with optional id, image, tag and type, plus two static lookups
 * that search a list by exact name. Both lookups stop at the first match, so later entries with
 * the same name are never seen.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ServiceStatus implements Serializable {
    String service_name, service_id, type, tag, image;
    Boolean status;

    /**
     * The shorter constructors leave image null and tag and type empty; this one also leaves
     * service_id null.
     */
    public ServiceStatus(String service_name, Boolean status) {
        this.service_name = service_name;
        this.status = status;
        this.image = null;
        this.tag = "";
        this.type = "";
    }

    public ServiceStatus(String service_name, Boolean status, String service_id) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
        this.image = null;
        this.tag = "";
        this.type = "";
    }

    public ServiceStatus(String service_name, Boolean status, String service_id, String image, String tag, String type) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
        this.image = image;
        this.tag = tag;
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public String getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static Boolean getServiceStatus(String service, ArrayList<ServiceStatus> ServiceStatusList) {
        // Defaults to false when no entry matches; a matching entry's status is returned as is,
        // null included.
        Boolean serviceStatus = false;
        for (ServiceStatus serviceStatus1 : ServiceStatusList) {
            // Each entry needs a non-null name because equals is called on it, and a null list
            // throws. Example: entries (A, true) then (A, false) give true.
            if (serviceStatus1.getService_name().equals(service)) {
                serviceStatus = serviceStatus1.getStatus();
                break;
            }
        }
        return serviceStatus;
    }

    public static ServiceStatus getService(String service_name, ArrayList<ServiceStatus> ServiceStatusList) {
        Iterator<ServiceStatus> iterator = ServiceStatusList.iterator();
        while (iterator.hasNext()) {
            ServiceStatus serviceStatus = iterator.next();
            // Matches the same way but returns the entry itself, or null when none matches, so
            // callers must check for null.
            if (serviceStatus.getService_name().equals(service_name))
                return serviceStatus;
        }
        return null;
    }

}
