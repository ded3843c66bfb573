/* Stand-in for the IronSource SDK's Placement: the placement that an ad ran at. */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }
}
