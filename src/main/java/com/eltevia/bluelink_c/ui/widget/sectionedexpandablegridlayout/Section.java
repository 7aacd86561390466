/*
 * Header model for one vehicle, holding its name, image URL and VIN. The item count is set only by
 * the four-argument constructor and stays 0 otherwise. The public isExpanded flag starts false and
 * is flipped by the layout helper when the header is tapped.
 */
package com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout;

public class Section {

    private final String name;
    private final String vehicleImageUrl;
    private final String vinNumber;
    private int itemCount;
    public boolean isExpanded;

    public Section(String name, String vehicleImageUrl, String vinNumber, int itemCount) {
        this(name, vehicleImageUrl, vinNumber);
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public String getName() {
        return this.name;
    }

    public String getVehicleImageUrl() {
        return this.vehicleImageUrl;
    }

    public String getVin() {
        return this.vinNumber;
    }

    public Section(String name, String vehicleImageUrl, String vinNumber) {
        this.name = name;
        this.vehicleImageUrl = vehicleImageUrl;
        this.vinNumber = vinNumber;
        isExpanded = false;
    }


}
