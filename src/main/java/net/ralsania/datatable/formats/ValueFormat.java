/*
 * A categorical format that maps raw string values to display labels through a lookup map, and
 * returns the raw text unchanged when no entry matches. Keys and labels stored by addValueMapping,
 * as well as the lookup value in getFormatted, pass through CDT.trimRight. isRealMapping lazily
 * caches whether any entry changes its value, and addValueMapping clears that cache.
 */
package net.ralsania.datatable.formats;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.ralsania.datatable.help.CDT;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

@Builder
@Getter
@AllArgsConstructor
@ToString(of = "name")
public class ValueFormat implements IDataFormat {
    @NonNull
    protected final String name;

    protected final @Nullable String label;

    @NonNull
    protected final Map<String, String> valueMap;

    /**
     * Cache with three states: null until isRealMapping first runs, then TRUE or FALSE.
     */
    private @Nullable Boolean realMapping;

    public ValueFormat(String aName, Map<String, String> aValueMap) {
        this(aName, null, aValueMap);
    }

    public ValueFormat(String aName, @Nullable String aLabel, Map<String, String> aValueMap) {
        this(aName, aLabel, aValueMap, null);
    }

    @Override
    public String getFormatted(IDataValue aValue) throws IllegalArgumentException {

        var val = aValue.getValueAsString();

        var res = valueMap.get(CDT.trimRight(val));
        // On a miss, the unprocessed original string is returned, not the trimmed key.
        return res != null ? res : val;
    }

    @Override
    public boolean isCategorical() {
        return true;
    }

    /**
     * Computes whether any value is mapped to a different formatted value.
     * The result is cached until the mapping changes.
     *
     * @return <code>true</code> if at least one entry maps a value to something else
     */
    public boolean isRealMapping() {
        if(realMapping == null) {
            // Only an entry whose key differs from its value counts, so an empty map or one
            // holding only identical pairs yields false.
            realMapping = getEntries().anyMatch(e -> !Objects.equals(e.getKey(), e.getValue()));
        }
        return Boolean.TRUE.equals(realMapping);
    }

    public void addValueMapping(String aValue, String aFormatted) {
        // The map is changed in place, so a map passed to a constructor must support put; an
        // immutable one such as Map.of throws UnsupportedOperationException.
        valueMap.put(CDT.trimRight(aValue), CDT.trimRight(aFormatted));
        realMapping = null; // recompute
    }

    public Stream<String> getValues() {
        return valueMap.keySet().stream();
    }

    public Stream<Map.Entry<String, String>> getEntries() {
        return valueMap.entrySet().stream();
    }
}
