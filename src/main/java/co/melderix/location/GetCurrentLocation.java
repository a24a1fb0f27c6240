package co.melderix.location;

/**
 * AttendanceStartEnd only declares a field of this type and never uses it; the fragment reads the
 * location through GpsTracker and the background capture runs in LocationWorker.
 */
public class GetCurrentLocation {
}
