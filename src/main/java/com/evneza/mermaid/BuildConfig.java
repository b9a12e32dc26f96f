package com.evneza.mermaid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
