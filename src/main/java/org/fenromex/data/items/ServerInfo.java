/*
 * Pairs a status string with a free text string.
 */
package org.fenromex.data.items;

public class ServerInfo {
    public String status;
    public String text;
}
