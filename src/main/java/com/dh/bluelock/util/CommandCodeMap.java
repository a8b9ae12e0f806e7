/*
 * Maps the hex text "ffe2" to the int 0xFFE2, and holds only that one entry.
 */
package com.dh.bluelock.util;

import java.util.HashMap;

/**
 * The command word that every frame carries after its code, by its hex text.
 */
final class CommandCodeMap extends HashMap<String, Integer> {

    CommandCodeMap() {
        put("ffe2", 0xFFE2);
    }
}
