package app.core;

/**
 * Raw Comparable, so compareTo takes Object; implementations define the ordering.
 */
public interface TimedItem2 extends Comparable {
  DataSource2 getData();
  long getTimeUs();
}
