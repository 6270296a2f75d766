/*
 * Stand-in of the host platform: one field of an entity type, kept under its name in the type's
 * properties.
 */
package kd.bos.dataentity.metadata;

public class DataEntityProperty {
}
