/*
 * Turns loosely formatted model text into a GeneratedScript. repairJson rewrites frequent JSON
 * slips. extractJsonObject cuts the span from the first opening brace to the last closing brace
 * and parses it. parseScript builds checked segments from that object; their parameter and return
 * types let the three be chained in that order. FALLBACK_SCRIPT is a fixed three-segment script
 * built once when the class loads.
 */
package app.dream;

import app.text.StringUtils;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chunking.ListUtils;
import kotlin.collections.builders.ListBuilder;
import app.dream.support.PayHelper;

public abstract class ScriptParser {
    public static final GeneratedScript FALLBACK_SCRIPT;

    static {
        kotlin.collections.EmptyList emptyList = kotlin.collections.EmptyList.INSTANCE;
        // Its segments use the tones soft, warm and calm with pauses of 850, 700 and 900 ms and no
        // emphasis words; both its title and its source are "fallback".
        FALLBACK_SCRIPT = new GeneratedScript("fallback", "[解析降级脚本] 温和、自然，语速略慢。", ListUtils.listOf(new ScriptSegment[]{new ScriptSegment("早上好。先不用急着看手机。", "soft", 850, emptyList), new ScriptSegment("外面天已经亮了，今天的事情可以慢慢开始。", "warm", 700, emptyList), new ScriptSegment("先喝口水，把灯打开。今天就从这里慢慢开始。", "calm", 900, emptyList)}), "fallback", emptyList, "");
    }

    public static GeneratedScript parseScript(JSONObject root, String source) {
        // Missing keys fall back: title to "gentle" and the delivery note to an empty string. A
        // missing or non-array segments value acts as an empty array and so ends in the error
        // below.
        String title = root.optString("title", "gentle");
        String deliveryNote = root.optString("delivery_note", "");
        JSONArray segmentsArr = root.optJSONArray("segments");
        if (segmentsArr == null) {
            segmentsArr = new JSONArray();
        }
        ListBuilder segments = PayHelper.createBulletList();
        int segLen = segmentsArr.length();
        for (int i = 0; i < segLen; i++) {
            JSONObject o = segmentsArr.optJSONObject(i);
            // Entries that are not objects, or whose text is blank, are skipped without error.
            // Tone defaults to "warm", and pause_after_ms defaults to 650 when absent or not
            // convertible to an int. Example: [{"text":"Hi"},{"text":"  "},5] yields one segment
            // ("Hi", "warm", 650, no emphasis).
            if (o != null) {
                String text = androidx.activity.SharedSteps.optString(o, "text", "");
                if (!StringUtils.isBlank(text)) {
                    String tone = o.optString("tone", "warm");
                    tone.getClass();
                    int pause = o.optInt("pause_after_ms", 650);
                    List emphasis;
                    JSONArray emphasisArr = o.optJSONArray("emphasis");
                    if (emphasisArr != null) {
                        ListBuilder empBuilder = PayHelper.createBulletList();
                        int empLen = emphasisArr.length();
                        for (int j = 0; j < empLen; j++) {
                            String str = emphasisArr.optString(j);
                            str.getClass();
                            // Emphasis words are trimmed and blank ones dropped, so ["  slow ", "
                            // "] becomes ["slow"].
                            String trimmed = StringUtils.trim(str).toString();
                            if (!StringUtils.isBlank(trimmed)) {
                                empBuilder.add(trimmed);
                            }
                        }
                        emphasis = PayHelper.sealList(empBuilder);
                    } else {
                        emphasis = kotlin.collections.EmptyList.INSTANCE;
                    }
                    segments.add(new ScriptSegment(text, tone, pause, emphasis));
                }
            }
        }
        ListBuilder segmentList = PayHelper.sealList(segments);
        // With at least one segment the result gets an empty context list. Otherwise the method
        // ends in the error helper, and the null return after it is reached only if that helper
        // returns.
        if (!segmentList.isEmpty()) {
            title.getClass();
            deliveryNote.getClass();
            return new GeneratedScript(title, deliveryNote, segmentList, source, kotlin.collections.EmptyList.INSTANCE, "");
        }
        androidx.activity.e_2.throwIllegalArgument("No valid segments found");
        return null;
    }

    public static JSONObject extractJsonObject(String text) throws JSONException {
        String result = StringUtils.trim(text).toString();
        // Example: text with a short lead-in before {"a":1} yields {"a":1}. With two objects,
        // "{..} and {..}", the whole span is parsed and JSONObject throws JSONException. When no
        // opening brace comes before a closing one, the error helper runs.
        int start = StringUtils.indexOf(result, "{", 0, false, 6);
        int end = StringUtils.lastIndexOf(6, result, "}");
        if (start != -1 && end != -1 && end >= start) {
            String jsonStr = result.substring(start, end + 1);
            return new JSONObject(jsonStr);
        }
        androidx.activity.e_2.throwIllegalArgument("No JSON object found");
        return null;
    }

    public static String repairJson(String raw) {
        String s = StringUtils.trim(raw).toString();
        // drop trailing commas before a closing brace or bracket
        Pattern p1 = Pattern.compile(",\\s*([}\\]])");
        p1.getClass();
        s.getClass();
        // Example: [1,2,] becomes [1,2] and {"a":1,} becomes {"a":1}.
        String s1 = p1.matcher(s).replaceAll("$1");
        s1.getClass();
        // wrap unquoted non-numeric values after a quoted key in quotes
        Pattern p2 = Pattern.compile("\"\\s*:\\s*+(?!(?:true|false|null)\\s*[,}\\]]|-\\d)([^{}\\[\\]\",\\d][^{}\\[\\]]*?)(\\s*[,}\\]])");
        p2.getClass();
        // For example, {"tone": warm} becomes {"tone": "warm"}. A value that starts with a digit,
        // a minus and a digit, a quote, a comma or a bracket, and true, false or null, are left
        // as they are, so {"n": -5} is unchanged, as is a colon inside a quoted string.
        String s2 = p2.matcher(s1).replaceAll("\": \"$1\"$2");
        s2.getClass();
        // strip markdown code fences
        Pattern p3 = Pattern.compile("```(?:json)?\\s*");
        p3.getClass();
        // Fences are removed only after the two JSON fixes, so those run on text that may still
        // hold them; "```json\n{...}\n```" ends as "{...}\n".
        String s3 = p3.matcher(s2).replaceAll("");
        s3.getClass();
        Pattern p4 = Pattern.compile("```");
        p4.getClass();
        String s4 = p4.matcher(s3).replaceAll("");
        s4.getClass();
        return s4;
    }
}
