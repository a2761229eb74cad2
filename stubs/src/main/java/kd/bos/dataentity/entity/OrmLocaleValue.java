// Stand-in of the platform's stored multi-language value of a localetext field.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String localeValue) {
        super(localeValue);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ILocaleString && String.valueOf(getLocaleValue()).equals(String.valueOf(((ILocaleString) o).getLocaleValue()));
    }

    @Override
    public int hashCode() {
        return String.valueOf(getLocaleValue()).hashCode();
    }
}
