/*
 * Turns topic names entered by users into canonical topic keys. Each name is trimmed, lowercased
 * with hyphens turned to underscores, and looked up among the keys of topics. Failing that, the
 * trimmed text as entered is looked up in aliases. Results keep first-seen order with no
 * duplicates.
 */
package app.dream;

import app.chunking.ListUtils;
import app.chunking.MapUtils;
import app.text.StringUtils;
import app.tuple.Pair;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class TopicNormalizer {
   public static final LinkedHashMap topics = MapUtils.linkedMapOf(new Pair[]{
      new Pair("weather", new WebTopic("weather", "\u5929\u6c14", "local", "weather", (String)null, 144)),
      new Pair("schedule", new WebTopic("schedule", "\u65e5\u7a0b", "local", "calendar", (String)null, 208)),
      new Pair("todo", new WebTopic("todo", "\u5f85\u529e\u63d0\u9192", "local", "calendar", (String)null, 208)),
      new Pair("commute", new WebTopic("commute", "\u51fa\u95e8\u901a\u52e4", "local", "calendar", (String)null, 240)),
      new Pair("news", new WebTopic("news", "\u8f7b\u4fe1\u606f", "search", "search", "\u4eca\u5929\u503c\u5f97\u5173\u6ce8\u7684\u7b80\u8981\u65b0\u95fb\u6458\u8981", 160)),
      new Pair("tech_ai", new WebTopic("tech_ai", "\u79d1\u6280/AI", "search", "search", "\u4eca\u5929\u79d1\u6280\u548c\u4eba\u5de5\u667a\u80fd\u9886\u57df\u91cd\u8981\u52a8\u6001", 224)),
      new Pair("health", new WebTopic("health", "\u5065\u5eb7\u751f\u6d3b", "search", "search", "\u4eca\u5929\u5065\u5eb7\u751f\u6d3b\u65b9\u5f0f\u76f8\u5173\u8d44\u8baf", 224)),
      new Pair("traffic", new WebTopic("traffic", "\u4ea4\u901a\u51fa\u884c", "search", "search", "\u4eca\u5929\u4ea4\u901a\u51fa\u884c\u63d0\u9192", 160))
   });
   /**
    * Alias keys are matched against the trimmed text exactly, not lowercased. "AI" maps to
    * tech_ai, but "ai" matches neither map and is dropped.
    */
   public static final Map aliases = MapUtils.mapOf(new Pair[]{
      new Pair("\u5929\u6c14", "weather"),
      new Pair("\u65e5\u7a0b", "schedule"),
      new Pair("\u5f85\u529e\u63d0\u9192", "todo"),
      new Pair("\u5f85\u529e/\u63d0\u9192", "todo"),
      new Pair("\u63d0\u9192", "todo"),
      new Pair("\u65b0\u95fb", "news"),
      new Pair("\u4eca\u65e5\u8981\u95fb", "news"),
      new Pair("\u8f7b\u4fe1\u606f", "news"),
      new Pair("\u51fa\u95e8\u901a\u52e4", "commute"),
      new Pair("\u51fa\u95e8/\u901a\u52e4", "commute"),
      new Pair("\u901a\u52e4", "commute"),
      new Pair("\u4ea4\u901a\u53d8\u5316", "traffic"),
      new Pair("\u4ea4\u901a\u51fa\u884c", "traffic"),
      new Pair("\u79d1\u6280/AI", "tech_ai"),
      new Pair("\u79d1\u6280", "tech_ai"),
      new Pair("AI", "tech_ai"),
      new Pair("techai", "tech_ai"),
      new Pair("\u5065\u5eb7\u751f\u6d3b", "health")
   });

   // Maps entered topic names to their canonical keys, dropping unknown and duplicate ones.
   public static List normalize(List topicNames) {
      // The LinkedHashSet drops duplicates while keeping first-seen order, so ["news", "WEATHER",
      // "weather"] becomes [news, weather].
      Collection out = new LinkedHashSet();

      for(Object element : topicNames) {
         String raw = (String)element;
         String text = StringUtils.trim(raw).toString();
         String normalized = null;
         // Blank entries are skipped. "Tech-AI " trims to "Tech-AI", lowers to "tech-ai" and
         // becomes the key "tech_ai".
         if (!StringUtils.isBlank(text)) {
            String lowered = text.toLowerCase(Locale.ROOT);
            String key = StringUtils.replace(lowered, "-", "_", false);
            // A canonical key takes precedence over an alias lookup.
            normalized = topics.containsKey(key) ? key : (String)aliases.get(text);
         }

         if (normalized != null) {
            out.add(normalized);
         }
      }

      return ListUtils.toList(out);
   }
}
