/*
 * Supplies Gson with dedicated type adapters for a fixed set of configuration and service model
 * classes, chosen by comparing the requested raw class against each supported class in turn. Every
 * adapter gets the Gson instance plus the same two shared helpers: NameIndexMap turns a JSON
 * property name into an integer id while reading, and StringTable turns an id back into a name
 * while writing. The factory only takes part when Gson uses identity field naming; otherwise it
 * declines and Gson's remaining factories handle the type.
 */
package app.core;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.telteno.ms.cosmos.CosmosMergedValues;
import com.telteno.ms.cosmos.CosmosSettingsHandler;
import com.telteno.ms.doorman.DoormanServicesJSON;

public final class CosmosTypeAdapterFactory implements TypeAdapterFactory {

    /**
     * Created once when this class is initialized and passed to every adapter; its map is a static
     * field of NameIndexMap, so all adapters look names up in the same table.
     */
    private static final NameIndexMap nameIndexAdapter = new NameIndexMap();
    /**
     * Id-to-name counterpart of the field above, also created once and shared, writing from
     * StringTable's single static array.
     */
    private static final StringTable stringTable = new StringTable();

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // The adapters take names straight from a fixed table, so under any other naming policy
        // their names would disagree with the policy. The check compares by reference with the
        // IDENTITY constant, so a custom strategy that merely behaves like identity also ends in
        // null.
        if (gson.fieldNamingStrategy() == FieldNamingPolicy.IDENTITY) {
            // Matching is by exact class identity, so a subclass of a supported type gets no
            // adapter here; each of the 23 classes appears in one branch only, so branch order
            // does not change the result.
            Class rawType = typeToken.getRawType();
            if (rawType == CosmosMergedValues.Common.Time.Quota.class) {
                return new QuotaAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == DoormanServicesJSON.class) {
                return new DoormanServicesAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == DoormanServicesJSON.License.Service.class) {
                return new LicenseServiceAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.Common.Time.Curfew.CurfewDay.Range.class) {
                return new CurfewDayRangeAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.Common.Applications.class) {
                return new ApplicationsAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.Common.Content.class) {
                return new ContentAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.Common.Time.Curfew.class) {
                return new CurfewAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.Common.Time.Curfew.CurfewDay.class) {
                return new CurfewDayAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == DoormanServicesJSON.AllowedApis.Dis2.class) {
                return new AllowedApisDis2Adapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.class) {
                return new CosmosMergedValuesAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.Common.Applications.Control.ControlApp.class) {
                return new ControlAppAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == LearnMoreConfig.ConfigEntry.ConfigEntryOption.class) {
                return new LearnMoreLinkAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.Common.Applications.Control.class) {
                return new ControlAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.Common.Time.Quota.QuotaDay.class) {
                return new QuotaDayAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == LearnMoreConfig.ConfigEntry.class) {
                return new ConfigEntryAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.Common.class) {
                return new CommonAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosMergedValues.Common.Time.class) {
                return new TimeAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == CosmosSettingsHandler.CosmosValues.class) {
                return new CosmosValuesAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == DoormanServicesJSON.License.class) {
                return new LicenseAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == DoormanServicesJSON.AllowedApis.Dis2.Analytics.class) {
                return new AnalyticsAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == DoormanServicesJSON.License.Service.Dis2.class) {
                return new LicenseServiceDis2Adapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == DoormanServicesJSON.AllowedApis.class) {
                return new AllowedApisAdapter(gson, nameIndexAdapter, stringTable);
            } else if (rawType == DoormanServicesJSON.License.Service.LicenseStatus.class) {
                return new LicenseStatusAdapter(gson, nameIndexAdapter, stringTable);
            }
        }
        // Null tells Gson that this factory does not handle the type, so Gson asks the next
        // registered factory, ending with its reflective adapter.
        return null;
    }
}
