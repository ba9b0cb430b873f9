/*
 * Models the services response as nested objects: allowed APIs down to analytics endpoint
 * settings, a list of denied API names, and a license holding a state, an expiry and a per-service
 * license status. Each class pairs a write method that emits its fields with a JsonWriter and a
 * read method that fills its fields from a JsonReader. Field names are exchanged as integer ids
 * through FieldNameWriter and FieldNameReader, and the read methods dispatch on those ids. Nested
 * objects, maps and lists are handed to adapters obtained from the supplied Gson. Every read
 * method follows one pattern: open the object, and for each name get its id and peek whether the
 * value is JSON null. A null sets the field to null and consumes the token; a known id stores the
 * value; any other id skips the whole value; the object is closed at the end.
 */
package com.telteno.ms.doorman;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.FieldNameReader;
import app.core.FieldNameWriter;
import app.core.HeadersTypeToken;
import app.core.ParamsTypeToken;
import app.core.StringListTypeToken;
import app.core.TypeAdapterResolver;

public class DoormanServicesJSON
{

    /**
     * Filled by readJson under id 30, and set to null when the JSON value is null.
     */
    public AllowedApis allowed_apis;
    /**
     * Read through the adapter Gson returns for StringListTypeToken; the raw cast needs that
     * adapter to produce an ArrayList.
     */
    public ArrayList<String> denies_apis;
    public License license;

    /**
     * A non-static inner class, so each instance belongs to an enclosing DoormanServicesJSON.
     */
    public class AllowedApis
    {

        public Dis2 dis2;

        /**
         * A separate type from License.Service.Dis2: this one holds Analytics, the other holds
         * LicenseStatus.
         */
        public class Dis2
        {

            public Analytics analytics;

            public class Analytics
            {

                /**
                 * A primitive, so it stays 0 when the JSON omits it or gives null.
                 */
                public int ttl;
                /**
                 * Read and written through adapters for HeadersTypeToken; params below uses
                 * ParamsTypeToken in the same way.
                 */
                public HashMap<String, String> headers;
                public HashMap<String, String> params;
                public String serviceUrl;


                /**
                 * Writes ttl first, then serviceUrl, headers and params; each name comes from
                 * passing an integer id to fieldWriter.
                 */
                public final void writeAnalytics(Gson gson, JsonWriter writer, FieldNameWriter fieldWriter)
                        throws IOException
                {
                    writer.beginObject();
                    fieldWriter.writeFieldName(writer, 38);
                    // Boxing to Integer selects JsonWriter.value(Number); ttl is written
                    // unconditionally because a primitive has no absent state.
                    writer.value(Integer.valueOf(ttl));
                    if ((Object) this != serviceUrl)
                    {
                        fieldWriter.writeFieldName(writer, 4);
                        writer.value(serviceUrl);
                    }
                    if ((Object) this != headers)
                    {
                        fieldWriter.writeFieldName(writer, 0);
                        HeadersTypeToken headers_typeToken = new HeadersTypeToken();
                        // Map serialization is left to the adapter resolved for the headers token
                        // and the current map value.
                        TypeAdapterResolver.resolveTypeAdapter(gson, headers_typeToken, headers).write(writer, headers);
                    }
                    if ((Object) this != params)
                    {
                        fieldWriter.writeFieldName(writer, 22);
                        ParamsTypeToken params_typeToken = new ParamsTypeToken();
                        TypeAdapterResolver.resolveTypeAdapter(gson, params_typeToken, params).write(writer, params);
                    }
                    writer.endObject();
                }

