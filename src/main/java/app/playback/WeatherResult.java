package app.playback;

/**
 * Outcome of resolving the current city: CitySuccess, LocationDisabled or LocationNotFound.
 */
public abstract class WeatherResult {
}
