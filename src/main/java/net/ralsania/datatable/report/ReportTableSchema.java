package net.ralsania.datatable.report;

/**
 * Canonical column names for the columns of the validation report tables.
 */
public final class ReportTableSchema {

    /** Document domain. */
    public static final String COL_DOMAIN = "domain";

    /** Source document filename. */
    public static final String COL_FILE_NAME = "fileName";

    /** Source document type. */
    public static final String COL_SOURCE = "source";

    /** Finding rule ID. */
    public static final String COL_RULE_ID = "ruleId";

    /** Severity string. */
    public static final String COL_SEVERITY = "severity";

    /** Derived finding kind. */
    public static final String COL_KIND = "kind";

    /** Rule type category. */
    public static final String COL_RULE_TYPE = "rule_type";

    /** Finding scope ({@link FindingScope} name). */
    public static final String COL_SCOPE = "scope";

    /** Finding executability. */
    public static final String COL_EXECUTABILITY = "executability";

    /** Finding message text. */
    public static final String COL_MESSAGE = "message";

    /** Resolved row indexes for the finding. */
    public static final String COL_ROW_INDEX = "row_index";

    /** Variable names referenced by the finding's location. */
    public static final String COL_LOCATION_VARIABLES = "location_variables";

    /** Variable names referenced by the finding. */
    public static final String COL_VARIABLES = "variables";

    /** Row values cited by the finding. */
    public static final String COL_VALUES = "values";

    /** Finding identifier (see {@link FindingId}). */
    public static final String COL_FINDING_ID = "_finding_id";

    /**
     * The class holds constants only and cannot be instantiated. The values are used verbatim as
     * column names, so their mixed camelCase and snake_case spelling must stay as it is; changing
     * a value renames that column.
     */
    private ReportTableSchema() {
    }
}
