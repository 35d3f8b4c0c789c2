/*
 * Static helpers for strings: emptiness checks, random text, slicing paths and URLs, and building
 * styled SpannableString text for dialogs. The getDialogSpannable variants color, bold and enlarge
 * one or two character ranges. getErrorSpannable parses a JSON message layout into text with a
 * color and optional bold for each segment, falling back to the raw string on any error. The
 * methods keep no state, and only the getErrorSpannable overloads call one another.
 */
package com.zhy.qianyan.shorthand.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {

    /**
     * Treats null, the literal text "null" and whitespace-only text as empty; e.g. "  " trims to
     * length 0 and gives true.
     */
    public static boolean isEmpty(final String str) {
        return str == null || "null".equals(str) || str.trim().length() < 1;
    }
    /**
     * A null or zero-size list counts as empty.
     */
    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Each of the length positions picks independently and uniformly from the 62 characters in
     * base; a length of 0 or less gives an empty string.
     */
    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
    /**
     * Returns everything before the last occurrence of find, or "" when find is absent; e.g.
     * ("a/b/c.jpg", "/") gives "a/b".
     */
    public static String getPreSubString(String all, String find){
        int index = all.lastIndexOf(find);
        if (index != -1){
            return all.substring(0, index);
        }
        return "";
    }

    /**
     * Takes the text between the last "/" and the last "."; e.g. "pics/a/img.png" gives "img". If
     * the dot is missing or comes before the last slash, substring throws and the url is returned
     * unchanged.
     */
    public static String getUrlName(String url){
        try {
            return url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        }catch (Exception e){
            return url;
        }
    }
    /**
     * Appends a fixed query suffix with px inserted twice; e.g. px 200 gives url +
     * "?imageView2/2/w/200/h/200/q/100".
     */
    public static String getQiNiuPreview(String url, int px){
        return url + "?imageView2/2/w/" + px + "/h/" + px + "/q/100";
    }

    /**
     * Colors, bolds and scales by 1.1 the characters from start up to end; both must lie within
     * the string with start no greater than end, or setSpan throws. The inclusive flags make text
     * later inserted at either edge take on the style.
     */
    public static SpannableString getDialogSpannable(String string, int start, int end) {
        SpannableString spannableString = new SpannableString(string);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.1f);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#359CFF")), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(relativeSizeSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Same styling as the three-argument getDialogSpannable, with a different fixed color.
     */
    public static SpannableString getDialogSpannableYellow(String string, int start, int end) {
        SpannableString spannableString = new SpannableString(string);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.1f);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9702")), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(relativeSizeSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * hexColor goes to Color.parseColor, so it must be in a form such as "#RRGGBB" or "#AARRGGBB",
     * or an IllegalArgumentException is thrown.
     */
    public static SpannableString getDialogSpannable(String string, int start, int end, String hexColor) {
        SpannableString spannableString = new SpannableString(string);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.1f);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(hexColor)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(relativeSizeSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }
    /**
     * Styles two ranges the same way; each range gets its own span objects, because setting one
     * span object again would move it rather than copy it.
     */
    public static SpannableString getDialogSpannable(String string, int start1, int end1, int start2, int end2) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#966dff")), start1, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start1, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.1f), start1, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#966dff")), start2, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start2, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.1f), start2, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static SpannableString getErrorSpannable(String string) {
        return getErrorSpannable(string, false);
    }
    public static SpannableString getErrorSpannable(Throwable throwable) {
        return getErrorSpannable(throwable.getMessage());
    }
    /**
     * Expects {"message":[{"line":[{"text","color","bold"}]}]}. The first pass builds the text,
     * joining messages with "\n"; the second pass styles it. Any parse or span error shows the raw
     * string (a null one as empty) without styles.
     */
    public static SpannableString getErrorSpannable(String string, boolean fs) {
        SpannableString all;
        try {
            JSONObject json = new JSONObject(string);
            JSONArray allMsg = json.getJSONArray("message");
            // With an empty "message" array neither loop runs, and the result is empty text with
            // no spans.
            all = new SpannableString("");
            for (int i = 0; i < allMsg.length(); i++) {
                // optJSONObject yields null for an entry that is not an object, so the next call
                // throws and the whole result falls back to the raw string.
                JSONObject msg = allMsg.optJSONObject(i);
                JSONArray msgLines = msg.getJSONArray("line");
                StringBuilder msgPart = new StringBuilder();
                for (int j = 0; j < msgLines.length(); j++) {
                    JSONObject msgLine = msgLines.optJSONObject(j);
                    msgPart.append(msgLine.getString("text"));
                }
                if (i == 0) {
                    all = new SpannableString(msgPart);
                } else {
                    // Rebuilding from plain text each time loses nothing, because no spans are set
                    // until the second pass.
                    all = new SpannableString(all.toString() + "\n" + msgPart);
                }
            }
            // plainText only measures offsets and is never shown. For messages "ab" and "cd", "ab"
            // covers 0..2, then "\n" is added, so "cd" covers 3..5, matching "ab\ncd".
            StringBuilder plainText = new StringBuilder();
            for (int i = 0; i < allMsg.length(); i++) {
                JSONObject msg = allMsg.optJSONObject(i);
                JSONArray msgLines = msg.getJSONArray("line");
                for (int j = 0; j < msgLines.length(); j++) {
                    JSONObject msgLine = msgLines.optJSONObject(j);
                    String text = msgLine.getString("text");
                    // Only this pass reads color and bold, so a line missing either fails here and
                    // discards the text already built.
                    String color = msgLine.getString("color");
                    boolean bold = msgLine.getBoolean("bold");
                    int start;
                    int end;
                    // plainText is still empty at this point, so this gives the same result as the
                    // general branch.
                    if (j == 0 && i == 0) {
                        start = 0;
                        end = text.length();
                    } else {
                        start = plainText.length();
                        end = start + text.length();
                    }
                    plainText.append(text);
                    // Adds the separator after the last line of every message but the final one,
                    // mirroring the join in the first pass.
                    if (i < allMsg.length() - 1 && j == msgLines.length() - 1) plainText.append("\n");

                    // fs adds a 12 size span to each segment; the true argument makes that size
                    // density-independent.
                    if (fs)
                        all.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Color.parseColor throws on a bad color string, which the catch below turns
                    // into the unstyled fallback.
                    all.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    if (bold) {
                        all.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            all = new SpannableString(string == null ? "" : string);
        }
        return all;
    }
}