                /**
                 * The reader must be positioned at the start of an object; the method consumes
                 * through its matching end.
                 */
                public final void readAnalytics(Gson gson, JsonReader reader, FieldNameReader indexer)
                        throws IOException
                {
                    int fieldName;
                    reader.beginObject();
                    while (reader.hasNext())
                    {
                        fieldName = indexer.readFieldId(reader);
                        while (true)
                        {
                            boolean called;
                            JsonToken token = reader.peek();
                            // called records whether a real value follows, as opposed to JSON
                            // null.
                            if (token != JsonToken.NULL)
                            {
                                called = true;
                            }
                            else
                            {
                                called = false;
                            }
                            switch (fieldName)
                            {
                                case 11:
                                    if (called)
                                    {
                                        try
                                        {
                                            // JsonReader.nextInt also accepts a quoted number, so
                                            // 300 and "300" both give 300, while 2.5 throws
                                            // NumberFormatException. That exception is rethrown as
                                            // JsonSyntaxException so callers see a Gson parse
                                            // error.
                                            this.ttl = reader.nextInt();
                                        }
                                        catch (NumberFormatException e)
                                        {
                                            throw new JsonSyntaxException(e);
                                        }
                                    }
                                    else
                                    {
                                        // A null ttl is consumed but leaves the field unchanged,
                                        // because an int cannot hold null.
                                        reader.nextNull();
                                    }
                                    break;
                                case 45:
                                    // the same index is checked again
                                    continue;
                                case 15:
                                    if (called)
                                    {
                                        // A JSON boolean is stored as text, so true becomes
                                        // "true". Any other non-null token goes to nextString,
                                        // which turns 8080 into "8080" but throws
                                        // IllegalStateException on an object or array.
                                        if (reader.peek() != JsonToken.BOOLEAN)
                                        {
                                            serviceUrl = reader.nextString();
                                        }else
                                        {
                                            serviceUrl = Boolean.toString(reader.nextBoolean());
                                        }
                                    }
                                    else
                                    {
                                        this.serviceUrl = null;
                                        reader.nextNull();
                                    }

                                    break;
                                case 49:
                                    if (called)
                                    {
                                        HeadersTypeToken headersType = new HeadersTypeToken();
                                        // Uses whatever adapter this Gson instance holds for the
                                        // headers token; the raw cast needs that adapter to yield
                                        // a HashMap.
                                        this.headers = (HashMap) gson.getAdapter(headersType).read(reader);
                                    }
                                    else
                                    {
                                        this.headers = null;
                                        reader.nextNull();
                                    }
                                    break;
                                case 37:
                                    if (called)
                                    {
                                        ParamsTypeToken paramsType = new ParamsTypeToken();
                                        params = (HashMap) gson.getAdapter(paramsType).read(reader);
                                    }
                                    else
                                    {
                                        params = null;
                                        reader.nextNull();
                                    }
                                    break;
                                default:
                                    // An unrecognised id discards its entire value, nested objects
                                    // included, so extra fields do not stop parsing.
                                    reader.skipValue();
                                    break;
                            }
                            // Leaves the inner loop once one value has been handled, so the outer
                            // loop reads the next name.
                            break;
                        }
                    }
                    // Valid only once hasNext is false, that is, after every name and value in the
                    // object has been consumed.
                    reader.endObject();
                }

            }


            /**
             * Delegates the nested Analytics object to the adapter resolved for that class and the
             * current value.
             */
            public final void writeDis2(Gson gson, JsonWriter writer, FieldNameWriter fieldWriter)
                    throws IOException
            {
                writer.beginObject();
                if ((Object) this != analytics)
                {
                    fieldWriter.writeFieldName(writer, 25);
                    Class<Analytics> analytics_typeToken = Analytics.class;
                    TypeAdapterResolver.resolveAdapter(gson, analytics_typeToken, analytics).write(writer, analytics);
                }
                writer.endObject();
            }

            /**
             * Same pattern as readAnalytics, with id 35 as the only stored field.
             */
            public final void readDis2(Gson gson, JsonReader reader, FieldNameReader indexer)
                    throws IOException
            {
                int fieldName;
                reader.beginObject();
                while (reader.hasNext())
                {
                    fieldName = indexer.readFieldId(reader);
                    while (true)
                    {
                        boolean called;
                        JsonToken token = reader.peek();
                        if (token != JsonToken.NULL)
                        {
                            called = true;
                        }
                        else
                        {
                            called = false;
                        }
                        switch (fieldName)
                        {
                            case 13:
                                continue;
                            case 35:
                                if (called)
                                {
                                    Class<Analytics> analytics_typeToken = Analytics.class;
                                    // Uses whatever adapter the Gson instance has registered for
                                    // Analytics, so parsing of the nested object depends on that
                                    // configuration.
                                    this.analytics = (Analytics) gson.getAdapter(TypeToken.get(analytics_typeToken)).read(reader);
                                }
                                else
                                {
                                    this.analytics = null;
                                    reader.nextNull();
                                }
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                        break;
                    }
                }
                reader.endObject();
            }


        }


        /**
         * Emits dis2 through the adapter resolved for this Dis2 class.
         */
        public final void writeAllowedApis(Gson gson, JsonWriter writer, FieldNameWriter fieldWriter)
                throws IOException
        {
            writer.beginObject();
            if ((Object) this != dis2)
            {
                fieldWriter.writeFieldName(writer, 47);
                Class<Dis2> dis2_typeToken = Dis2.class;
                TypeAdapterResolver.resolveAdapter(gson, dis2_typeToken, dis2).write(writer, dis2);
            }
            writer.endObject();
        }

