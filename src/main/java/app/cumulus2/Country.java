/*
 * Value object pairing a country name with a numeric code. Equality and hashing use both fields,
 * so two instances match only when name and code are both equal.
 */
package app.cumulus2;

import kotlin.jvm.internal.Intrinsics;

public final class Country {
    private String countryName;
    private final int countryCode;

    public Country(String countryName, int countryCode) {
        Intrinsics.checkNotNullParameter(countryName, "countryName");
        this.countryName = countryName;
        this.countryCode = countryCode;
    }

    public final int getCountryCode() {
        return this.countryCode;
    }

    public final String getCountryName() {
        return this.countryName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Country)) {
            return false;
        }
        Country country = (Country) obj;
        return Intrinsics.areEqual(this.countryName, country.countryName) && this.countryCode == country.countryCode;
    }

    @Override
    public int hashCode() {
        // Combines the two fields compared by equals: the name's hash times 31, plus the code's
        // hash. For code 41, the result is name hash * 31 + 41.
        return (this.countryName.hashCode() * 31) + Integer.hashCode(this.countryCode);
    }

    @Override
    public String toString() {
        return "Country(countryName=" + this.countryName + ", countryCode=" + this.countryCode + ")";
    }
}
