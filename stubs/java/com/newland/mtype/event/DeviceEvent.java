// Stand-in for the Newland reader SDK's DeviceEvent (com.newland.mtype.event, not in the tree): an event from the reader.
package com.newland.mtype.event;

public interface DeviceEvent {
}