        /**
         * Stores id 41 into dis2 and skips every other id.
         */
        public final void readAllowedApis(Gson gson, JsonReader reader, FieldNameReader indexer)
                throws IOException
        {
            int fieldName;
            reader.beginObject();
            while (reader.hasNext())
            {
                fieldName = indexer.readFieldId(reader);
                while (true)
                {
                    boolean called;
                    JsonToken token = reader.peek();
                    if (token != JsonToken.NULL)
                    {
                        called = true;
                    }
                    else
                    {
                        called = false;
                    }
                    switch (fieldName)
                    {
                        case 16:
                            continue;
                        case 41:
                            if (called)
                            {
                                Class<Dis2> dis2_typeToken = Dis2.class;
                                // A null value here clears dis2 through the else branch instead of
                                // keeping an older object.
                                this.dis2 = (Dis2) gson.getAdapter(TypeToken.get(dis2_typeToken)).read(reader);
                            }
                            else
                            {
                                this.dis2 = null;
                                reader.nextNull();
                            }
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                    break;
                }
            }
            reader.endObject();
        }


    }

    /**
     * Keeps state and expires as raw strings; nothing here parses the expiry as a date.
     */
    public class License
    {

        public Service service;
        public String  state;
        public String  expires;


        /**
         * Writes expires, then state, then service, each under its own integer id.
         */
        public final void writeLicense(Gson gson, JsonWriter writer, FieldNameWriter fieldWriter)
                throws IOException
        {
            writer.beginObject();
            if ((Object) this != expires)
            {
                fieldWriter.writeFieldName(writer, 44);
                writer.value(expires);
            }
            if ((Object) this != state)
            {
                fieldWriter.writeFieldName(writer, 8);
                writer.value(state);
            }
            if ((Object) this != service)
            {
                fieldWriter.writeFieldName(writer, 15);
                Class<Service> service_typeToken = Service.class;
                TypeAdapterResolver.resolveAdapter(gson, service_typeToken, service).write(writer, service);
            }
            writer.endObject();
        }

        /**
         * Id 24 fills state, id 32 fills expires, and id 7 fills service; the rest are skipped.
         */
        public final void readLicense(Gson gson, JsonReader reader, FieldNameReader indexer)
                throws IOException
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                int fieldName = indexer.readFieldId(reader);
                while (true)
                {
                    boolean called;
                    JsonToken token = reader.peek();
                    if (token != JsonToken.NULL)
                    {
                        called = true;
                    }
                    else
                    {
                        called = false;
                    }
                    switch (fieldName)
                    {
                        case 24:
                            if (called)
                            {
                                // The token is peeked again because the text path and the boolean
                                // path consume different token types; false is stored as "false".
                                token = reader.peek();
                                if (token != JsonToken.BOOLEAN)
                                {
                                    state = reader.nextString();
                                }
                                else
                                {
                                    state = Boolean.toString(reader.nextBoolean());
                                }
                            }
                            else
                            {
                                this.state = null;
                                reader.nextNull();
                            }
                            break;
                        case 7:
                            if (called)
                            {
                                Class<Service> service_typeToken = Service.class;
                                // Delegates the Service object to the adapter Gson has for
                                // Service.
                                this.service = (Service) gson.getAdapter(TypeToken.get(service_typeToken)).read(reader);
                            }
                            else
                            {
                                this.service = null;
                                reader.nextNull();
                            }
                            break;
                        case 32:
                            if (called)
                            {
                                token = reader.peek();
                                if (token != JsonToken.BOOLEAN)
                                {
                                    // Numbers are also accepted here: 20250101 would be kept as
                                    // the string "20250101".
                                    expires = reader.nextString();
                                }
                                else
                                {
                                    expires = Boolean.toString(reader.nextBoolean());
                                }
                            }
                            else
                            {
                                this.expires = null;
                                reader.nextNull();
                            }
                            break;
                        case 16:
                            continue;
                        default:
                            reader.skipValue();
                            break;
                    }
                    break;
                }
            }
            reader.endObject();
        }

        /**
         * Inside this class the simple name Dis2 resolves to Service.Dis2, not AllowedApis.Dis2.
         */
        public class Service
        {

            public Dis2 dis2;

            /**
             * Holds only strings, so its read and write methods take no Gson argument.
             */
            public class LicenseStatus
            {

                public String state;
                public String expires;

