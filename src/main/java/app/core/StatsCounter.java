/*
 * Two independent tallies, each a count and a running sum that callers update separately, so
 * adding to a sum does not bump its count. Nothing is synchronized, and int sums wrap silently on
 * overflow.
 */
package app.core;

public class StatsCounter {
    public int countTwo = 0;
    public int sumTwo = 0;
    public int countOne = 0;
    public int sumOne = 0;

    public void addToSumOne(int amount) {
        this.sumOne += amount;
    }

    public void addToSumTwo(int amount) {
        this.sumTwo += amount;
    }

    public int getCountOne() {
        return this.countOne;
    }

    public int getCountTwo() {
        return this.countTwo;
    }

    public int getSumOne() {
        return this.sumOne;
    }

    public int getSumTwo() {
        return this.sumTwo;
    }

    public void incrementCountOne() {
        this.countOne++;
    }

    public void incrementCountTwo() {
        this.countTwo++;
    }
}
