/*
 * Holds three small payload classes that carry an event id with a starred flag, an event id alone,
 * or a night flag. Each value is set once in its constructor and only read back through a getter.
 * The private constructor keeps the outer class itself from being created.
 */
package com.elvetor.utils;

public class BusEvents {

    private BusEvents() {
    }

    public static class StarEvent {

        private boolean starred;
        private int eventId;

        /**
         * Takes the id first and the flag second, the reverse of the field order.
         */
        public StarEvent(int eventId, boolean starred) {
            this.starred = starred;
            this.eventId = eventId;
        }

        public int getEventId() {
            return eventId;
        }

        public boolean isStarred() {
            return starred;
        }

    }

    public static class EventHidden {

        private final int eventId;

        public EventHidden(int id) {
            eventId = id;
        }

        public int getEventId() {
            return eventId;
        }


    }

    public static class DayNightEvent {

        private boolean isNight;

        public DayNightEvent(boolean isNight) {
            this.isNight = isNight;
        }

        public boolean isNight() {
            return isNight;
        }
    }

}