                /**
                 * Same order as writeLicense: expires before state.
                 */
                public final void writeLicenseStatus(JsonWriter writer, FieldNameWriter fieldWriter)
                        throws IOException
                {
                    writer.beginObject();
                    if ((Object) this != expires)
                    {
                        fieldWriter.writeFieldName(writer, 44);
                        writer.value(expires);
                    }
                    if ((Object) this != state)
                    {
                        fieldWriter.writeFieldName(writer, 8);
                        writer.value(state);
                    }
                    writer.endObject();
                }

                /**
                 * Uses the same ids as readLicense: 24 for state and 32 for expires.
                 */
                public final void readLicenseStatus(JsonReader reader, FieldNameReader indexer)
                        throws IOException
                {
                    reader.beginObject();
                    while (reader.hasNext())
                    {
                        int fieldName = indexer.readFieldId(reader);
                        while (true)
                        {
                            boolean called;
                            JsonToken token = reader.peek();
                            if (token != JsonToken.NULL)
                            {
                                called = true;
                            }
                            else
                            {
                                called = false;
                            }
                            switch (fieldName)
                            {
                                case 45:
                                    continue;
                                case 24:
                                    if (called)
                                    {
                                        token = reader.peek();
                                        if (token != JsonToken.BOOLEAN)
                                        {
                                            state = reader.nextString();
                                        }
                                        else
                                        {
                                            // A boolean status is kept as text, so true becomes
                                            // "true".
                                            state = Boolean.toString(reader.nextBoolean());
                                        }
                                    }
                                    else
                                    {
                                        this.state = null;
                                        reader.nextNull();
                                    }
                                    break;
                                case 32:
                                    if (called)
                                    {
                                        token = reader.peek();
                                        if (token != JsonToken.BOOLEAN)
                                        {
                                            expires = reader.nextString();
                                        }
                                        else
                                        {
                                            expires = Boolean.toString(reader.nextBoolean());
                                        }
                                    }
                                    else
                                    {
                                        // Null clears expires, so a status read into a reused
                                        // object does not keep an older expiry.
                                        this.expires = null;
                                        reader.nextNull();
                                    }
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                            break;
                        }
                    }
                    reader.endObject();
                }


            }

            /**
             * Mirrors AllowedApis.Dis2, but its analytics entry is a LicenseStatus rather than
             * endpoint settings.
             */
            public class Dis2
            {

                public LicenseStatus analytics;

                public final void writeDis2(Gson gson, JsonWriter writer, FieldNameWriter fieldWriter)
                        throws IOException
                {
                    writer.beginObject();
                    if ((Object) this != analytics)
                    {
                        fieldWriter.writeFieldName(writer, 25);
                        Class<LicenseStatus> licenseStatus_typeToken = LicenseStatus.class;
                        // The adapter is resolved from LicenseStatus.class and the current
                        // analytics value.
                        TypeAdapterResolver.resolveAdapter(gson, licenseStatus_typeToken, analytics)
                                .write(writer, analytics);
                    }
                    writer.endObject();
                }

                public final void readDis2(Gson gson, JsonReader reader, FieldNameReader indexer)
                        throws IOException
                {
                    reader.beginObject();
                    while (reader.hasNext())
                    {
                        // Id 35 fills analytics; any id not listed has its value skipped.
                        int fieldName = indexer.readFieldId(reader);
                        while (true)
                        {
                            boolean called;
                            JsonToken token = reader.peek();
                            if (token != JsonToken.NULL)
                            {
                                called = true;
                            }
                            else
                            {
                                called = false;
                            }
                            switch (fieldName)
                            {
                                case 45:
                                    continue;
                                case 35:
                                    if (called)
                                    {
                                        Class<LicenseStatus> licenseStatus_typeToken = LicenseStatus.class;
                                        // Relies on Gson's adapter for LicenseStatus to consume
                                        // the nested object completely before the next name.
                                        analytics = (LicenseStatus) gson.getAdapter(TypeToken.get(licenseStatus_typeToken)).read(reader);
                                    }
                                    else
                                    {
                                        this.analytics = null;
                                        reader.nextNull();
                                    }
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                            break;
                        }
                    }
                    reader.endObject();
                }


            }

            /**
             * Emits the per-service Dis2 block under one id.
             */
            public final void writeService(Gson gson, JsonWriter writer, FieldNameWriter fieldWriter)
                    throws IOException
            {
                writer.beginObject();
                if ((Object) this != dis2)
                {
                    fieldWriter.writeFieldName(writer, 47);
                    Class<Dis2> dis2_typeToken = Dis2.class;
                    TypeAdapterResolver.resolveAdapter(gson, dis2_typeToken, dis2).write(writer, dis2);
                }
                writer.endObject();
            }

