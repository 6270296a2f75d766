/*
 * Stand-in of the host platform: one value of a combo field with its label.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem {
    private final String value;
    private final ILocaleString name;

    public ValueMapItem(String value, String name) {
        this.value = value;
        this.name = new LocaleString(name);
    }

    public String getValue() {
        return value;
    }

    public ILocaleString getName() {
        return name;
    }
}
