package common;

/**
 * The purchase a screen starts through the billing helper (the caller's handle on it).
 */
public interface SkuPurchase {
}