            /**
             * Stores id 41 into dis2; other ids are skipped.
             */
            public final void readService(Gson gson, JsonReader reader, FieldNameReader indexer)
                    throws IOException
            {
                reader.beginObject();
                while (reader.hasNext())
                {
                    int fieldName = indexer.readFieldId(reader);
                    while (true)
                    {
                        boolean called;
                        JsonToken token = reader.peek();
                        if (token != JsonToken.NULL)
                        {
                            called = true;
                        }
                        else
                        {
                            called = false;
                        }
                        switch (fieldName)
                        {
                            case 41:
                                if (called)
                                {
                                    Class<Dis2> dis2_typeToken = Dis2.class;
                                    // The type is Service.Dis2, so the result carries license
                                    // status rather than analytics endpoint settings.
                                    dis2 = (Dis2) gson.getAdapter(TypeToken.get(dis2_typeToken)).read(reader);
                                }
                                else
                                {
                                    dis2 = null;
                                    reader.nextNull();
                                }
                                break;
                            case 13:
                                continue;
                            default:
                                reader.skipValue();
                                break;
                        }
                        break;
                    }
                }
                reader.endObject();
            }


        }


    }


    // A field is written whenever its reference differs from this object, so null values are written too.
    public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter fieldWriter)
            throws IOException
    {
        // Writes allowed_apis, denies_apis and license in that order, each under its own id, with
        // nested values handed to resolved adapters.
        writer.beginObject();
        if ((Object) this != allowed_apis)
        {
            fieldWriter.writeFieldName(writer, 49);
            Class<AllowedApis> allowedApis_typeToken = AllowedApis.class;
            TypeAdapterResolver.resolveAdapter(gson, allowedApis_typeToken, allowed_apis).write(writer, allowed_apis);
        }
        if ((Object) this != denies_apis)
        {
            fieldWriter.writeFieldName(writer, 7);
            StringListTypeToken denies_typeToken = new StringListTypeToken();
            // The list goes through the adapter resolved for StringListTypeToken and the current
            // list.
            TypeAdapterResolver.resolveTypeAdapter(gson, denies_typeToken, denies_apis).write(writer, denies_apis);
        }
        if ((Object) this != license)
        {
            fieldWriter.writeFieldName(writer, 46);
            Class<License> license_typeToken = License.class;
            TypeAdapterResolver.resolveAdapter(gson, license_typeToken, license).write(writer, license);
        }
        writer.endObject();
    }

    /**
     * Entry point for the top-level object: id 12 fills denies_apis, 30 fills allowed_apis and 18
     * fills license. An id outside the switch, such as 5, has its whole value skipped.
     */
    public final void readJson(Gson gson, JsonReader reader, FieldNameReader indexer)
            throws IOException
    {
        reader.beginObject();
        while (reader.hasNext())
        {
            int fieldName = indexer.readFieldId(reader);
            while (true)
            {
                boolean called;
                JsonToken token = reader.peek();
                if (token != JsonToken.NULL)
                {
                    called = true;
                }
                else
                {
                    called = false;
                }
                switch (fieldName)
                {
                    case 12:
                        if (called)
                        {
                            StringListTypeToken denies_typeToken = new StringListTypeToken();
                            // The raw cast needs the list adapter to return an ArrayList; anything
                            // else throws ClassCastException.
                            this.denies_apis = (ArrayList) gson.getAdapter(denies_typeToken).read(reader);
                        }
                        else
                        {
                            this.denies_apis = null;
                            reader.nextNull();
                        }
                        break;
                    case 30:
                        if (called)
                        {
                            Class<AllowedApis> allowedApis_typeToken = AllowedApis.class;
                            this.allowed_apis = (AllowedApis) gson.getAdapter(TypeToken.get(allowedApis_typeToken)).read(reader);
                        }
                        else
                        {
                            this.allowed_apis = null;
                            reader.nextNull();
                        }
                        break;
                    case 18:
                        if (called)
                        {
                            Class<License> license_TypeToken = License.class;
                            // Hands the nested license object to Gson's adapter for License, which
                            // reads its state, expiry and service.
                            this.license = (License) gson.getAdapter(TypeToken.get(license_TypeToken)).read(reader);
                        }
                        else
                        {
                            license = null;
                            reader.nextNull();
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
                break;
            }
        }
        // Closes the top-level object; the caller's reader then sits after it.
        reader.endObject();
    }
}
