/*
 * Lists the supported tablet variants, each with a TabletInfo holding display name, model code and
 * product id. Several variants share a name and model and differ only in product id.
 * findTabletByProductId returns the first match in this declaration order.
 */
package tablet.device;

public enum TabletModel {
    SOLVAVEL_SMALL_PC(new TabletInfo("Acme One S", "CTC4110WL", 87097600)),
    SOLVAVEL_SMALL_BLE(new TabletInfo("Acme One S", "CTC4110WL", 87097601)),
    SOLVAVEL_SMALL_ANDROID(new TabletInfo("Acme One S", "CTC4110WL", 87097604)),
    SOLVAVEL_MEDIUM_PC(new TabletInfo("Acme One M", "CTC6110WL", 87097602)),
    SOLVAVEL_MEDIUM_BLE(new TabletInfo("Acme One M", "CTC6110WL", 87097603)),
    SOLVAVEL_MEDIUM_ANDROID(new TabletInfo("Acme One M", "CTC6110WL", 87097605)),
    BOXWOOD_SMALL_ANDROID(new TabletInfo("Acme Intuos S", "CTK4120", 87097609)),
    BOXWOOD_MEDIUM_ANDROID(new TabletInfo("Acme Intuos M", "CTK6120", 87097610));

    public final TabletInfo info;

    TabletModel(TabletInfo tabletInfo) {
        this.info = tabletInfo;
    }
}
