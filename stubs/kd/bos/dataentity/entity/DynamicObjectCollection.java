/*
 * Stand-in of the host platform: the rows of an entry collection, or the rows of a flat query.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
