/*
 * One Mapper whose mode, fixed at construction, picks among unrelated conversions: trimming and
 * blank checks, splitting text into short display lines, unwrapping exception causes, checking
 * cloud results, normalizing script text, parsing HTTP bodies and content types, opening URL
 * connections, and filtering run records. Each invoke call casts its input to the type its mode
 * expects. Any throwable raised inside, including checked ones from URL or JSON work, leaves
 * invoke as itself through rethrow.
 */
package app.review;

import androidx.activity.ActivityCompatUnreachable;
import androidx.activity.d0_2;
import app.chunking.LineSequence;
import app.chunking.ListUtils;
import kotlin.collections.EmptyList;
import app.dream.CloudDreamResult;
import app.dream.CloudMorningPackageResult;
import app.dream.HttpBinaryResponse;
import app.dream.MorningRunRecord;
import app.dream.RunLogStore;
import app.dream.ScriptSegment;
import app.dream.SystemGetResponse;
import app.dream.support.PayHelper;
import app.dream3.DreamUtils;
import kotlin.Unit;
import functions.Mapper;
import app.text.StringUtils;
import java.nio.charset.StandardCharsets;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class TextTransform implements Mapper {

    /**
     * Chooses the branch: 0 to 28 are matched explicitly, and any other value returns
     * Unit.INSTANCE.
     */
    public final int mode;

    public TextTransform(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            switch (this.mode) {
                case 0:
                    return StringUtils.trim((String) input).toString();
                case 1:
                    return !StringUtils.isBlank((String) input);
                case 2:
                    String content = (String) input;
                    // Runs of whitespace, newlines included, become one space before splitting, so
                    // line breaks in the source never reach the output.
                    Pattern whitespacePattern = Pattern.compile("\\s+");
                    String cleanContent = whitespacePattern.matcher(content).replaceAll(" ");
                    String trimmedContent = StringUtils.trim(cleanContent).toString();
                    Object lines;
                    // Text that is blank after collapsing yields EmptyList rather than an empty
                    // list.
                    if (StringUtils.isBlank(trimmedContent)) {
                        lines = EmptyList.INSTANCE;
                    } else {
                        // split after sentence and clause punctuation, keeping each mark with its sentence
                        Pattern sentencePattern = Pattern.compile("(?<=[。！？；，、])");
                        Matcher sentenceMatcher = sentencePattern.matcher(trimmedContent);
                        List sentences;
                        // Matches are zero-width and sit just after each mark. For 你好，世界。 the loop
                        // yields 你好，, 世界。 and a trailing empty piece, which the blank filter below
                        // drops. Text with no mark stays a single sentence.
                        if (!sentenceMatcher.find()) {
                            sentences = PayHelper.listOf(trimmedContent.toString());
                        } else {
                            ArrayList builder = new ArrayList(10);
                            int lastEnd = 0;
                            do {
                                int matchStart = sentenceMatcher.start();
                                CharSequence part = trimmedContent.subSequence(lastEnd, matchStart);
                                builder.add(part.toString());
                                lastEnd = sentenceMatcher.end();
                            } while (sentenceMatcher.find());
                            builder.add(trimmedContent.subSequence(lastEnd, trimmedContent.length()).toString());
                            sentences = builder;
                        }
                        ArrayList nonEmptySentences = new ArrayList();
                        Iterator sentencesIter = sentences.iterator();
                        while (sentencesIter.hasNext()) {
                            Object obj = sentencesIter.next();
                            String sentence = (String) obj;
                            if (!StringUtils.isBlank(sentence)) {
                                nonEmptySentences.add(obj);
                            }
                        }
                        // join sentences into chunks of up to 16 characters, cutting anything over 32
                        ArrayList chunkedSegments = new ArrayList();
                        Iterator nonEmptyIter = nonEmptySentences.iterator();
                        String current = "";
                        while (nonEmptyIter.hasNext()) {
                            String nextSeg = (String) nonEmptyIter.next();
                            String combined = current + nextSeg;
                            // Joining stops once adding the next sentence would pass 16
                            // characters, but a blank current always absorbs it. Sentences of 10,
                            // 10 and 5 characters give chunks of 10 and 15: the second does not
                            // fit after the first, and the third fits after the second.
                            if (!StringUtils.isBlank(current) && combined.length() > 16) {
                                String currentTrimmed = StringUtils.trim(current).toString();
                                chunkedSegments.add(currentTrimmed);
                                current = nextSeg;
                            } else {
                                current = combined;
                            }
                            // Only a chunk over 32 is cut, 16 characters at a time, so a lone
                            // 40-character sentence emits 16 and keeps 24 for further joining; the
                            // clamp keeps substring inside the string.
                            while (current.length() > 32) {
                                String headSegment = StringUtils.take(16, current);
                                String headTrimmed = StringUtils.trim(headSegment).toString();
                                chunkedSegments.add(headTrimmed);
                                int substringStart = 16;
                                int currentLength = current.length();
                                if (substringStart > currentLength) {
                                    substringStart = currentLength;
                                }
                                current = current.substring(substringStart);
                            }
                        }
                        // Without this step the last pending chunk would be lost.
                        if (!StringUtils.isBlank(current)) {
                            String finalTrimmed = StringUtils.trim(current).toString();
                            chunkedSegments.add(finalTrimmed);
                        }
                        ArrayList finalSegments = new ArrayList();
                        Iterator segmentsIter = chunkedSegments.iterator();
                        while (segmentsIter.hasNext()) {
                            Object segObj = segmentsIter.next();
                            String segment = (String) segObj;
                            List visualSplits;
                            // Segments longer than 32 are sliced into 16-character pieces with the
                            // remainder last, so 40 gives 16, 16 and 8; shorter segments pass
                            // through whole.
                            if (segment.length() <= 32) {
                                visualSplits = PayHelper.listOf(segment);
                            } else {
                                d0_2.k(16, 16);
                                int segLength = segment.length();
                                // Ceiling division sizes the list, so 40 characters give 2 + 1 = 3
                                // pieces.
                                int segmentCount = segLength / 16 + (segLength % 16 == 0 ? 0 : 1);
                                ArrayList pieces = new ArrayList(segmentCount);
                                int splitStart = 0;
                                while (splitStart >= 0 && splitStart < segLength) {
                                    int splitEnd = splitStart + 16;
                                    int endIdx = (splitEnd >= 0 && splitEnd <= segLength) ? splitEnd : segLength;
                                    CharSequence piece = segment.subSequence(splitStart, endIdx);
                                    String pieceText = piece instanceof String ? (String) piece : piece.toString();
                                    pieces.add(pieceText);
                                    splitStart = splitEnd;
                                }
                                visualSplits = pieces;
                            }
                            ListUtils.addAll(visualSplits, finalSegments);
                        }
                        lines = finalSegments;
                    }
                    return new LineSequence(1, lines);
                case 3:
                    // Yields the wrapped cause, or null when the throwable has none; modes 7, 9,
                    // 15 and 19 to 25 do the same.
                    return ((Throwable) input).getCause();
                case 4:
                    CloudMorningPackageResult packageResult = (CloudMorningPackageResult) input;
                    // Counts only when script is present and at least one of the two item
                    // lists is nonempty.
                    return packageResult.script != null
                            && (!packageResult.ttsParts.isEmpty() || !packageResult.audioParts.isEmpty());
                case 5:
                    return Unit.INSTANCE;
                case 6:
                    return Unit.INSTANCE;
                case 7:
                    return ((Throwable) input).getCause();
                case 8:
                    CloudDreamResult dreamResult = (CloudDreamResult) input;
                    // Same acceptance rule as mode 4, applied to a dream result.
                    return dreamResult.script != null
                            && (!dreamResult.ttsParts.isEmpty() || !dreamResult.audioParts.isEmpty());
                case 9:
                    return ((Throwable) input).getCause();
                case 10:
                    // Each call returns a distinct new instance; mode 26 does the same.
                    return new Object();
                case 11:
                    return Unit.INSTANCE;
                case 12:
                    ScriptSegment scriptSegment = (ScriptSegment) input;
                    String rawText = scriptSegment.text;
                    // text containing U+FFFD was already decoded badly and is dropped
                    if (rawText.indexOf(65533, 0) >= 0) {
                        // Reported before the segment is dropped, and callers receive null for it.
                        ActivityCompatUnreachable.report("text_replacement_character: U+FFFD");
                        return null;
                    }
                    // Encoded spaces in hex, decimal and named form, no-break spaces and narrow
                    // no-break spaces all become ordinary spaces.
                    String hexSpaced = StringUtils.replace(rawText, "&#x20;", " ", true);
                    String decimalSpaced = StringUtils.replace(hexSpaced, "&#32;", " ", true);
                    String entitySpaced = StringUtils.replace(decimalSpaced, "&nbsp;", " ", true);
                    entitySpaced = entitySpaced.replace('\u00A0', ' ');
                    String narrowSpaced = entitySpaced.replace('\u202F', ' ');
                    // Characters from U+200B to U+200F, plus U+2060 and U+FEFF, are removed
                    // outright rather than replaced with spaces.
                    Pattern zeroWidthPattern = Pattern.compile("[\\u200B-\\u200F\\u2060\\uFEFF]");
                    String visibleText = zeroWidthPattern.matcher(narrowSpaced).replaceAll("");
                    // CRLF is turned into LF before lone CRs are, so a Windows line break becomes
                    // one newline instead of two.
                    String unixLines = StringUtils.replace(visibleText, "\r\n", "\n", false);
                    String normalizedText = unixLines.replace('\r', '\n');
                    // Trimming last removes spaces that the replacements above left at either end.
                    return StringUtils.trim(normalizedText).toString();
                case 13:
                    // Modes 13 and 14 always answer false, whatever the input.
                    return Boolean.FALSE;
                case 14:
                    return Boolean.FALSE;
                case 15:
                    return ((Throwable) input).getCause();
                case 16:
                    SystemGetResponse response = (SystemGetResponse) input;
                    // Bytes are decoded as UTF-8 regardless of the declared content type;
                    // malformed JSON raises JSONException, which leaves through rethrow.
                    String json = new String(response.bytes, StandardCharsets.UTF_8);
                    return new JSONObject(json);
                case 17:
                    String urlString = (String) input;
                    // A malformed string throws MalformedURLException. The cast fails with
                    // ClassCastException for schemes whose connection is not HTTP, such as file:,
                    // and opening does not yet connect.
                    URL url = new URL(urlString);
                    URLConnection connection = url.openConnection();
                    return (HttpURLConnection) connection;
                case 18:
                    SystemGetResponse typedResponse = (SystemGetResponse) input;
                    String rawType = typedResponse.contentType;
                    // A missing Content-Type gives an empty type. Parameters after ';' are dropped
                    // and the rest is trimmed and lower-cased with Locale.ROOT to avoid
                    // locale-specific casing, so Text/HTML; charset=UTF-8 becomes text/html.
                    String typeBase = rawType != null ? rawType : "";
                    String typeValue = StringUtils.trim(StringUtils.substringBefore(typeBase, ';')).toString();
                    String typeLower = typeValue.toLowerCase(Locale.ROOT);
                    return new HttpBinaryResponse(typedResponse.bytes, typeLower, -1L, "");
                case 19:
                    return ((Throwable) input).getCause();
                case 20:
                    return ((Throwable) input).getCause();
                case 21:
                    return ((Throwable) input).getCause();
                case 22:
                    return ((Throwable) input).getCause();
                case 23:
                    return ((Throwable) input).getCause();
                case 24:
                    return ((Throwable) input).getCause();
                case 25:
                    return ((Throwable) input).getCause();
                case 26:
                    return new Object();
                case 27:
                    MorningRunRecord record = (MorningRunRecord) input;
                    // True for every superseded record; a record that is not superseded counts
                    // only when DreamUtils.isDream accepts it.
                    if (!record.superseded) {
                        Object lock = RunLogStore.LOCK;
                        if (DreamUtils.isDream(record)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                    return false;
                case 28:
                    return Unit.INSTANCE;
                default:
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // The original throwable propagates unchanged; this throw keyword is never reached,
            // because rethrow always throws first.
            throw rethrow(thrown);
        }
    }

    // passes checked exceptions from URL and JSON handling through unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so it never fails at runtime, and any throwable, checked or
        // not, is thrown as is.
        throw (T) thrown;
    }
}
