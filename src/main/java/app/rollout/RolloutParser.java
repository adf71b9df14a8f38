/*
 * Turns a JSON rollout string into a Rollout and holds a static encoder table, built once at class
 * load, that maps both RolloutParser and Rollout to RolloutSerializer.INSTANCE.
 */
package app.rollout;

import encoding.MapBuilder;

import org.json.JSONException;
import org.json.JSONObject;

// Parses rollout assignments from JSON and holds the encoder configuration for them.
public abstract class RolloutParser {

    public static final com.google.gson.internal.e_2 serializers;

    static {
        // Both classes are encoded by the rollout serializer
        MapBuilder builder = new MapBuilder();
        builder.register(RolloutParser.class, RolloutSerializer.INSTANCE);
        builder.register(Rollout.class, RolloutSerializer.INSTANCE);

        serializers = new com.google.gson.internal.e_2(17, builder);
    }

    public static Rollout parseRollout(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        // Each of the five keys must be present, or the getter throws JSONException and nothing is
        // returned.
        String rolloutId = jsonObject.getString("rolloutId");
        String parameterKey = jsonObject.getString("parameterKey");
        String parameterValue = jsonObject.getString("parameterValue");
        String variantId = jsonObject.getString("variantId");
        long templateVersion = jsonObject.getLong("templateVersion");
        // Long values are cut to their first 256 characters, so a 300-character value keeps 256.
        if (parameterValue.length() > 256) {
            parameterValue = parameterValue.substring(0, 256);
        }

        return new Rollout(rolloutId, parameterKey, parameterValue, variantId, templateVersion);
    }
}
