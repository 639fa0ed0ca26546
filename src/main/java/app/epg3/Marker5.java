package app.epg3;

public interface Marker5 {
}
