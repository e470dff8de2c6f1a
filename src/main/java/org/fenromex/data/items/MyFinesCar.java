/*
 * Immutable car value compared field by field. Null arguments are stored as empty strings, so
 * getters never return null and equals never meets a null field.
 */
package main.java.org.fenromex.data.items;

/**
 * A stored car document as the older edit screen sees it: its name, plate (car id and region) and
 * STS number. Two cars are equal when all four match.
 */
public class MyFinesCar {
    private final String name;
    private final String carId;
    private final String region;
    private final String sts;

    public MyFinesCar(String name, String carId, String region, String sts) {
        // Null becomes empty, so a car built with a null name equals one built with an empty name.
        this.name = name == null ? "" : name;
        this.carId = carId == null ? "" : carId;
        this.region = region == null ? "" : region;
        this.sts = sts == null ? "" : sts;
    }

    public String getName() { return name; }

    public String getCarId() { return carId; }

    public String getRegion() { return region; }

    public String getSts() { return sts; }

    @Override
    public boolean equals(Object o) {
        // Also false for null, because instanceof rejects it.
        if (!(o instanceof MyFinesCar)) return false;
        MyFinesCar other = (MyFinesCar) o;
        return name.equals(other.name) && carId.equals(other.carId) && region.equals(other.region) && sts.equals(other.sts);
    }

    @Override
    public int hashCode() {
        // Joins the same four fields that equals compares, so equal cars always hash alike: "A",
        // "x", "77", "s" hash the string "A|x|77|s".
        return (name + "|" + carId + "|" + region + "|" + sts).hashCode();
    }
}
