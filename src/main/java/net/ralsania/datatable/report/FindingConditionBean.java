package net.ralsania.datatable.report;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

import net.ralsania.datatable.condition.ICondition;
import net.ralsania.datatable.help.CDT;

/**
 * Result container holding a validation finding and its associated filter condition.
 * Also pre-indexes the column names referenced by the finding's location for
 * efficient lookup via {@link #isForColumn(String)}.
 */
@Getter
public class FindingConditionBean {
    
    @NonNull
    private final ValidationFinding finding;
    
    private final ICondition condition;
    
    private final Set<String> columns;

    /**
     * Names are uppercased with Locale.ROOT so the set does not depend on the default locale. Null
     * names are left out.
     */
    public FindingConditionBean(@NonNull ValidationFinding aFinding, @NonNull ICondition aCondition) {
        super();
        this.finding = aFinding;
        this.condition = aCondition;
        this.columns = new HashSet<>();
        for (String name : this.finding.getLocation().getVariableNames()) {
            final String canonical = CDT.intern(name == null ? null : name.toUpperCase(Locale.ROOT));
            if (canonical != null) {
                this.columns.add(canonical);
            }
        }
    }

    /**
     * Returns true if the given column name matches one of the columns referenced by the finding's
     * location.
     *
     * @param aName column name to test (case-insensitive)
     * @return true when the finding targets the given column
     */
    public boolean isForColumn(String aName) {
        // The query is uppercased the same way, so matching ignores letter case. A null name never
        // matches.
        return aName != null && this.columns.contains(aName.toUpperCase(Locale.ROOT));
    }
}
