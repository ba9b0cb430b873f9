/*
 * Parses a JSON document into four maps of link properties keyed by locale, and looks up an entry
 * by category index and locale. The public constructor runs InitHook first, then parses the string
 * that runInitHook returns with a Gson instance that has CosmosTypeAdapterFactory registered. The
 * query methods pick a map through selectMap. ConfigEntry and ConfigEntryOption also carry writeTo
 * and readFrom methods, which stream their fields through name tables that convert between numeric
 * field ids and JSON member names.
 */
package app.core;

import app.core.LearnMoreConfig.ConfigEntry.ConfigEntryOption;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

/**
 * Learn-more link configuration parsed from JSON.
 *
 * learn_more_n = category (n=1,2,3,4)
 * ConfigEntryOption = the properties (title, footer, url) of a category for one locale
 * Each category is a map with locale as keys and ConfigEntryOption as value.
 * If no entry exists for a locale, the language part of the locale and then "en" is used.
 *
 */

public final class LearnMoreConfig {
    /**
     * Parsed categories, null if parsing failed
     */

    public ConfigEntry data;

    /**
     * Chains through a static helper because no statement may run before this(...); argument
     * expressions can, so InitHook.run() happens before any Gson setup.
     */
    public LearnMoreConfig() {
        this(runInitHook(""));
    }

    private LearnMoreConfig(String file) {
        try {
            // Any exception from building Gson or parsing is swallowed and leaves data at null.
            GsonBuilder parser = new GsonBuilder().registerTypeAdapterFactory(new CosmosTypeAdapterFactory());
            data = parser.create().fromJson(new StringReader(file), ConfigEntry.class);
        } catch (Exception e) {
            // nothing to do if failed
        }
    }

    // runs the init hook before the parsing constructor is entered
    private static String runInitHook(String file) {
        // Called for its side effect only; the argument is returned unchanged.
        InitHook.run();
        return file;
    }

    /**
     * Returns true if the category exists but has no entries
     *
     * @param cat
     * @return
     */
    public final boolean isEmpty(int cat) {
        // Only a category that is present but has no entries gives true. Null data, an index
        // outside 0..3, or a category missing from the JSON (null map) give false.
        boolean condition = false;
        if (data != null) {
            Map<String, ConfigEntryOption> m = selectMap(cat);
            if (m != null) {
                condition = m.size() == 0;
            }
        }
        return condition;
    }

    /**
     * Returns true if the category has at least one entry
     *
     * @param cat
     * @return
     */
    public final boolean isNotEmpty(int cat) {
        // The same false cases as isEmpty apply here, so for a missing category both isEmpty and
        // isNotEmpty return false.
        boolean condition = false;
        if (data != null) {
            Map<String, ConfigEntryOption> m = selectMap(cat);
            if (m != null) {
                condition = m.size() > 0;
            }
        }
        return condition;
    }

    /**
     * Return the entry for a category and locale
     *
     * @param cat    is the ID of the category
     * @param locale is the locale string that will be used to find the config entry
     * @return
     */
    public final ConfigEntryOption findLink(int cat, String locale) {
        Map<String, ConfigEntryOption> m = selectMap(cat);
        ConfigEntryOption entry = null;
        if (m != null) {
            // Lookup order for "de-AT" is the key "de-AT", then "de" (the text before the first
            // '-'), then "en". The result is null if none of these exist or if cat is outside
            // 0..3.
            entry = m.get(locale);

            if (entry == null) {
                // split the locale and find the language only configuration
                String[] existingLocales = locale.split("-");
                // split returns an empty array only when the locale consists solely of '-'
                // characters, so index 0 is read only when this check passes.
                if (existingLocales.length > 0) {
                    entry = m.get(existingLocales[0]);
                }
            }

            if (entry == null) {
                entry = m.get("en");
            }
        }
        return entry;
    }

