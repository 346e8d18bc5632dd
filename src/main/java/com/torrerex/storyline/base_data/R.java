package com.torrerex.storyline.base_data;

public final class R {

    private R() {
    }
}
