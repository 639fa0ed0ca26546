package app.sports

/** The events one provider returned and how long the load took, in elapsed-realtime ms. */
class TimedEvents(val events: List<SportsEvent>, val elapsedMs: Long)
