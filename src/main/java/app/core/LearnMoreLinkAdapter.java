package app.core;

import java.io.IOException;

/**
 * Type adapter that reads and writes
 * {@link LearnMoreConfig.ConfigEntry.ConfigEntryOption} values.
 */

public final class LearnMoreLinkAdapter extends awt implements ayf {
    /**
     * The gson instance and the name tables used for reading and writing
     */
    private awi gson;
    private axz reader;
    private axy writer;

    /**
     * Constructor for LearnMoreLinkAdapter
     * @param gson
     * @param reader
     * @param writer
     */
    public LearnMoreLinkAdapter(awi gson, axz reader, axy writer) {
        this.gson = gson;
        this.reader = reader;
        this.writer = writer;
    }

    /**
     * Writes an entry as JSON, or a null value
     * @param out
     * @param value
     * @throws IOException
     */
    @Override
    public final void ˎ(axx out, Object value) throws IOException {
        if (value == null) {
            out.ˋ();
        } else {
            // Any non-null value must be a ConfigEntryOption; anything else throws
            // ClassCastException.
            LearnMoreConfig.ConfigEntry.ConfigEntryOption prop = (LearnMoreConfig.ConfigEntry.ConfigEntryOption) value;
            // Writing uses the write table and reading uses the read table. The two number fields
            // differently, so they are not interchangeable.
            prop.writeTo(out, writer);
        }
    }

    /**
     * Reads an entry from JSON; a null value is skipped and returns null
     * @param in
     * @return
     * @throws IOException
     */
    @Override
    public final Object ˋ(aya in) throws IOException {
        LearnMoreConfig.ConfigEntry.ConfigEntryOption prop;
        // A JSON null yields null, not an object with all fields null.
        if (in.ʽ() == axw.NULL) {
            in.ͺ();
            prop = null;
        } else {
            prop = new LearnMoreConfig.ConfigEntry.ConfigEntryOption();
            prop.readFrom(in, reader);
        }
        return prop;
    }
}
