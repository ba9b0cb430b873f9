package app.core;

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

    public LearnMoreConfig() {
        // The static call in the this(...) argument runs InitHook.run() before the parsing
        // constructor body. A statement in this constructor could not run first, because this(...)
        // must come first.
        this(runInitHook(""));
    }

    private LearnMoreConfig(String file) {
        // Any parse or cast failure leaves data null.
        try {
            awm parser = new awm();
            Object obj = parser.ˋ().ˎ(new StringReader(file), ConfigEntry.class);
            data = axd.ˊ(ConfigEntry.class).cast(obj);
        } catch (Exception e) {
            // nothing to do if failed
        }
    }

    // runs the init hook before the parsing constructor is entered
    private static String runInitHook(String file) {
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
        // Returns false when data is null or cat is unknown. So isEmpty and isNotEmpty can both be
        // false; they are not negations of each other.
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
        // data must be non-null here: selectMap reads its fields directly and this method does not
        // check it.
        Map<String, ConfigEntryOption> m = selectMap(cat);
        ConfigEntryOption entry = null;
        if (m != null) {
            // Lookup order is the exact locale, then the part before the first "-", then "en".
            // Example: "pt-BR" tries "pt-BR", "pt", "en". A locale such as "pt_BR" is not split.
            entry = m.get(locale);

            if (entry == null) {
                // split the locale and find the language only configuration
                String[] existingLocales = locale.split("-");
                // split drops trailing empty strings, so a locale of only "-" yields an empty
                // array; hence the length check.
                if (existingLocales.length > 0) {
                    entry = m.get(existingLocales[0]);
                }
            }

            if (entry == null) {
                entry = m.get("en");
            }
        }
        // Null when the category is unknown or none of the tried keys exist.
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
        // cat is zero-based: 0 selects learn_more_1 and 3 selects learn_more_4. Any other value
        // gives null.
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

        @awv(ˋ = "learn_more_1")
        private Map<String, ConfigEntryOption> learnMore1;

        @awv(ˋ = "learn_more_2")
        private Map<String, ConfigEntryOption> learnMore2;

        @awv(ˋ = "learn_more_3")
        private Map<String, ConfigEntryOption> learnMore3;

        @awv(ˋ = "learn_more_4")
        private Map<String, ConfigEntryOption> learnMore4;

        /**
         * Writes the categories; the name table maps each field to its JSON name
         */
        public final void writeTo(awi gson, axx out, axy names) throws IOException {
            out.ˎ();
            if ((Object) this != learnMore1) {
                names.ॱ(out, 9);
                LearnMore1MapToken token = new LearnMore1MapToken();
                Map<String, ConfigEntryOption> map = learnMore1;
                ayb.ˎ(gson, token, map).ˎ(out, map);
            }
            if ((Object) this != learnMore2) {
                names.ॱ(out, 1);
                LearnMore2MapToken token = new LearnMore2MapToken();
                Map<String, ConfigEntryOption> map = learnMore2;
                ayb.ˎ(gson, token, map).ˎ(out, map);
            }
            if ((Object) this != learnMore3) {
                names.ॱ(out, 43);
                LearnMore3MapToken token = new LearnMore3MapToken();
                Map<String, ConfigEntryOption> map = learnMore3;
                ayb.ˎ(gson, token, map).ˎ(out, map);
            }
            if ((Object) this != learnMore4) {
                names.ॱ(out, 26);
                LearnMore4MapToken token = new LearnMore4MapToken();
                Map<String, ConfigEntryOption> map = learnMore4;
                ayb.ˎ(gson, token, map).ˎ(out, map);
            }
            out.ˎ(3, 5, "}");
        }

        /**
         * Reads the categories; the name table maps each JSON name to a field index
         */
        public final void readFrom(awi gson, aya in, axz names) throws IOException {
            in.ˊ();
            fields:
            while (in.ˎ()) {
                // Field indices come from the read table. They do not match the indices passed to
                // the write table in writeTo.
                int field = names.ˎ(in);
                while (true) {
                    // A JSON null sets the field to null rather than keeping its previous value.
                    boolean notNull = in.ʽ() != axw.NULL;
                    switch (field) {
                        case 9:
                            if (notNull) {
                                // Each category uses its own type token so the generic Map<String,
                                // ConfigEntryOption> type is kept for the map adapter.
                                learnMore4 = (Map) gson.ॱ(new LearnMore4MapToken()).ˋ(in);
                                continue fields;
                            }
                            learnMore4 = null;
                            in.ᐝ();
                            continue fields;
                        case 16:
                            continue;
                        case 25:
                            if (notNull) {
                                learnMore1 = (Map) gson.ॱ(new LearnMore1MapToken()).ˋ(in);
                                continue fields;
                            }
                            learnMore1 = null;
                            in.ᐝ();
                            continue fields;
                        case 26:
                            if (notNull) {
                                learnMore3 = (Map) gson.ॱ(new LearnMore3MapToken()).ˋ(in);
                                continue fields;
                            }
                            learnMore3 = null;
                            in.ᐝ();
                            continue fields;
                        case 44:
                            if (notNull) {
                                learnMore2 = (Map) gson.ॱ(new LearnMore2MapToken()).ˋ(in);
                                continue fields;
                            }
                            learnMore2 = null;
                            in.ᐝ();
                            continue fields;
                        // Names outside the table fall through here and leave all fields
                        // unchanged.
                        default:
                            in.ͺ();
                            continue fields;
                    }
                }
            }
            in.ˏ();
        }

        /**
         * The properties of a category for one locale
         */
        public static class ConfigEntryOption {
            /**
             * Title text
             */

            @awv(ˋ = "title")
            public String title;

            /**
             * Link text
             */
            @awv(ˋ = "footer")
            public String footer;

            /**
             * Link target
             */
            @awv(ˋ = "url")
            public String url;

            /**
             * Writes the properties; the name table maps each field to its JSON name
             */
            public final void writeTo(axx out, axy names) throws IOException {
                out.ˎ();
                if ((Object) this != title) {
                    names.ॱ(out, 23);
                    out.ˊ(title);
                }
                if ((Object) this != footer) {
                    names.ॱ(out, 18);
                    out.ˊ(footer);
                }
                if ((Object) this != url) {
                    names.ॱ(out, 29);
                    out.ˊ(url);
                }
                out.ˎ(3, 5, "}");
            }

            /**
             * Reads the properties; booleans are stored as their string form
             */
            public final void readFrom(aya in, axz names) throws IOException {
                in.ˊ();
                fields:
                while (in.ˎ()) {
                    int field = names.ˎ(in);
                    while (true) {
                        boolean notNull = in.ʽ() != axw.NULL;
                        // These indices also come from the read table and differ from those used
                        // in writeTo.
                        switch (field) {
                            case 13:
                                continue;
                            case 23:
                                if (notNull) {
                                    if (in.ʽ() != axw.BOOLEAN) {
                                        url = in.ॱॱ();
                                        continue fields;
                                    }
                                    url = Boolean.toString(in.ʼ());
                                    continue fields;
                                }
                                url = null;
                                in.ᐝ();
                                continue fields;
                            case 27:
                                if (notNull) {
                                    if (in.ʽ() != axw.BOOLEAN) {
                                        title = in.ॱॱ();
                                        continue fields;
                                    }
                                    title = Boolean.toString(in.ʼ());
                                    continue fields;
                                }
                                title = null;
                                in.ᐝ();
                                continue fields;
                            case 42:
                                if (notNull) {
                                    if (in.ʽ() != axw.BOOLEAN) {
                                        footer = in.ॱॱ();
                                        continue fields;
                                    }
                                    footer = Boolean.toString(in.ʼ());
                                    continue fields;
                                }
                                footer = null;
                                in.ᐝ();
                                continue fields;
                            default:
                                in.ͺ();
                                continue fields;
                        }
                    }
                }
                in.ˏ();
            }
        }
    }
}
