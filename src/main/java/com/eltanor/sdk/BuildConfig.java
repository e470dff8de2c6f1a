package com.eltanor.sdk;

public final class BuildConfig {
}
