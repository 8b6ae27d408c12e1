/*
 * Lists six tablet variants, three per size. Each spec holds an id, a display name and a model
 * code, and findTabletSpec scans them in declaration order.
 */
package solvavel.prefs;

public enum TabletModel {
    /**
     * Each id packs the vendor id in its upper 16 bits and the product id in its lower 16,
     * matching how isUnsupportedUsb builds its lookup key.
     */
    SOLVAVEL_SMALL_PC(new TabletSpec(0x05310100, "Tablix One S", "CTC4110WL")),
    SOLVAVEL_SMALL_BLE(new TabletSpec(0x05310101, "Tablix One S", "CTC4110WL")),
    SOLVAVEL_SMALL_ANDROID(new TabletSpec(0x05310104, "Tablix One S", "CTC4110WL")),
    SOLVAVEL_MEDIUM_PC(new TabletSpec(0x05310102, "Tablix One M", "CTC6110WL")),
    SOLVAVEL_MEDIUM_BLE(new TabletSpec(0x05310103, "Tablix One M", "CTC6110WL")),
    SOLVAVEL_MEDIUM_ANDROID(new TabletSpec(0x05310105, "Tablix One M", "CTC6110WL"));

    public final TabletSpec spec;

    TabletModel(TabletSpec spec) {
        this.spec = spec;
    }
}