    /**
     * This function selects the map of a category
     *
     * @param cat
     * @return
     */
    private Map<String, ConfigEntryOption> selectMap(int cat) {
        Map<String, ConfigEntryOption> m = null;
        // Category ids are zero-based: 0 selects learn_more_1 and 3 selects learn_more_4; any
        // other value gives null.
        switch (cat) {
            case 0:
                m = data.learnMore1;
                break;
            case 1:
                m = data.learnMore2;
                break;
            case 2:
                m = data.learnMore3;
                break;
            case 3:
                m = data.learnMore4;
                break;
            default:
                break;
        }
        return m;
    }

    /**
     * The categories of the configuration
     */

    public static class ConfigEntry {

        /**
         * Each map stays null when its member is absent from the JSON, which the emptiness checks
         * treat differently from an empty object.
         */
        @SerializedName("learn_more_1")
        private Map<String, ConfigEntryOption> learnMore1;

        @SerializedName("learn_more_2")
        private Map<String, ConfigEntryOption> learnMore2;

        @SerializedName("learn_more_3")
        private Map<String, ConfigEntryOption> learnMore3;

        @SerializedName("learn_more_4")
        private Map<String, ConfigEntryOption> learnMore4;

        /**
         * Writes the categories; the name table maps each field to its JSON name
         */
        public final void writeTo(Gson gson, JsonWriter out, FieldNameWriter names) throws IOException {
            // Each category is written as the name that names gives for its numeric id, followed
            // by the map. The map is serialized by the adapter that TypeAdapterResolver returns
            // for the token and value.
            out.beginObject();
            if ((Object) this != learnMore1) {
                names.writeFieldName(out, 9);
                LearnMore1MapToken token = new LearnMore1MapToken();
                Map<String, ConfigEntryOption> map = learnMore1;
                TypeAdapterResolver.resolveTypeAdapter(gson, token, map).write(out, map);
            }
            if ((Object) this != learnMore2) {
                names.writeFieldName(out, 1);
                LearnMore2MapToken token = new LearnMore2MapToken();
                Map<String, ConfigEntryOption> map = learnMore2;
                TypeAdapterResolver.resolveTypeAdapter(gson, token, map).write(out, map);
            }
            if ((Object) this != learnMore3) {
                names.writeFieldName(out, 43);
                LearnMore3MapToken token = new LearnMore3MapToken();
                Map<String, ConfigEntryOption> map = learnMore3;
                TypeAdapterResolver.resolveTypeAdapter(gson, token, map).write(out, map);
            }
            if ((Object) this != learnMore4) {
                names.writeFieldName(out, 26);
                LearnMore4MapToken token = new LearnMore4MapToken();
                Map<String, ConfigEntryOption> map = learnMore4;
                TypeAdapterResolver.resolveTypeAdapter(gson, token, map).write(out, map);
            }
            out.endObject();
        }

        /**
         * Reads the categories; the name table maps each JSON name to a field index
         */
        public final void readFrom(Gson gson, JsonReader in, FieldNameReader names) throws IOException {
            // names turns each member name into a numeric id. Ids 9, 25, 26 and 44 fill
            // learnMore4, learnMore1, learnMore3 and learnMore2. A JSON null sets the matching
            // field to null, and values whose id matches no case are skipped, so unknown members
            // are ignored.
            in.beginObject();
            fields:
            while (in.hasNext()) {
                int field = names.readFieldId(in);
                while (true) {
                    // The null check happens before dispatch so the null branch can consume the
                    // token with nextNull. Either way the reader is left at the next member name.
                    boolean notNull = in.peek() != JsonToken.NULL;
                    switch (field) {
                        case 9:
                            if (notNull) {
                                // A new token is built and its adapter fetched from gson on each
                                // read; the raw Map cast leaves the element type unchecked.
                                learnMore4 = (Map) gson.getAdapter(new LearnMore4MapToken()).read(in);
                                continue fields;
                            }
                            learnMore4 = null;
                            in.nextNull();
                            continue fields;
                        case 16:
                            continue;
                        case 25:
                            if (notNull) {
                                learnMore1 = (Map) gson.getAdapter(new LearnMore1MapToken()).read(in);
                                continue fields;
                            }
                            learnMore1 = null;
                            in.nextNull();
                            continue fields;
                        case 26:
                            if (notNull) {
                                learnMore3 = (Map) gson.getAdapter(new LearnMore3MapToken()).read(in);
                                continue fields;
                            }
                            learnMore3 = null;
                            in.nextNull();
                            continue fields;
                        case 44:
                            if (notNull) {
                                learnMore2 = (Map) gson.getAdapter(new LearnMore2MapToken()).read(in);
                                continue fields;
                            }
                            learnMore2 = null;
                            in.nextNull();
                            continue fields;
                        default:
                            in.skipValue();
                            continue fields;
                    }
                }
            }
            // endObject succeeds only when every member value has been consumed, which each branch
            // does by reading, consuming a null or skipping.
            in.endObject();
        }

