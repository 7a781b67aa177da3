/*
 * Comparison operators a condition can apply, each paired with its logical complement by negate.
 */
package net.ralsania.datatable.condition;

public enum ConditionOperator {
    EQ, NE, LT, LE, GT, GE, IN, NOT_IN, CONTAINS, NOT_CONTAINS, CONTAINS_IC, NOT_CONTAINS_IC, MATCHES, NOT_MATCHES;

    /**
     * Gives the complement, not the mirror: LT negates to GE, not GT, because NOT (x < 5) means x
     * >= 5. Negating twice gives back the starting operator.
     */
    public ConditionOperator negate() {
        switch (this) {
        case EQ:
            return NE;
        case NE:
            return EQ;
        case LT:
            return GE;
        case LE:
            return GT;
        case GT:
            return LE;
        case GE:
            return LT;
        case IN:
            return NOT_IN;
        case NOT_IN:
            return IN;
        case CONTAINS:
            return NOT_CONTAINS;
        case NOT_CONTAINS:
            return CONTAINS;
        case CONTAINS_IC:
            return NOT_CONTAINS_IC;
        case NOT_CONTAINS_IC:
            return CONTAINS_IC;
        case MATCHES:
            return NOT_MATCHES;
        case NOT_MATCHES:
            return MATCHES;
        // Every constant has a case above, so this branch is reached only if a constant is added
        // without one.
        default:
            throw new IllegalArgumentException("Can not negate operator " + this);
        }
    }

}
