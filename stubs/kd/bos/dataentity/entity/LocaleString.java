/*
 * Stand-in of the host platform: the one-language ILocaleString this stand-in hands out.
 */
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {
    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String getLocaleValue() {
        return text;
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
