package app.core;

/**
 * Marks the screens that pick an item from a list, and holds the input limits the forms check:
 * document number lengths, the OSAGO policy number length and the year shift of the birthday
 * picker.
 */
public interface ListItemSelectListener {

    /**
     * An STS number: two digits, two letters or digits, six digits, e.g. "77АВ123456".
     */
    int stsLength = 10;

    /**
     * The same STS number written with its spaces, e.g. "77 АВ 123456".
     */
    int stsAltLength = 12;

    /**
     * A driving licence number, e.g. "7712345678".
     */
    int vuLength = 10;

    /**
     * An OSAGO policy number: a three-letter series and ten digits, e.g. "ХХХ0123456789".
     */
    int OSAGO_POLICY_LEN = 13;

    /**
     * The birthday picker of a policy holder opens this many years before today.
     */
    int DRIVER_BIAS_Y = -30;
}
