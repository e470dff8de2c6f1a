/*
 * Pairs a status with a user agent string, both given to the constructor.
 */
package org.fenromex.data.items;

public class UserAgent {

    public String status;
    public String user_agent;

    public UserAgent(String status, String user_agent) {
        this.status = status;
        this.user_agent = user_agent;
    }
}
