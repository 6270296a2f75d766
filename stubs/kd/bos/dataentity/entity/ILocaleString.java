/*
 * Stand-in of the host platform: a multilingual text; this stand-in keeps one language.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    String getLocaleValue_zh_CN();
}
