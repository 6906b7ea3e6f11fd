package pl.fenrolix.events;

// Marker event without payload
public class TodayEvent {

}
