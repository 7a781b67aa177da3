package net.ralsania.datatable.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * DEFINE.xml export plan. Declares whether the export applies and which export properties
 * are used per dataset.
 *
 * @param applicable          {@code true} if DEFINE.xml export applies
 * @param propertiesByDataset {@code dataset name -> provider property values}
 */
public record DefineExportPlan(boolean applicable, Map<String, Map<String, String>> propertiesByDataset) {

    /**
     * Both map levels are copied into immutable maps, so later changes to the caller's maps never
     * reach the plan. Map.copyOf rejects null keys and null values.
     */
    public DefineExportPlan {
        // defensive deep copy into immutable maps
        Map<String, Map<String, String>> copy = new HashMap<>();
        propertiesByDataset.forEach((k, v) -> copy.put(k, Map.copyOf(v)));
        propertiesByDataset = Map.copyOf(copy);
    }

    /** Export properties for the named dataset (never {@code null}). */
    public Map<String, String> exportPropertiesFor(String aDatasetName) {
        // An unknown dataset gets an empty immutable map rather than null.
        return propertiesByDataset.getOrDefault(aDatasetName, Map.of());
    }

    /** A plan that performs no DEFINE.xml export. */
    public static DefineExportPlan notApplicable() {
        return new DefineExportPlan(false, Map.of());
    }

}
