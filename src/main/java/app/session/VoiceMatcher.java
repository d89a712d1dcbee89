/*
 * Substring matching for recognized text: the index of the first array word contained in a line,
 * and the numeric value of a number token.
 */
package app.session;

public class VoiceMatcher {

    public final int matchWordIndex(String line, String[] wordArray){
        int result = -1;
        int idx = 0;

        for(String word: wordArray) {
            if(line.contains(word)) {
                result = idx;
                break;
            }
            idx++;
        }

        return result;
    }

    public final int matchGroupIndex(String line, String[][] groups){
        int result = -1;

        try {
            // A numeric token returns its parsed value, 0 included; otherwise the result is the
            // 1-based index of the first group holding a contained word, or -1.
            int intLine = Integer.parseInt(line);
            return intLine;

        } catch (NumberFormatException e) {
            int idx = 0;
            outer:
            for(String[] wordArray: groups){
                for (String word : wordArray) {
                    if (line.contains(word)) {
                        result = idx+1;
                        break outer;
                    }
                }
                idx++;
            }
        }

        return result;
    }
}
