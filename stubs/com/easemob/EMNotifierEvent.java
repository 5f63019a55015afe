// Stand-in for the EaseMob chat SDK 2.x's EMNotifierEvent (not served by any registry).
package com.easemob;

public class EMNotifierEvent {
    public enum Event {
        EventNewMessage, EventNewCMDMessage, EventReadAck, EventDeliveryAck, EventOfflineMessage
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public Event getEvent() {
        return event;
    }
}
