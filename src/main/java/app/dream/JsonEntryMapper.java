/*
 * Turns one member of a JSON container into canonical text through the repository. Kind 0 turns an
 * object key into the quoted key, a colon and the value's canonical JSON. Any other kind turns an
 * array index into the canonical JSON of that element.
 */
package app.dream;

import functions.Mapper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonEntryMapper implements Mapper {
    public final MorningRoutineRepository repository;
    public final Object destination;
    public final int kind;

    public JsonEntryMapper(MorningRoutineRepository repository, Object destination, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.destination = destination;
    }

    @Override
    public final Object invoke(Object key) {
        switch (kind) {
            case 0: {
                String propertyKey = (String) key;
                // opt yields null for an absent key, and that null is passed on to
                // toCanonicalJson.
                return JSONObject.quote(propertyKey) + ":" + repository.toCanonicalJson(((JSONObject) destination).opt(propertyKey));
            }
            default: {
                int index = (Integer) key;
                return repository.toCanonicalJson(((JSONArray) destination).opt(index));
            }
        }
    }
}
