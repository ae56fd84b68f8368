/*
 * One command built from JSON: a code, a description and an expression tree that describes which
 * digit strings form the command. buildRegexPart turns that tree into a regex. With a budget of -1
 * it builds the full pattern, and with a non-negative budget it builds a pattern that accepts only
 * a valid prefix of that many digits. The full pattern is built once into regex for exact matches.
 * Prefix patterns are compiled on each call to test partial input and to find which digit can come
 * next.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.toro.lynxhandheld.AppDelegate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.command.JsonUtils;

public class CommandItem {

    /**
     * Uses String.compareTo, so codes sort lexicographically: "10" comes before "9".
     */
    public static class ByCodeComparator implements Comparator<CommandItem> {
        @Override
        public int compare(CommandItem self, CommandItem other) {
            return self.code.compareTo(other.code);
        }
    }

    public static class ByDescriptionComparator implements Comparator<CommandItem> {
        @Override
        public int compare(CommandItem self, CommandItem other) {
            return self.description.compareTo(other.description);
        }
    }

    public String code;
    /**
     * An array of objects, each with a type and either values or nested Expressions, read in order
     * to build the patterns.
     */
    public JSONArray expressions;
    public String regex;

    /**
     * pattern is a regex fragment. length is the number of digits the fragment is counted as
     * consuming, which is subtracted from the budget passed to the expressions after it.
     */
    public class RegexPart {
        public RegexPart(String pat, int length) {
            this.pattern = pat;
            this.length = length;
        }
        public String pattern;
        public int length;
    }

    public CommandItem() { }

    /**
     * Builds a regex from expr[0], then recurses on the rest of the array. input_len is the number
     * of digits left to match, and a negative value means no bound. A zero budget or an empty
     * array yields an empty part, which ends a prefix pattern.
     */
    private RegexPart buildRegexPart(JSONArray expr, int input_len) {
        if (input_len == 0 || expr == null || expr.length() < 1) {
            return new RegexPart("", 0);
        }
        JSONObject obj = JsonUtils.getObjectAt(expr, 0);
        String type = JsonUtils.getString(obj, "type");

        // Each value is an array of character-class strings, and one alternative is made per
        // value. Under a budget each alternative is cut to its first input_len classes. For
        // example, with a budget of 1, a value of two classes gives a single bracketed class and a
        // length of 1. sub_len becomes the shortest alternative after cutting.
        if (type.equalsIgnoreCase("value")) {
            String pattern = "(";
            JSONArray values = JsonUtils.getArray(obj, "values");
            int sub_len = 0;
            boolean first = false;
            for (int i=0; i< values.length(); i++) {
                JSONArray value = JsonUtils.getArrayAt(values, i);
                int v_len = 0;
                if (first == true) {
                    pattern += "|";
                    v_len = value.length();
                    if (sub_len > v_len) sub_len = v_len;
                } else {
                    first = true;
                    v_len = value.length();
                    sub_len = v_len;
                }
                int mx = v_len;
                if (mx > input_len && input_len >= 0) mx = input_len;
                for (int x=0; x < mx; ++x) {
                    pattern += "[" + JsonUtils.getStringAt(value, x) + "]";
                }
                if (sub_len > mx) sub_len = mx;
            }
            // A negative budget stays negative after subtracting sub_len, so the rest of an
            // unbounded pattern stays unbounded.
            RegexPart next = buildRegexPart(JsonUtils.sliceArray(expr, 1), input_len - sub_len);
            return new RegexPart(pattern + ")" + next.pattern, sub_len + next.length);
        } else if (type.equalsIgnoreCase("optional")) {
            RegexPart me = buildRegexPart(JsonUtils.getArray(obj, "Expressions"), input_len);
            RegexPart next = buildRegexPart(JsonUtils.sliceArray(expr, 1), input_len);
            if (input_len < 0) return new RegexPart("(" + me.pattern + ")?" + next.pattern, 0);
            RegexPart s_next = buildRegexPart(JsonUtils.sliceArray(expr, 1), input_len - me.length);
            String pat = "(" + me.pattern + s_next.pattern;
            // Skipping an empty rest avoids an empty alternative, which would accept input that
            // ends early.
            if (!next.pattern.isEmpty()) pat += "|" + next.pattern;
            pat += ")";
            return new RegexPart(pat, 0);
        } else if (type.equalsIgnoreCase("multiple")) {
            RegexPart me = buildRegexPart(JsonUtils.getArray(obj, "Expressions"), -1);
            if (input_len < 0) {
                RegexPart next = buildRegexPart(JsonUtils.sliceArray(expr, 1), input_len);
                return new RegexPart("(" + me.pattern + ")+" + next.pattern, 0);
            }
            // The first alternative covers input that ends inside a repetition: whole repetitions
            // plus input_len % me.length digits of the next one. With a repetition length of 2 and
            // a budget of 5 that is 1 digit.
            RegexPart fast = buildRegexPart(JsonUtils.getArray(obj, "Expressions"), input_len % me.length);
            String pat = "((" + me.pattern + ")*";
            pat += fast.pattern;
            // The later alternatives cover one or more repetitions followed by the rest of the
            // expressions, on each leftover budget. With a length of 2 and a budget of 5 the rest
            // is tried with 3 and then 1.
            int len = input_len - me.length;
            while (len > 0) {
                RegexPart next_cnt = buildRegexPart(JsonUtils.sliceArray(expr, 1), len);
                if (!next_cnt.pattern.isEmpty()) {
                    pat += "|" + "(" + me.pattern + ")+";
                    pat += next_cnt.pattern;
                }
                len -= me.length;
            }
            pat += ")";
            return new RegexPart(pat, 0);
        } else if (type.equalsIgnoreCase("optionalmultiple")) {
            RegexPart me = buildRegexPart(JsonUtils.getArray(obj, "Expressions"), -1);
            if (input_len < 0) {
                RegexPart next = buildRegexPart(JsonUtils.sliceArray(expr, 1), input_len);
                return new RegexPart("(" + me.pattern + ")*" + next.pattern, 0);
            }
            RegexPart fast = buildRegexPart(JsonUtils.getArray(obj, "Expressions"), input_len % me.length);
            String pat = "((" + me.pattern + ")*";
            pat += fast.pattern;
            int len = input_len;
            while (len > 0) {
                RegexPart next = buildRegexPart(JsonUtils.sliceArray(expr, 1), len);
                if (!next.pattern.isEmpty()) {
                    pat += "|" + "(" + me.pattern + ")*";
                    pat += next.pattern;
                }
                len -= me.length;
            }
            pat += ")";
            return new RegexPart(pat, 0);
        } else if (type.equalsIgnoreCase("and")) {
            RegexPart me = buildRegexPart(JsonUtils.getArray(obj, "Expressions"), input_len);
            RegexPart next = buildRegexPart(JsonUtils.sliceArray(expr, 1), input_len - me.length);
            return new RegexPart("(" + me.pattern + ")" + next.pattern, me.length);
        } else if (type.equalsIgnoreCase("or")) {
            JSONArray exp = JsonUtils.getArray(obj, "Expressions");
            String pattern = "(";
            int sub_len = 0;
            boolean first = true;
            for (int i=0; i < exp.length(); ++i) {
                JSONObject obj_sub = JsonUtils.getObjectAt(exp, i);
                JSONArray sub = new JSONArray();
                sub.put(obj_sub);
                RegexPart s = buildRegexPart(sub, input_len);
                if (first == true) {
                    sub_len = s.length;
                    first = false;
                } else {
                    if (sub_len > s.length) sub_len = s.length;
                    pattern += "|";
                }
                pattern += s.pattern;
            }
            if (sub_len > input_len && input_len >= 0)
                sub_len = input_len;
            pattern += ")";
            RegexPart next = buildRegexPart(JsonUtils.sliceArray(expr, 1), input_len - sub_len);
            return new RegexPart(pattern + next.pattern, sub_len);
        } else {
            return buildRegexPart(JsonUtils.sliceArray(expr, 1), input_len);
        }
    }

    /**
     * Wraps the bounded pattern in anchors, so the whole input must match.
     */
    private Pattern compilePattern(int len) {
        RegexPart me = buildRegexPart(expressions, len);
        String pat = "^(" + me.pattern;
        pat += ")$";
        if (pat == "^()$") return null;
        return Pattern.compile(pat);
    }

    /**
     * Builds the full pattern with a budget of -1, which matchesCode then uses.
     */
    private void updateRegex() {
        RegexPart me = buildRegexPart(expressions, -1);
        String pat = "^(" + me.pattern;
        pat += ")$";
        regex = pat;
    }


    /**
     * The first character of str is left out of the match.
     */
    public boolean matchesCode(String str) {
        Pattern p = Pattern.compile(regex);
        if (p == null) return false;
        Matcher m = p.matcher(str.substring(1));
        return m.matches();
    }
    /**
     * Turns the description into a resource key by lowercasing it, changing hyphens and spaces to
     * underscores, dropping other characters and cutting it to 50 characters. "Start-Up Test!"
     * becomes start_up_test. If no such string resource exists, the raw description is returned.
     */
    public String getLocalizedDescription() {
        String loc = description.toLowerCase().replaceAll("-", "_").replaceAll(" ", "_").replaceAll("[^A-Za-z0-9_]", "");
        if (loc.length() > 50) loc = loc.substring(0, 50);
        Context con = AppDelegate.getContext();
        int rv = con.getResources().getIdentifier(loc, "string", con.getPackageName());
        if (rv == 0) return description;
        return con.getString(rv);
    }
    /**
     * The pattern is bounded to the length of the text after the first character. For example,
     * "X12" is tested as a 2-digit prefix of the command.
     */
    public boolean matchesInput(String str) {
        if (expressions != null) {
            String sub = str.substring(1);
            Pattern p = compilePattern(sub.length());
            Matcher m = p.matcher(sub);
            if (m.matches()) return true;
        } else {
            Log.e("CommandItem", "Missing Expression");
        }
        return false;
    }

    public List<Integer> findMatchingDigits(String str, List<Integer> ignore) {
        List<Integer> rv = new ArrayList<Integer>(10);
        if (expressions != null) {
            String sub = str.substring(1);
            Pattern p = null;
            for (Integer i=0; i<10; ++i) {
                if (ignore.contains(i)) continue;
                // str.length() is the length of sub with one digit added. The pattern is compiled
                // once, and only if some digit is not in the ignore list.
                if (p == null) { p = compilePattern(str.length()); }
                if (p != null) {
                    // A digit is kept when the input plus that digit is still a valid prefix of
                    // this command.
                    Matcher m = p.matcher(sub + i);
                    if (m.matches()) {
                        rv.add(i);
                    }
                }
            }
        } else {
            Log.e("CommandItem", "Missing Expression");
        }
        return rv;
    }

    private String description;

    /**
     * Missing keys leave fields null; without expressions the command matches no input.
     */
    public CommandItem(JSONObject source) {
        description = JsonUtils.getString(source, "Description");
        code = JsonUtils.getString(source, "Code");
        expressions = JsonUtils.getArray(source, "Expressions");
        // regex is built here once, so it reflects expressions as they are at construction.
        updateRegex();
    }
}
