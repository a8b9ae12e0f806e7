package com.dh.bluelock.util;

import java.util.HashMap;

/**
 * The registry behind FrameUtils.handlerRegistry; it starts empty.
 */
final class ConstantCodeMap extends HashMap<String, Object> {
}
