/*
 * Value holder for a driver's name and licence number, compared by both values together.
 */
package main.java.org.fenromex.data.items;

/**
 * A stored driver licence as the older edit screen sees it: the driver's name and licence number.
 * Two drivers are equal when both match.
 */
public class MyFinesDriver {
    private final String name;
    private final String number;

    public MyFinesDriver(String name, String number) {
        // Null becomes an empty string, so equals and hashCode never meet a null field.
        this.name = name == null ? "" : name;
        this.number = number == null ? "" : number;
    }

    public String getName() { return name; }

    public String getNumber() { return number; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MyFinesDriver)) return false;
        MyFinesDriver other = (MyFinesDriver) o;
        return name.equals(other.name) && number.equals(other.number);
    }

    @Override
    public int hashCode() {
        // Joining with "|" gives equal drivers equal hashes, e.g. ("A", "12") hashes as the string
        // "A|12".
        return (name + "|" + number).hashCode();
    }
}
