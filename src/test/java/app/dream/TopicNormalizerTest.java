/*
 * Pins TopicNormalizer.normalize: case, spacing and alias variants fold to one canonical key, kept
 * once in first-seen order, while blank or unknown names drop out.
 */
package app.dream;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class TopicNormalizerTest {
    @Test
    public void canonicalKeysWinAliasesMatchAsTypedAndDuplicatesDrop() {
        assertEquals(Arrays.asList("weather", "tech_ai", "commute"),
                TopicNormalizer.normalize(Arrays.asList("weather", " WEATHER ", "AI", "Tech-AI", "ai", "", "通勤")));
    }

    @Test
    public void unknownAndBlankNamesGiveAnEmptyList() {
        assertEquals(Collections.emptyList(), TopicNormalizer.normalize(Arrays.asList("  ", "sports")));
    }
}
