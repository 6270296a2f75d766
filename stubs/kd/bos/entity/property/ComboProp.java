/*
 * Stand-in of the host platform: a combo field, whose values and labels come from the "$combo" part
 * of the data file.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DataEntityProperty {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
