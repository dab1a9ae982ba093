package com.zalnevio.hangbing.rgbmusic.utils;

/**
 * 十六进制字符串与字节之间的转换
 */
public class ByteUtils {

    /**
     * Turns a hex string (either case) into its bytes, two digits a byte: "FD11" gives FD 11.
     * Returns null for an empty string, an odd length or a character that is not a hex digit.
     */
    public static byte[] chatOrders(String hex) {
        if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit gives -1 for any character that is not a hex digit, which the next
            // check rejects.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // For example, "F" and "D" give 15 << 4 | 13 = 0xFD, stored as the signed byte -3.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * 一个字节转成两位十六进制字符串，如 0x0A 为 "0A"
     */
    public static String decodeByteToHexString(byte b) {
        // The mask gives 0..255, so (byte) 0xFD prints as "FD".
        return String.format("%02X", b & 0xFF);
    }

    /**
     * 字节数组转成十六进制字符串
     */
    public static String decodeBytesToHexString(byte[] bytes) {
        // An empty array gives "", and a null array throws NullPointerException in the loop.
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(decodeByteToHexString(b));
        }
        return sb.toString();
    }
}