        /**
         * The properties of a category for one locale
         */
        public static class ConfigEntryOption {
            /**
             * Title text
             */

            @SerializedName("title")
            public String title;

            /**
             * Link text
             */
            @SerializedName("footer")
            public String footer;

            /**
             * Link target
             */
            @SerializedName("url")
            public String url;

            /**
             * Writes the properties; the name table maps each field to its JSON name
             */
            public final void writeTo(JsonWriter out, FieldNameWriter names) throws IOException {
                // Each property is written as the name that names gives for its id, followed by
                // the string. JsonWriter.value(String) emits a JSON null for a null string.
                out.beginObject();
                if ((Object) this != title) {
                    names.writeFieldName(out, 23);
                    out.value(title);
                }
                if ((Object) this != footer) {
                    names.writeFieldName(out, 18);
                    out.value(footer);
                }
                if ((Object) this != url) {
                    names.writeFieldName(out, 29);
                    out.value(url);
                }
                out.endObject();
            }

            /**
             * Reads the properties; booleans are stored as their string form
             */
            public final void readFrom(JsonReader in, FieldNameReader names) throws IOException {
                in.beginObject();
                fields:
                while (in.hasNext()) {
                    // Ids 23, 27 and 42 fill url, title and footer; a JSON null sets the field to
                    // null, and values of unmatched ids are skipped.
                    int field = names.readFieldId(in);
                    while (true) {
                        boolean notNull = in.peek() != JsonToken.NULL;
                        switch (field) {
                            case 13:
                                continue;
                            case 23:
                                if (notNull) {
                                    // Non-boolean scalars go through nextString, which JsonReader
                                    // also accepts for numbers, so 5 becomes "5". An object or
                                    // array value makes nextString throw.
                                    if (in.peek() != JsonToken.BOOLEAN) {
                                        url = in.nextString();
                                        continue fields;
                                    }
                                    // A JSON true is stored as the string "true", and false as
                                    // "false".
                                    url = Boolean.toString(in.nextBoolean());
                                    continue fields;
                                }
                                url = null;
                                in.nextNull();
                                continue fields;
                            case 27:
                                if (notNull) {
                                    if (in.peek() != JsonToken.BOOLEAN) {
                                        title = in.nextString();
                                        continue fields;
                                    }
                                    title = Boolean.toString(in.nextBoolean());
                                    continue fields;
                                }
                                title = null;
                                in.nextNull();
                                continue fields;
                            case 42:
                                if (notNull) {
                                    if (in.peek() != JsonToken.BOOLEAN) {
                                        footer = in.nextString();
                                        continue fields;
                                    }
                                    footer = Boolean.toString(in.nextBoolean());
                                    continue fields;
                                }
                                footer = null;
                                in.nextNull();
                                continue fields;
                            default:
                                in.skipValue();
                                continue fields;
                        }
                    }
                }
                // Reached only after every member of the object has been consumed by one of the
                // branches.
                in.endObject();
            }
        }
    }
}
