/* Stand-in for Cling's DeviceDetails, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.meta;

/** A device's descriptive fields from its description document. */
public class DeviceDetails {
    private final String friendlyName;
    private final String manufacturer;
    private final String modelName;

    public DeviceDetails(String friendlyName, String manufacturer, String modelName) {
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
    }

    /** The friendly name. */
    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Cling holds these in ManufacturerDetails and ModelDetails; here they are plain strings.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    public String getModelName() {
        return modelName;
    }
}
