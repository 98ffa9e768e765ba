/*
 * Immutable WeatherResult subtype carrying a city and the source it came from; equals and hashCode
 * both use the two fields, and toString prints them as Success(city=..., source=...).
 */
package app.playback;

import androidx.activity.SharedSteps;

public final class CitySuccess extends WeatherResult {
    public final String city;
    public final String source;

    public CitySuccess(String city, String source) {
        this.city = city;
        this.source = source;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CitySuccess) {
                CitySuccess citySuccess = (CitySuccess) obj;
                if (this.city.equals(citySuccess.city) && this.source.equals(citySuccess.source)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Computed as the city hash times 31 plus the source hash; both fields are dereferenced
        // without checks, so a null city or source throws here and in equals.
        return this.source.hashCode() + (this.city.hashCode() * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Success(city=");
        sb.append(this.city);
        sb.append(", source=");
        return SharedSteps.appendValue(sb, this.source, ')');
    }
}
