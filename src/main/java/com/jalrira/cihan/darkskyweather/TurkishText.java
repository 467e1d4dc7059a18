/*
 * Trims the text, then replaces each of twelve Turkish letters with an ASCII letter.
 */
package com.jalrira.cihan.darkskyweather;

public class TurkishText {
    public static String stripTurkishCharacters(String inputString) {
        inputString = inputString.trim();
        if (inputString == null || inputString.isEmpty()) {
            return inputString;
        }
        // Both İ and ı become capital I, while other letters keep their case, so "Işık" gives
        // "IsIk".
        return inputString.replace('Ğ', 'G').replace('ğ', 'g').replace('Ü', 'U').replace('ü', 'u').replace('İ', 'I')
                .replace('ı', 'I').replace('Ş', 'S').replace('ş', 's').replace('Ö', 'O').replace('ö', 'o')
                .replace('Ç', 'C').replace('ç', 'c');
    }
}
