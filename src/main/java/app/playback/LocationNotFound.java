package app.playback;

/**
 * No location fix or no city could be resolved from it.
 */
public final class LocationNotFound extends WeatherResult {
    public static final LocationNotFound INSTANCE = new LocationNotFound();

    private LocationNotFound() {
    }

    @Override
    public final String toString() {
        return "LocationNotFound";
    }
}
