package com.fennotro.data;

/**
 * An offer banner: its image, texts, the service it leads to and its kind (1 opens add money, 2 the
 * service). Several screens read the same values under different field names.
 */
public class OfferItem {

    public final String image;
    public final String thumbnail;
    public final String thumbnailImage;
    public final String message;
    public final String description;
    public final String serviceId;
    public final String service_id;
    public final String serviceName;
    public final String service_name;
    public final String type;
    public final String is_balance_add;

    public OfferItem(String image, String message, String description, String serviceId, String serviceName, String type) {
        this.image = image;
        this.thumbnail = image;
        this.thumbnailImage = image;
        this.message = message;
        this.description = description;
        this.serviceId = serviceId;
        this.service_id = serviceId;
        this.serviceName = serviceName;
        this.service_name = serviceName;
        this.type = type;
        this.is_balance_add = type;
    }
}
