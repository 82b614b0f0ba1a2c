/*
 * Contract for storing batches of events, checking for pending ones and closing.
 */
package app.analytics;

import java.util.List;

public interface EventStore {
	 void store(List<Event> events);
	 boolean hasPending();
	 void close();
 }
