// Stand-in for the Newland reader SDK's DeviceConnParams (com.newland.mtype.conn, not in the tree): how the reader is reached.
package com.newland.mtype.conn;

public abstract class DeviceConnParams {
}
