/*
 * Holds a single status string for an install source result.
 */
package org.fenromex.data.items;

public class InstallSource {
    public String status;
}
