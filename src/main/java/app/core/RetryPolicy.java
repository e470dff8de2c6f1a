/*
 * Retry settings of a count and an enabled flag, built through an abstract Builder whose
 * implementation is RetryPolicyBuilder.
 */
package app.core;

public abstract class RetryPolicy {

    public abstract int getCount();

    public abstract boolean isEnabled();

    public static RetryPolicy of(int count) {
        return builder(count).build();
    }

    public static Builder builder(int count) {
        RetryPolicyBuilder builder = new RetryPolicyBuilder();
        builder.setCount(count);
        // Every policy starts disabled; a caller enables it through setEnabled before build.
        builder.setEnabled(false);
        return builder;
    }

    public abstract static class Builder {
        public abstract Builder setEnabled(boolean enabled);
        public abstract RetryPolicy build();
    }
}
