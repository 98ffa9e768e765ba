/*
 * Singleton WeatherResult: the private constructor keeps INSTANCE its only instance, named by
 * toString.
 */
package app.playback;

/**
 * The system location switch is off.
 */
public final class LocationDisabled extends WeatherResult {
    public static final LocationDisabled INSTANCE = new LocationDisabled();

    private LocationDisabled() {
    }

    @Override
    public final String toString() {
        return "LocationDisabled";
    }
}
