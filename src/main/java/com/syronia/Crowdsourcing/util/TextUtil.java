package com.syronia.Crowdsourcing.util;

public class TextUtil {

    /**
     * Full-width characters in goods names (letters, digits, punctuation such as 【】（）！，
     * and the ideographic space) become their half-width forms, so that TextView breaks lines
     * evenly; surrounding blanks are trimmed.
     */
    public static String StringFilter(String str) {
        // A null str throws here.
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] == '【') {
                c[i] = '[';
            } else if (c[i] == '】') {
                c[i] = ']';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // U+FF01 to U+FF5E lie 65248 (0xFEE0) above ASCII, so 'Ａ' (U+FF21) becomes 'A'
                // (U+0041).
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c).trim();
    }
}
