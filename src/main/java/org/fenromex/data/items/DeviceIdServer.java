/*
 * Holds a device id with the status and error text that accompany it.
 */
package org.fenromex.data.items;

public class DeviceIdServer {
    public String status;
    public String error_text;
    public String id;
}
