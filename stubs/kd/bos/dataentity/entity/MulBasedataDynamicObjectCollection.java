/*
 * Stand-in of the host platform: a multi-base-data field, one row a value, each row holding the
 * referenced record under "fbasedataid".
 */
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
