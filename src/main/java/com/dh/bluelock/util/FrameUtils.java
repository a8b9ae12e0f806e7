/*
 * Builds outgoing command frames as uppercase-and-lowercase hex text and cuts incoming reply
 * frames into lists of hex fields. Every builder uses the same recipe: a message made of a
 * one-byte command code, "ffe2", an optional device code, the key code and command-specific
 * fields; then the prefix "AA55", a one-byte length (message bytes plus one) and an XOR checksum
 * over the length and the message. Reply parsers strip spaces and slice at fixed character
 * offsets, so they assume replies in the layout the getFrame* helpers read ("55AA", length, type).
 * Time fields come from the system clock through encodeCurrentTime, and the class holds no state
 * besides its static maps and formatters.
 */
package com.dh.bluelock.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 数据帧编解码工具类
 */
public final class FrameUtils {

    /**
     * Raw Map: get returns Object, so callers such as getCommandCode must cast the value
     * themselves.
     */
    private static final Map commandCodes = new CommandCodeMap();

    // 占位密钥
    public static final byte[] defaultKey = new byte[]{0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00};

    static final Map handlerRegistry = new ConstantCodeMap();

    private static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * Built once at class load from dateTimePattern with Locale.CHINA; reassigning the pattern
     * field later does not change this formatter.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            dateTimePattern, Locale.CHINA);

    private static String datePattern = "yyyy-MM-dd";

    /**
     * Built once at class load from datePattern, in the same way as dateTimeFormat.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            datePattern, Locale.CHINA);

    /**
     * Unboxes the Integer stored under "ffe2"; if the map has no such entry the unboxing of null
     * throws NullPointerException.
     */
    public static final int getCommandCode() {
        return ((Integer) commandCodes.get("ffe2")).intValue();
    }

    /**
     * Packs the current local time into one 32-bit word and returns it as 8 hex digits. Example:
     * year offset 24, month 3, day 15, 10:30:45 give 0x60000000 + 0x00C00000 + 0x001E0000 + 0xA000
     * + 0x780 + 0x2D = "60DEA7AD".
     */
    private static String encodeCurrentTime() {
        Calendar now = Calendar.getInstance();
        // The offset must fit the 6-bit field, so only offsets 0..63 survive the 0xFC000000 mask;
        // higher bits are dropped.
        int year = now.get(Calendar.YEAR) - 2000;
        int month = now.get(Calendar.MONTH) + 1; // Calendar从0开始
        int date = now.get(Calendar.DAY_OF_MONTH);
        int hours = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int sec = now.get(Calendar.SECOND);
        // 32位：年6位、月4位、日5位、时5位、分6位、秒6位
        return toPaddedHex(((year << 26) & 0xFC000000) + ((month << 22) & 0x03C00000)
                + ((date << 17) & 0x003E0000) + ((hours << 12) & 0x0001F000)
                + ((min << 6) & 0x00000FC0) + (sec & 0x0000003F), 8);
    }

    /**
     * Same 32-bit packing as encodeCurrentTime, but from caller values. Each field is masked to
     * its width, so out-of-range inputs lose their high bits instead of failing.
     */
    private static String encodeDateTime(int year, int month, int date,
                                         int hours, int min, int sec) {
        // 32位：年6位、月4位、日5位、时5位、分6位、秒6位
        if (year > 2000) {
            year = year - 2000;
        }
        return toPaddedHex(((year << 26) & 0xFC000000) + ((month << 22) & 0x03C00000)
                + ((date << 17) & 0x003E0000) + ((hours << 12) & 0x0001F000)
                + ((min << 6) & 0x00000FC0) + (sec & 0x0000003F), 8);
    }

    /**
     * Turns each pair of hex characters into one byte. An odd trailing character is ignored, and a
     * non-hex character makes Byte.decode throw NumberFormatException; both upper and lower case
     * digits parse.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        byte[] src = hex.getBytes();
        for (int i = 0; i < src.length / 2; i++) {
            // The high nibble is shifted into the top four bits; the cast to byte may make it
            // negative, which is harmless because only the bit pattern is used.
            byte high = (byte) (Byte.decode("0x" + new String(new byte[]{src[i * 2]})).byteValue() << 4);
            byte low = Byte.decode("0x" + new String(new byte[]{src[i * 2 + 1]})).byteValue();
            // XOR works as OR here because the high part has only its top four bits set and the
            // low part only its bottom four.
            bytes[i] = (byte) (high ^ low);
        }
        return bytes;
    }

    /**
     * Emits two uppercase characters per byte, so {0x0A, (byte) 0xFF} becomes "0AFF"; an empty
     * array gives "".
     */
    public static String bytesToHex(byte[] src) {
        String decodedHex = "";
        for (int i = 0; i < src.length; i++) {
            int intValue = src[i] & 0xFF;
            String hexString = Integer.toHexString(intValue);
            if (hexString.length() == 1) { // 单字符补0
                hexString = '0' + hexString;
            }
            decodedHex += hexString.toUpperCase();
        }
        return decodedHex;
    }

    /**
     * Same encoding as bytesToHex for bytes 0..2 only; an array shorter than three throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String firstThreeBytesToHex(byte[] src) {
        String decodedHex = "";
        for (int i = 0; i < 3; i++) {
            int intValue = src[i] & 0xFF;
            String hexString = Integer.toHexString(intValue);
            if (hexString.length() == 1) { // 单字符补0
                hexString = '0' + hexString;
            }
            decodedHex += hexString.toUpperCase();
        }
        return decodedHex;
    }

    /**
     * Returns the fourth byte (characters 6..8) only when at least 8 characters remain after
     * removing spaces and the frame starts with "55AA"; otherwise "". The "55AA" check is
     * case-sensitive.
     */
    public static String getFrameType(String frame) {
        frame = frame.replace(" ", "");
        String type = "";
        if (8 <= frame.length() && "55AA".equals(frame.substring(0, 4))) {
            type = frame.substring(6, 8);
        }
        return type;
    }

    /**
     * Reads the third byte (characters 4..6) without checking the header. Frames shorter than 8
     * characters give 0; "55AA0C..." gives 12.
     */
    public static int getFrameLength(String frame) {
        frame = frame.replace(" ", "");
        String hexLength = "00";
        if (8 <= frame.length()) {
            hexLength = frame.substring(4, 6);
        }
        return Integer.parseInt(hexLength, 16);
    }

    /**
     * Returns the first two bytes as text, or "" for frames under 8 characters after space
     * removal.
     */
    public static String getFrameHeader(String frame) {
        frame = frame.replace(" ", "");
        String header = "";
        if (8 <= frame.length()) {
            header = frame.substring(0, 4);
        }
        return header;
    }

    /**
     * Throws NumberFormatException on non-hex text or on values beyond the signed int range.
     */
    public static int parseHexInt(String hex) {
        return Integer.parseInt(hex, 16);
    }

    // 转为大写十六进制，截取或左补0到指定长度
    public static String toPaddedHex(int d, int length) {
        // Negative input yields the 8-digit two's-complement form, for example -1 becomes
        // "FFFFFFFF", which the truncation branch below then shortens.
        String hex = Integer.toHexString(d).toUpperCase();
        int hexLen = hex.length();
        String out;
        // Keeps only the rightmost digits: toPaddedHex(0x1234, 2) gives "34" and toPaddedHex(-1,
        // 2) gives "FF". Shorter values are left-padded, so toPaddedHex(5, 4) gives "0005".
        if (hexLen > length) {
            int beginIndex = hexLen - length;
            out = hex.substring(beginIndex, hexLen);
        } else if (hexLen == length) {
            out = hex;
        } else {
            StringBuffer expandHex = new StringBuffer(hex);
            int expandNum = length - hexLen;
            for (int i = 0; i < expandNum; i++) {
                expandHex.insert(0, '0');
            }
            out = expandHex.toString();
        }
        return out;
    }

    // 逐字节异或校验
    public static String computeChecksum(String hexMessage) {
        // The input is the length byte plus the message, never the "AA55" prefix; builders compute
        // it over exactly the text that follows the prefix.
        byte[] message = hexToBytes(hexMessage);

        int checksum = 0;
        for (int i = 0; i < message.length; i++) {
            // Java bytes are signed, so a byte such as 0x80 is sign-extended to 0xFFFFFF80; the
            // upper bits cancel or stay set, but only the low byte matters.
            checksum ^= message[i];
        }
        // Truncation to two digits keeps the low byte. Example for "087Affe2ffffffff": 08^7A=72,
        // ^FF=8D, ^E2=6F, ^FF=90, ^FF=6F, ^FF=90, ^FF=6F, so the checksum is "6F".
        return toPaddedHex(checksum, 2);
    }

    private static String removeSpaces(String message) {
        return message.replace(" ", "");
    }

    /**
     * Writes at error level under tag "Utils", and only while Constants.DEBUGGABLE is true;
     * otherwise it returns at once.
     */
    public static void logDebug(String message) {
        if (!Constants.DEBUGGABLE) {
            return;
        } else {
            Log.e("Utils", message);
        }
    }

    /**
     * Always sends "ffffffff" in the device field and does not use deviceCodeField, so the key
     * code follows it whatever its length.
     */
    public static String buildReadDeviceInfoFrame(String keyCode) {
        String anyDevice = "ffffffff";
        String header = "AA55";
        String origin = "15ffe2" + anyDevice + keyCode;
        // The length byte counts message bytes plus one; for a 2-character key code the
        // 14-character origin plus key is 8 bytes, giving "09".
        String length = toPaddedHex(origin.length() / 2 + 1, 2);
        return header + length + origin + computeChecksum(length + origin);
    }

    /**
     * Reply offsets are character positions: 12..20 is the 4-byte device code and 20..22 the
     * result byte, with characters 8..12 skipped. Frames shorter than 24 characters throw
     * StringIndexOutOfBoundsException.
     */
    public static List parseReadDeviceInfoReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        String state = frame.substring(22, 24);
        fields.add(device);
        fields.add(result);
        fields.add(state);
        return fields;
    }

    /**
     * Field widths are fixed: mode 2 bytes, delay 2 bytes, ledTime 1 byte, buzzerTime 2 bytes;
     * larger values are cut to their low digits by toPaddedHex.
     */
    public static String buildSetDeviceConfigFrame(String strDeviceCode,
                                           String keyCode, int mode, int delay, int ledTime,
                                           int buzzerTime) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "16ffe2" + deviceCode + keyCode + toPaddedHex(mode, 4) + toPaddedHex(delay, 4) +
                toPaddedHex(ledTime, 2) + toPaddedHex(buzzerTime, 4);
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Returns only the device code and result byte, as hex text.
     */
    public static List parseSetDeviceConfigReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        fields.add(device);
        fields.add(frame.substring(20, 22));
        return fields;
    }

    public static String buildReadDeviceConfigFrame(String strDeviceCode, String keyCode) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "17ffe2" + deviceCode + keyCode;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Reads the same widths that buildSetDeviceConfigFrame writes (4, 4, 2 and 4 characters after
     * the result byte) and returns them as unparsed hex strings in that order.
     */
    public static List parseReadDeviceConfigReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        String mode = frame.substring(22, 26);
        String delay = frame.substring(26, 30);
        String ledTime = frame.substring(30, 32);
        String buzzerTime = frame.substring(32, 36);
        fields.add(device);
        fields.add(result);
        fields.add(mode);
        fields.add(delay);
        fields.add(ledTime);
        fields.add(buzzerTime);
        return fields;
    }

    /**
     * pwd is appended as given, so the caller must pass it already as an even-length hex string or
     * the length byte and checksum go out of step.
     */
    public static String buildModifyPasswordFrame(String strDeviceCode, String keyCode, String pwd) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "18ffe2" + deviceCode + keyCode + pwd;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    public static List parseModifyPasswordReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        fields.add(device);
        fields.add(result);
        return fields;
    }

    /**
     * The name is sent as its raw bytes in hex, preceded by a one-byte count of those bytes; a
     * count above 255 keeps only its low byte while all bytes are still appended.
     */
    public static String buildModifyNameFrame(String strDeviceCode, String keyCode, String payload) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        // getBytes uses the platform default charset, so the byte count for non-ASCII text depends
        // on that charset.
        byte[] payloadBytes = payload.getBytes();

        String header = "AA55";
        String message = "19ffe2" + deviceCode + keyCode + toPaddedHex(payloadBytes.length, 2)
                + bytesToHex(payloadBytes);
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    public static List parseModifyNameReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        fields.add(device);
        fields.add(result);
        return fields;
    }

    /**
     * Carries no fields beyond the device and key codes.
     */
    public static String buildReadInputStatusFrame(String strDeviceCode, String keyCode) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "1Affe2" + deviceCode + keyCode;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * The third list entry is always present: either the byte at 22..24 or "00".
     */
    public static List parseReadInputStatusReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        fields.add(device);
        fields.add(result);
        // 第三个字段可能不存在，此时补"00"
        if (24 >= frame.length()) {
            String handled = "00";
            fields.add(handled);
        } else {
            String possibleFifthField = frame.substring(22, 24);
            fields.add(possibleFifthField);
        }
        return fields;
    }

    /**
     * Appends the packed current time, so two frames built in different seconds differ in both
     * time word and checksum.
     */
    public static String buildOpenDeviceFrame(String strDeviceCode, String keyCode) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "1Bffe2" + deviceCode + keyCode + encodeCurrentTime();
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * total_minutes goes out as 2 bytes after the time word; values above 65535 keep only their
     * low four hex digits.
     */
    public static String buildOpenDeviceDelayedFrame(String strDeviceCode, String keyCode,
                                              int total_minutes) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "30ffe2" + deviceCode + keyCode + encodeCurrentTime() + toPaddedHex(total_minutes, 4);
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Returns device, result and the byte at 22..24; frames shorter than 24 characters throw.
     */
    public static List parseOpenDeviceReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        fields.add(device);
        fields.add(result);
        String state = frame.substring(22, 24);
        fields.add(state);
        return fields;
    }

    /**
     * Same layout as buildOpenDeviceFrame with command "1C" in place of "1B".
     */
    public static String buildCloseDeviceFrame(String strDeviceCode, String keyCode) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "1Cffe2" + deviceCode + keyCode + encodeCurrentTime();
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Same three-field layout as parseOpenDeviceReply.
     */
    public static List parseCloseDeviceReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        String state = frame.substring(22, 24);

        fields.add(device);
        fields.add(result);
        fields.add(state);
        return fields;
    }

    /**
     * Puts the key code before the device code and always includes the device code, unlike the
     * builders that go through deviceCodeField.
     */
    public static String buildOpenDeviceUserIdFrame(String strDeviceCode, String keyCode) {
        String header = "AA55";
        String message = "1Effe2" + keyCode + strDeviceCode + encodeCurrentTime();
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Field order is device code, timeSlotCode, key code, time word; all but the time word are
     * inserted as given hex text.
     */
    public static String buildCloseDeviceUserIdFrame(String strDeviceCode, String keyCode,
                                           String timeSlotCode) {
        String header = "AA55";
        String message = "1Fffe2" + strDeviceCode + timeSlotCode + keyCode + encodeCurrentTime();
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * With getCipherMode and getCipherPadding these give the three parts of an AES/ECB/NoPadding
     * transformation; with no padding, input must be a whole number of 16-byte blocks.
     */
    public static String getCipherAlgorithm() {
        return "AES";
    }

    public static String getCipherMode() {
        return "ECB";
    }

    public static String getCipherPadding() {
        return "NoPadding";
    }

    /**
     * cmd equal to 2 selects command "21"; every other value selects "20".
     */
    public static String buildUserSignFrame(String strDeviceCode, int cmd) {
        String header = "AA55";
        String command = "20";
        if (2 == cmd) {
            command = "21";
        }

        String encodeKey = CryptoUtil.encrypt(strDeviceCode);
        // A 32-character result is cut to its last 16 characters; any other length is used whole,
        // which changes the message and length byte accordingly.
        if (encodeKey.length() == 32) {
            encodeKey = encodeKey.substring(16, 32);
        }
        String message = command + "ffe2" + encodeKey + encodeCurrentTime();
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Returns device, result and the byte at 22..24 as hex strings.
     */
    public static List parseUserIdOpenCloseReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        String sub_state = frame.substring(22, 24);
        fields.add(device);
        fields.add(result);
        fields.add(sub_state);
        return fields;
    }

    /**
     * Carries only device and key codes under command "7F".
     */
    public static String buildResetDeviceFrame(String strDeviceCode, String keyCode) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);
        String header = "AA55";
        String message = "7Fffe2" + deviceCode + keyCode;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    public static List parseResetDeviceReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);

        fields.add(device);
        fields.add(result);

        return fields;
    }

    /**
     * state is appended as given hex text after the key code.
     */
    public static String buildRegisterDeviceFrame(String strDeviceCode, String keyCode, String state) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "7Effe2" + deviceCode + keyCode + state;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    public static List parseRegisterDeviceReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);

        fields.add(device);
        fields.add(result);
        return fields;
    }

    /**
     * Like buildReadDeviceInfoFrame it sends "ffffffff" as device field, but with no key code at
     * all.
     */
    public static String buildReadVersionFrame() {
        String anyDevice = "ffffffff";
        String header = "AA55";
        String origin = "7Affe2" + anyDevice;
        String length = toPaddedHex(origin.length() / 2 + 1, 2);
        return header + length + origin + computeChecksum(length + origin);
    }

    /**
     * Returns four entries: device, result, a built version string, and the byte at 34..36. Frames
     * shorter than 36 characters throw.
     */
    public static List parseVersionFields(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        fields.add(device);
        fields.add(result);
        String software_version = frame.substring(22, 24);
        String major_version = frame.substring(24, 26);
        String minor_version = frame.substring(26, 28);
        String hour = frame.substring(28, 30);
        String min = frame.substring(30, 32);
        String sec = frame.substring(32, 34);

        // The first two bytes stay as hex text and the next four are printed in decimal without
        // padding: bytes 01 02 13 01 02 03 give "V01.02 2019-1-2:3".
        String software_version_string = "V" + software_version + "." + major_version + " 20" + Integer.parseInt(minor_version, 16) + "-" + Integer.parseInt(hour, 16) + "-"
                + Integer.parseInt(min, 16) + ":" + Integer.parseInt(sec, 16);
        fields.add(software_version_string);

        String deviceType = frame.substring(34, 36);
        fields.add(deviceType);
        return fields;
    }

    /**
     * operation is sent as one byte after the key code.
     */
    public static String buildReadKeyFrame(String strDeviceCode, String keyCode, int operation) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "22ffe2" + deviceCode + keyCode + toPaddedHex(operation, 2);
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * The 8-character field at 26..34 has the same width as the packed time word; all six entries
     * are returned as raw hex.
     */
    public static List parseKeyReply(String frame) {
        frame = removeSpaces(frame);

        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        String time_card = frame.substring(22, 24);
        String operation = frame.substring(24, 26);
        String endDate = frame.substring(26, 34);
        String pwd_encrypt = frame.substring(34, 36);

        fields.add(device);
        fields.add(result);
        fields.add(time_card);
        fields.add(operation);
        fields.add(endDate);
        fields.add(pwd_encrypt);
        return fields;
    }

    /**
     * The end of the packed time is fixed at 23:59:59 of the given day; card_lowvalue and
     * card_highvalue are appended as given hex text.
     */
    public static String buildAddKeyFrame(String strDeviceCode, String keyCode, int operation,
                                            String card_lowvalue, String card_highvalue, int startYear, int startMonth,
                                            int startDate) {
        // The offset is applied here, so encodeDateTime sees a value at or below 2000 and leaves
        // it alone.
        if (startYear > 2000) {
            startYear -= 2000;
        }
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "23ffe2" + deviceCode + keyCode + toPaddedHex(operation, 2) + card_lowvalue + card_highvalue + encodeDateTime(startYear, startMonth, startDate, 23, 59, 59);
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * pwd follows the operation byte as given hex text.
     */
    public static String buildDeleteKeyFrame(String strDeviceCode, String keyCode, int operation, String pwd) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "24ffe2" + deviceCode + keyCode + toPaddedHex(operation, 2) + pwd;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Carries only device and key codes under command "7C".
     */
    public static String buildReadClockFrame(String strDeviceCode, String keyCode) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String message = "7Cffe2" + deviceCode + keyCode;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Each time part is one raw hex byte, matching the one-byte-per-field layout of
     * buildDeviceTimeFrame rather than the packed 32-bit word.
     */
    public static List parseTimestampFields(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        String year = frame.substring(22, 24);
        String month = frame.substring(24, 26);
        String day = frame.substring(26, 28);
        String hours = frame.substring(28, 30);
        String minutes = frame.substring(30, 32);
        String seconds = frame.substring(32, 34);
        fields.add(device);
        fields.add(result);
        fields.add(year);
        fields.add(month);
        fields.add(day);
        fields.add(hours);
        fields.add(minutes);
        fields.add(seconds);
        return fields;
    }

    /**
     * Unlike encodeDateTime, each part is sent as its own byte, so six bytes follow the key code.
     */
    public static String buildDeviceTimeFrame(String strDeviceCode, String keyCode, int year, int month, int day,
                                              int hours, int minutes, int seconds) {
        if (year > 2000) {
            year -= 2000;
        }

        String deviceCode = deviceCodeField(strDeviceCode, keyCode);
        String header = "AA55";
        String message = "7Dffe2" + deviceCode + keyCode + toPaddedHex(year, 2) + toPaddedHex(month, 2) + toPaddedHex(day, 2)
                + toPaddedHex(hours, 2) + toPaddedHex(minutes, 2) + toPaddedHex(seconds, 2);
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    public static List parseSetClockReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);

        fields.add(device);
        fields.add(result);
        return fields;
    }

    /**
     * Shares command "0B" with buildWifiPasswordFrame; the "0000" field here versus "0001" there
     * tells the two apart, followed by a byte count and the text bytes.
     */
    public static String buildWifiSsidFrame(String strDeviceCode, String keyCode, String payload) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);
        String header = "AA55";
        String payloadCode = bytesToHex(payload.getBytes());
        String message = "0Bffe2" + deviceCode + keyCode + "0000" + toPaddedHex(payloadCode.length() / 2, 2) + payloadCode;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Same layout as buildWifiSsidFrame with "0001" in the selector field.
     */
    public static String buildWifiPasswordFrame(String strDeviceCode, String keyCode, String payload) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);

        String header = "AA55";
        String payloadCode = bytesToHex(payload.getBytes());
        String message = "0Bffe2" + deviceCode + keyCode + "0001" + toPaddedHex(payloadCode.length() / 2, 2) + payloadCode;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    public static List parseConfigWifiReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);

        fields.add(device);
        fields.add(result);
        return fields;
    }

    /**
     * Layout after the key code: len as 2 bytes, extraHex as given, a zero byte, a one-byte count
     * of data bytes, then data in hex.
     */
    public static String buildConfigServerFrame(String strDeviceCode, String keyCode, String extraHex, int len, String data) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);
        String header = "AA55";
        String crudePayload = bytesToHex(data.getBytes());
        String message = "02ffe2" + deviceCode + keyCode + toPaddedHex(len, 4) + extraHex +
                "00" + toPaddedHex(crudePayload.length() / 2, 2) + crudePayload;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    public static List parseConfigServerReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);

        fields.add(device);
        fields.add(result);
        return fields;
    }

    /**
     * Always includes the device code; command is one byte and operaCount two bytes.
     */
    public static String buildWifiHeartBeatFrame(String strDeviceCode, String keyCode, int command,
                                             int operaCount) {
        String header = "AA55";
        String message = "07ffe2" + strDeviceCode + keyCode + toPaddedHex(command, 2) + toPaddedHex(operaCount, 4);
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    public static List parseWifiHeartBeatReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);

        fields.add(device);
        fields.add(result);
        return fields;
    }

    /**
     * Derives a 6-digit code from a digest of the device and key codes, today's date and an end
     * slot, so the same inputs within one 15-minute slot give the same code.
     */
    public static String buildTimedPassword(String strDeviceCode, String keyCode, int minutes) {
        String deviceCode = deviceCodeField(strDeviceCode, keyCode);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR) - 2000;
        int month = now.get(Calendar.MONTH) + 1;
        int date = now.get(Calendar.DAY_OF_MONTH);
        // End time in minutes since midnight, capped at 1440; at 10:20 with minutes 30 this is
        // 650.
        int endMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes;
        if (endMinutes > 1440) {
            endMinutes = 1440;
        }
        // 以15分钟为一个时段
        int slot = endMinutes / 15;
        // DigestUtil.digest must return hex that fits in a signed int, or parseInt throws;
        // continuing the example, slot 650/15 = 43 is sent as "2B".
        int digest = Integer.parseInt(DigestUtil.digest("ffe2" + deviceCode + keyCode
                + toPaddedHex(year, 2) + toPaddedHex(month, 2) + toPaddedHex(date, 2)
                + toPaddedHex(slot, 2)), 16);
        // digest % 10000 has at most four digits and is left-padded to exactly four.
        String code = String.valueOf(digest % 10000);
        while (code.length() < 4) {
            code = "0" + code;
        }
        // The slot is at most 96, so padding to two digits always succeeds and the combined text
        // is always six characters long.
        String slotText = String.valueOf(slot);
        if (1 == slotText.length()) {
            slotText = "0" + slot;
        }
        char[] digits = (code + slotText).toCharArray();
        char[] result = new char[digits.length];
        // 打乱数字顺序
        if (digits.length >= 6) {
            // Output order is digits 0, 4, 2, 3, 5, 1: code "0427" with slot "43" gives "042743",
            // which becomes "042734".
            result[0] = digits[0];
            result[1] = digits[4];
            result[2] = digits[2];
            result[3] = digits[3];
            result[4] = digits[5];
            result[5] = digits[1];
        }
        return String.valueOf(result);
    }

    /**
     * keys and values are parallel lists; values must hold Date objects at the same indexes as
     * keys, or the cast or get throws. The device code is included whatever the key code length.
     */
    public static String buildFlashAddKeyFrame(String deviceCode, String keyCode, int operation,
                                         List keys, List values) {
        int size = keys.size();
        String time = "";
        // Each entry appends its key text followed by the 8-digit packed time of its Date; the
        // whole date and time of the Date are kept, not just the day.
        for (int i = 0; i < size; i++) {
            Date endTime = (Date) values.get(i);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endTime);
            int startYear = calendar.get(Calendar.YEAR);
            int startMonth = calendar.get(Calendar.MONTH) + 1;
            int startDate = calendar.get(Calendar.DAY_OF_MONTH);

            int startHours = calendar.get(Calendar.HOUR_OF_DAY);
            int startMins = calendar.get(Calendar.MINUTE);
            int startSecs = calendar.get(Calendar.SECOND);
            String datetime = encodeDateTime(startYear, startMonth,
                    startDate, startHours, startMins, startSecs);

            String key = (String) keys.get(i);
            time += key + datetime;
        }
        String header = "AA55";
        // The entry count is one byte, so more than 255 entries keep only the low byte while every
        // entry is still appended.
        String remainder = "27ffe2" + deviceCode + keyCode + toPaddedHex(operation, 2)
                + toPaddedHex(size, 2) + time;
        String totalLength = toPaddedHex(remainder.length() / 2 + 1, 2);
        return header + totalLength + remainder + computeChecksum(totalLength + remainder);
    }

    /**
     * Returns device code and result byte.
     */
    public static List parseFlashAddKeyReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);

        fields.add(device);
        fields.add(result);
        return fields;
    }

    /**
     * Widths after the result byte are 2, 2, 4, 4, 4, 4 and 4 bytes; frames shorter than 70
     * characters throw. All nine entries are raw hex.
     */
    public static List parseFlashReadKeyReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);
        String executionMonth = frame.substring(22, 26);
        String executionYear = frame.substring(26, 30);

        String processingTotal = frame.substring(30, 38);
        String duplicateTotal = frame.substring(38, 46);

        String errorTotal = frame.substring(46, 54);

        String bridgeTotal = frame.substring(54, 62);
        String emptyTotal = frame.substring(62, 70);

        fields.add(device);
        fields.add(result);
        fields.add(executionMonth);
        fields.add(executionYear);
        fields.add(processingTotal);
        fields.add(duplicateTotal);
        fields.add(errorTotal);
        fields.add(bridgeTotal);
        fields.add(emptyTotal);

        return fields;
    }

    /**
     * The device code is always included and userCard follows the operation byte as given hex
     * text.
     */
    public static String buildFlashDeleteKeyFrame(String strDeviceCode, String keyCode, int operation,
                                       String userCard) {
        String header = "AA55";
        String message = "28ffe2" + strDeviceCode + keyCode + toPaddedHex(operation, 2) + userCard;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    public static List parseFlashDeleteKeyReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);

        fields.add(device);
        fields.add(result);
        return fields;
    }

    /**
     * Uses command "1A" like buildReadInputStatusFrame but always includes the device code and
     * appends state as given hex text.
     */
    public static String buildIbeaconUuidFrame(String strDeviceCode, String keyCode, String state) {
        String header = "AA55";
        String message = "1Affe2" + strDeviceCode + keyCode + state;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Uses command "16" like buildSetDeviceConfigFrame but with other widths: operation 2 bytes,
     * option 1 byte, then two 2-byte values.
     */
    public static String buildIbeaconConfigFrame(String strDeviceCode, String keyCode, int operation, int option,
                                            int firstValue, int secondValue) {
        String header = "AA55";
        String message = "16ffe2" + strDeviceCode + keyCode + toPaddedHex(operation, 4) + toPaddedHex(option, 2)
                + toPaddedHex(firstValue, 4) + toPaddedHex(secondValue, 4);
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Produces the same text as buildReadDeviceConfigFrame whenever the key code is 8 characters,
     * since both then include the device code.
     */
    public static String buildReadIbeaconConfigFrame(String strDeviceCode, String keyCode) {
        String header = "AA55";
        String message = "17ffe2" + strDeviceCode + keyCode;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Carries only the device code, with no key code.
     */
    public static String buildSetDefaultDeviceFrame(String strDeviceCode) {
        String header = "AA55";
        String message = "79ffe2" + strDeviceCode;
        String totalLength = toPaddedHex(message.length() / 2 + 1, 2);
        return header + totalLength + message + computeChecksum(totalLength + message);
    }

    /**
     * Returns device code and result byte.
     */
    public static List parseSetDefaultDeviceReply(String frame) {
        frame = removeSpaces(frame);
        List fields = new ArrayList();
        String device = frame.substring(12, 20);
        String result = frame.substring(20, 22);

        fields.add(device);
        fields.add(result);
        return fields;
    }

    // keyCode为8位时才带上设备码
    private static String deviceCodeField(String strDeviceCode, String keyCode) {
        // Any other key length, including an empty one, leaves the device code out, so the key
        // code follows "ffe2" directly; a null keyCode throws NullPointerException.
        return (keyCode.length() == 8 ? strDeviceCode : "");
    }
}
