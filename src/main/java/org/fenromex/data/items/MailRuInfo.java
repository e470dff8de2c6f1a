/*
 * Public-field holder for FineLink entries and a pair of start and end longs.
 */
package main.java.org.fenromex.data.items;

import main.java.org.fenromex.data.FineLink;

public class MailRuInfo {
    public FineLink[] koap;
    public FineLink koaps_pdd;
    public FineLink koaps_default;
    public FineLink koaps_myfines;
    public long start;
    public long end;
}
