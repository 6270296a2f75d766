/*
 * Stand-in of the host platform: the properties of an entity type by name.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.DataEntityProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, DataEntityProperty> {
}
