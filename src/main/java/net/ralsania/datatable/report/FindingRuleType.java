/*
 * Lists the categories of validation rules. Each category carries a display label, which is also
 * its JSON form, and a flag telling value checks apart from metadata checks. Jackson writes a
 * constant as its label and reads it back through fromJson, which looks the label up in a static
 * map built once from values().
 */
package net.ralsania.datatable.report;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

import org.jspecify.annotations.Nullable;

public enum FindingRuleType {
    DATASET_METADATA_CHECK("Dataset Metadata Check", false), //
    DATASET_METADATA_CHECK_AGAINST_DEFINE("Dataset Metadata Check against Define XML", false), //
    DEFINE_ITEM_METADATA_CHECK_AGAINST_LIBRARY_METADATA("Define Item Metadata Check against Library Metadata", false), //
    DOMAIN_PRESENCE_CHECK("Domain Presence Check", false), //
    /**
     * The second argument is the valueBased flag: true for record data and value checks, false for
     * metadata and presence checks.
     */
    RECORD_DATA("Record Data", true), //
    VALUE_CHECK_WITH_DATASET_METADATA("Value Check with Dataset Metadata", true), //
    VALUE_CHECK_WITH_VARIABLE_METADATA("Value Check with Variable Metadata", true), //
    VARIABLE_METADATA_CHECK("Variable Metadata Check", false), //
    VARIABLE_METADATA_CHECK_AGAINST_LIBRARY_METADATA("Variable Metadata Check against Library Metadata", false), //
    VARIABLE_METADATA_CHECK_AGAINST_DEFINE("Variable Metadata Check against Define XML", false), //
    VALUE_CHECK_AGAINST_LIBRARY_METADATA("Value Check against Library Metadata", true), //
    VALUE_CHECK_AGAINST_DEFINE_XML_VLM("Value Check against Define XML VLM", true), //
    VALUE_CHECK_AGAINST_DEFINE_XML_VARIABLE("Value Check against Define XML Variable", true), //
    ;

    @JsonValue
    @Getter
    private final String jsonValue;

    /**
     * Whether the rule type checks data values rather than metadata.
     */
    @Getter
    private final boolean valueBased;

    /** {@link Map} for {@link #fromJson(String)} (JSON to ENUM) */
    private static final Map<String, FindingRuleType> LOOKUP = Stream.of(values())
            .collect(Collectors.toMap(FindingRuleType::getJsonValue, Function.identity()));

    private FindingRuleType(String aJsonValue, boolean aValueBased) {
        this.jsonValue = aJsonValue;
        this.valueBased = aValueBased;
    }

    @JsonCreator
    public static @Nullable FindingRuleType fromJson(@Nullable String value) {
        // The match is exact and case-sensitive, so "record data" or a null value returns null
        // rather than throwing.
        return LOOKUP.get(value);
    }
}
