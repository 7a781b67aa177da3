/*
 * Turns a text filter into an ICondition tree by recursive descent. The nested tokenizer yields
 * one token at a time and keeps it as the current token; each parse method starts on its first
 * token and leaves the current token on the last one it consumed, so callers call nextToken to
 * look past it. parseNext reads one comparison, IS [NOT] MISSING test, IN list or parenthesized
 * group, and parseConditionList joins such conditions under one combination operator into a
 * ConditionStacked. Optional table metadata checks column names and picks value types, and syntax
 * errors become IllegalArgumentException, with the offending token's character offset when there
 * is one.
 */
package net.ralsania.datatable.condition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.values.DataValueSupport;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.DataValueVariable;
import net.ralsania.datatable.values.IDataValue;
import net.ralsania.datatable.values.MissingValue;

import org.jspecify.annotations.Nullable;

public class ConditionParser {

    /**
     * Used only at TRACE level, for failed enum-name lookups that the parser treats as ordinary
     * non-matches.
     */
    private static final System.Logger LOGGER = System.getLogger(ConditionParser.class.getName());

    /**
     * When null, any identifier is accepted as a column name and numbers in IN lists become
     * DOUBLE; when set, unknown columns are rejected.
     */
    private final @Nullable DataTableMeta tableMeta;

    public ConditionParser(final @Nullable DataTableMeta aTable) {
        tableMeta = aTable;
    }

    /**
     * Returns null for input that is empty or only whitespace, otherwise one condition or a
     * stacked list; throws IllegalArgumentException on a syntax error or on a trailing token that
     * is not a combination operator.
     */
    public @Nullable ICondition parse(final String aString) {
        ConditionTokenizer ct = new ConditionTokenizer(aString);
        // Primes the tokenizer so parseNext finds the first token as the current one.
        ct.nextToken();
        ICondition cond = parseNext(ct);
        if (cond == null) {
            return null;
        }
        // Looks past the last token of the first condition; nothing left means the whole input was
        // a single condition.
        ConditionToken tk = ct.nextToken();
        if (tk == null) {
            return cond;
        }
        return parseConditionList(cond, tk, ct, null);
    }

    /**
     * Gathers conditions joined by one operator up to the terminator, where null means end of
     * input and ")" closes a group. All joins in one list must use the same operator: "a = 1 && b
     * = 2 || c = 3" throws at "||", while "a = 1 && (b = 2 || c = 3)" gives an AND list whose
     * second member is an OR list. On return the current token is the closing parenthesis or null.
     */
    private ICondition parseConditionList(final ICondition aFirstCondition, final ConditionToken aOperatorToken, final ConditionTokenizer aTokenizer, final @Nullable String aTerminator) {
        ConcatOperator cop = getAsCombinationOperator(aOperatorToken);
        if (cop == null) {
            throw createInvalidConditionAt(aOperatorToken);
        }
        List<ICondition> conds = new ArrayList<>();
        conds.add(aFirstCondition);
        ConcatOperator cop2;
        ConditionToken tk;
        do {
            // Moves from the operator token to the first token of the next condition.
            aTokenizer.nextToken();
            ICondition cond = parseNext(aTokenizer);
            if (cond == null) {
                throw createInvalidConditionAt(null);
            }
            conds.add(cond);
            tk = aTokenizer.nextToken();
            if (isTerminator(tk, aTerminator)) {
                if (conds.size() == 1) {
                    return conds.get(0);
                }
                return ConditionStacked.builder().conditions(conds.toArray(ICondition[]::new)).operator(cop).build();
            }
            cop2 = getAsCombinationOperator(tk);
        } while (cop2 == cop);
        // Reached when the token after a condition is neither the terminator nor this list's
        // operator, such as the other operator or a stray value.
        throw createInvalidConditionAt(tk);
    }

    /**
     * Inside parentheses, running out of tokens means the closing parenthesis is absent, which is
     * an error rather than a terminator.
     */
    private boolean isTerminator(final @Nullable ConditionToken aToken, final @Nullable String aTerminator) {
        if (aTerminator == null) {
            return aToken == null;
        }
        else if (aToken == null) {
            throw createInvalidConditionAt(null);
        }
        return aTerminator.equals(aToken.getText());
    }

    /**
     * Entered with the current token on IS; accepts IS MISSING and IS NOT MISSING in any letter
     * case and leaves the current token on MISSING.
     */
    private ICondition parseCondMissing(final String aName, final ConditionTokenizer aTokenizer) {
        ConditionToken t1 = Objects.requireNonNull(aTokenizer.currentToken());
        if (!t1.getText().equalsIgnoreCase("IS")) {
            throw createInvalidConditionAt(t1);
        }
        ConditionToken t2 = aTokenizer.nextToken();
        if (t2 == null) {
            throw createInvalidConditionAt(null);
        }
        boolean negated = false;
        if (t2.getText().equalsIgnoreCase("NOT")) {
            negated = true;
            t2 = aTokenizer.nextToken();
            if (t2 == null) {
                throw createInvalidConditionAt(null);
            }
        }
        if (t2.getText().equalsIgnoreCase("missing")) {
            return ConditionMissing.builder().column(aName).negated(negated).build();
        }
        throw createInvalidConditionAt(t2);
    }

    /**
     * Reads IN ( v1, v2, ... ) and returns on the closing parenthesis, which stays the current
     * token; "()" gives a condition with no values.
     */
    private ICondition parseCondIn(final String aName, final ConditionTokenizer aTokenizer) {
        ConditionToken t1 = Objects.requireNonNull(aTokenizer.currentToken());
        if (!t1.getText().equalsIgnoreCase("IN")) {
            throw createInvalidConditionAt(t1);
        }
        ConditionToken t3 = aTokenizer.nextToken();
        if (t3 == null) {
            throw createInvalidConditionAt(null);
        }
        else if (!t3.getText().equals("(")) {
            throw createInvalidConditionAt(t3);
        }

        // Null when there is no table meta, and then each value keeps the type its token suggests.
        DataTableColumnMeta col = getValidColumn(aName);
        List<IDataValue> values = new ArrayList<>();
        while ((t3 = aTokenizer.nextToken()) != null) {
            // Punctuation other than a lone "." is structural here; the "." token is let through
            // to the missing-value branch below.
            if (t3.getType() == ConditionTokenType.SPECIAL && !t3.getText().equals(".")) {
                if (t3.getText().equals(")")) {
                    return ConditionIn.builder().column(aName).values(values.toArray(IDataValue[]::new)).build();
                }
                else if (t3.getText().equals(",")) {
                    // Commas only separate values and add nothing to the list.
                    continue;
                }
                else {
                    throw createInvalidConditionAt(t3);
                }
            }
            if (t3.getType() == ConditionTokenType.STRING) {
                // A quoted value is allowed only for a STRING column or when the column type is
                // unknown.
                if (col != null && col.getType() != DataValueType.STRING) {
                    throw createInvalidConditionAt(t3);
                }
                values.add(DataValueSupport.getAsDataValue(t3.getStringValue(), DataValueType.STRING));
            }
            else if (t3.getType() == ConditionTokenType.NUMBER) {
                // Numbers are converted to the column's type when known, otherwise to DOUBLE;
                // getStringValue returns a number's text unchanged.
                DataValueType t = (col != null) ? col.getType() : DataValueType.DOUBLE;
                values.add(DataValueSupport.getAsDataValue(t3.getStringValue(), t));
            }
            else if (t3.getText().startsWith(".")) {
                try {
                    MissingValue mv = MissingValue.valueOf(t3.getText());
                    values.add(DataValueSupport.getAsDataValue(mv, DataValueType.MISSING));
                }
                catch (IllegalArgumentException e) {
                    LOGGER.log(System.Logger.Level.TRACE, "not a valid MissingValue name", e);
                    throw createInvalidConditionAt(t3);
                }
            }
            else {
                throw createInvalidConditionAt(t3);
            }
        }
        // Input ended before the closing parenthesis.
        throw createInvalidConditionAt(null);
    }

    /**
     * Reads the one value after a comparison operator: a quoted string, a number (always DOUBLE,
     * unlike IN lists), a missing-value name, or an identifier that is checked as a column name
     * and stored as a DataValueVariable.
     */
    private ICondition parseCondSimple(final String aName, final ConditionOperator aOperator, final ConditionTokenizer aTokenizer) {
        ConditionToken t3 = aTokenizer.nextToken();
        if (t3 == null) {
            throw createInvalidConditionAt(null);
        }
        if (t3.getType() == ConditionTokenType.STRING) {
            return ConditionSimple.builder().column(aName).operator(aOperator)
                    .value(DataValueSupport.getAsDataValue(t3.getStringValue(), DataValueType.STRING)).build();
        }
        else if (t3.getType() == ConditionTokenType.NUMBER) {
            return ConditionSimple.builder().column(aName).operator(aOperator)
                    .value(DataValueSupport.getAsDataValue(t3.getText(), DataValueType.DOUBLE)).build();
        }
        else if (t3.getText().startsWith(".")) {
            try {
                MissingValue mv = MissingValue.valueOf(t3.getText());
                return ConditionSimple.builder().column(aName).operator(aOperator)
                        .value(DataValueSupport.getAsDataValue(mv, DataValueType.MISSING)).build();
            }
            catch (IllegalArgumentException e) {
                // A rejected name falls through; the token is no identifier, so the branch below
                // throws.
                LOGGER.log(System.Logger.Level.TRACE, "not a valid MissingValue name", e);
            }

        }
        // Unquoted words are column references, not strings; a string literal needs quotes.
        if (t3.getType() == ConditionTokenType.IDENTIFIER) {
            String str = getValidColumnName(t3.getText());
            if (str == null) {
                throw createInvalidConditionAt(t3);
            }
            return ConditionSimple.builder().column(aName).operator(aOperator)
                    .value(new DataValueVariable(str)).build();
        }
        else {
            throw createInvalidConditionAt(t3);
        }
    }

    /**
     * Parses one condition from the current token and returns null only when there is no token at
     * all. An identifier starts a comparison, "(" starts a group, and anything else throws.
     */
    private @Nullable ICondition parseNext(final ConditionTokenizer aTokenizer) {
        ConditionToken t1 = aTokenizer.currentToken();
        if (t1 == null) {
            return null;
        }
        if (t1.getType() == ConditionTokenType.IDENTIFIER) {
            // Replaces the written name with the name the table meta reports for it, or rejects it
            // when the meta has no such column.
            String name = getValidColumnName(t1.getText());
            if (name == null) {
                throw createInvalidConditionAt(t1);
            }
            ConditionToken t2 = aTokenizer.nextToken();
            if (t2 == null) {
                throw createInvalidConditionAt(null);
            }
            // IS matches in any letter case, while operator words go through valueOf below and
            // must be spelled exactly as the constant names.
            if (t2.getText().equalsIgnoreCase("IS")) {
                return parseCondMissing(name, aTokenizer);
            }
            ConditionOperator co = getAsOperator(t2);
            if (co == null) {
                throw createInvalidConditionAt(t2);
            }
            // Only IN uses the list parser; every other operator takes a single value.
            if (co == ConditionOperator.IN) {
                return parseCondIn(name, aTokenizer);
            }
            else {
                return parseCondSimple(name, co, aTokenizer);
            }
        }
        else if (t1.getText().equals("(")) {
            aTokenizer.nextToken();
            ICondition cond = parseNext(aTokenizer);
            ConditionToken tk = aTokenizer.nextToken();
            if (tk == null) {
                throw createInvalidConditionAt(null);
            }
            // A single condition in parentheses is returned as it is, with no wrapping list.
            if (tk.getText().equals(")")) {
                return cond;
            }
            if (cond == null) {
                throw createInvalidConditionAt(tk);
            }
            return parseConditionList(cond, tk, aTokenizer, ")");
        }
        throw createInvalidConditionAt(t1);
    }

    /**
     * Used only to pick value types for IN lists; null means the type is unknown.
     */
    private @Nullable DataTableColumnMeta getValidColumn(final String aIdentifier) {
        if (tableMeta == null) {
            return null;
        }
        return tableMeta.getOptionalColumn(aIdentifier);
    }

    /**
     * Without table meta every identifier is accepted unchanged; with it, the result is the meta's
     * own name for the column, or null for an unknown one, which callers turn into an error.
     */
    private @Nullable String getValidColumnName(final String aIdentifier) {
        if (tableMeta == null) {
            return aIdentifier;
        }
        DataTableColumnMeta col = tableMeta.getOptionalColumn(aIdentifier);
        if (col != null) {
            return col.getName();
        }
        return null;
    }

    /**
     * Maps && and || as well as tokens spelled exactly like a ConcatOperator constant, such as AND
     * or OR; any other token, or none, gives null, which ends the list loop.
     */
    private @Nullable ConcatOperator getAsCombinationOperator(final @Nullable ConditionToken aToken) {
        if (aToken == null) {
            return null;
        }
        String text = aToken.getText();
        if (aToken.getType() == ConditionTokenType.SPECIAL) {
            switch (text) {
            case "&&":
                return ConcatOperator.AND;
            case "||":
                return ConcatOperator.OR;
            default:
            }
        }
        try {
            return ConcatOperator.valueOf(aToken.getText());
        }
        catch (IllegalArgumentException e) {
            LOGGER.log(System.Logger.Level.TRACE, "not a valid ConcatOperator name", e);
            return null;
        }
    }

    /**
     * Symbolic comparisons are mapped first, with "=" and "==" both meaning EQ. Word operators
     * such as IN, CONTAINS or NOT_MATCHES must match a ConditionOperator constant name exactly,
     * case included, and null means the token is no operator.
     */
    private @Nullable ConditionOperator getAsOperator(final ConditionToken aToken) {
        String text = aToken.getText();
        if (aToken.getType() == ConditionTokenType.SPECIAL) {
            switch (text) {
            case "=", "==":
                return ConditionOperator.EQ;
            case "!=":
                return ConditionOperator.NE;
            case "<":
                return ConditionOperator.LT;
            case "<=":
                return ConditionOperator.LE;
            case ">":
                return ConditionOperator.GT;
            case ">=":
                return ConditionOperator.GE;
            default:
            }
        }
        try {
            return ConditionOperator.valueOf(aToken.getText());
        }
        catch (IllegalArgumentException e) {
            LOGGER.log(System.Logger.Level.TRACE, "not a valid ConditionOperator name", e);
            return null;
        }
    }

    // Always throws; the return type lets callers write "throw createInvalidConditionAt(...)".
    private RuntimeException createInvalidConditionAt(final @Nullable ConditionToken aToken) {
        // The offset is zero-based: in "x >< 3" the tokens are ">" at 2 and "<" at 3, and the
        // value parser fails on "<", giving "Error at or near 3".
        if (aToken == null) {
            throw new IllegalArgumentException("Invalid condition.");
        }
        throw new IllegalArgumentException("Invalid condition. Error at or near " + aToken.getIndex());
    }

    /**
     * SPECIAL covers operators, parentheses, commas, any other single character and a quoted
     * string that never closes.
     */
    private enum ConditionTokenType {
        STRING, NUMBER, IDENTIFIER, SPECIAL
    }

    @Builder
    @AllArgsConstructor
    @Getter
    private static class ConditionToken {
        private final ConditionTokenType type;
        private final int index;
        private final String text;

        /**
         * Strips the surrounding quotes of a STRING token, so 'abc' yields abc; other tokens, and
         * a text too short to hold two quotes, come back unchanged.
         */
        String getStringValue() {
            if (type == ConditionTokenType.STRING && text.length() > 1) {
                return text.substring(1, text.length() - 1);
            }
            return text;
        }
    }

    /**
     * Reads tokens from the condition string on demand, one per nextToken call, with no
     * backtracking; index is the position of the character being examined.
     */
    private static class ConditionTokenizer {
        private final String condStr;
        private int index;
        /**
         * The most recent token from nextToken: null before the first call and after the input is
         * used up.
         */
        private @Nullable ConditionToken token;

        ConditionTokenizer(final String aCondStr) {
            condStr = aCondStr;
            index = 0;
        }

        @Nullable ConditionToken currentToken() {
            return token;
        }

        @Nullable ConditionToken nextToken() {
            token = readNextToken();
            return token;
        }

        /**
         * Returns null at end of input. The token kind follows from its first character;
         * two-character operators take one optional second character, so "==", "!=", "<=", ">=",
         * "&&" and "||" are single tokens while "=<" splits into "=" and "<".
         */
        @Nullable ConditionToken readNextToken() {
            if (index >= condStr.length()) {
                return null;
            }
            // Any character up to and including space counts as whitespace, so tabs and line
            // breaks separate tokens too.
            while (isWhitespace()) {
                if (!next()) {
                    return null;
                }
            }
            int start = index;
            char chr = getChar();
            // Identifiers start with an ASCII letter or underscore and continue with ASCII
            // letters, digits or underscores.
            if (isIdentifier(chr, true)) {
                while (next()) {
                    if (!isIdentifier(false)) {
                        break;
                    }
                }
                return getToken(ConditionTokenType.IDENTIFIER, start, index);
            }
            else if (chr == '"' || chr == '\'') {
                while (next()) {
                    if (getChar() == chr) {
                        break;
                    }
                }
                // No closing quote: the rest of the input becomes a SPECIAL token, which every
                // caller rejects, so the error points at the opening quote.
                if (getChar() != chr) {
                    return getToken(ConditionTokenType.SPECIAL, start, index);
                }
                next();
                return getToken(ConditionTokenType.STRING, start, index);
            }
            else if (chr == '(' || chr == ')') {
                next();
                return getToken(ConditionTokenType.SPECIAL, start, index);
            }
            else if (chr == '=' || chr == '!') {
                next();
                if (getChar() == '=') {
                    next();
                }
                return getToken(ConditionTokenType.SPECIAL, start, index);
            }
            else if (chr == '>' || chr == '<') {
                next();
                if (getChar() == '=') {
                    next();
                }
                return getToken(ConditionTokenType.SPECIAL, start, index);
            }
            else if (chr == '&' || chr == '|') {
                next();
                if (getChar() == chr) {
                    next();
                }
                return getToken(ConditionTokenType.SPECIAL, start, index);
            }
            else if (chr == '-') {
                next();
                if (isNumber(true)) {
                    while (next()) {
                        if (!isNumber(false)) {
                            break;
                        }
                    }
                    return getToken(ConditionTokenType.NUMBER, start, index);
                }
                else {
                    return getToken(ConditionTokenType.SPECIAL, start, index);
                }
            }
            else if (isNumber(true)) {
                while (next()) {
                    if (!isNumber(false)) {
                        break;
                    }
                }
                return getToken(ConditionTokenType.NUMBER, start, index);
            }
            // Any other character, such as ',' or '.', becomes a one-character SPECIAL token.
            next();
            return getToken(ConditionTokenType.SPECIAL, start, index);
        }

        /**
         * Advances one character and reports whether it is still inside the string; index may end
         * equal to the length, where getChar yields 0.
         */
        boolean next() {
            index++;
            return index < condStr.length();
        }

        /**
         * Clamps both ends into the string so substring cannot throw for a range that runs past
         * the end.
         */
        String getSubstring(final int aStart, final int aEnd) {
            int start = aStart;
            int end = aEnd;
            if (start < 0) {
                start = 0;
            }
            if (end >= condStr.length()) {
                end = condStr.length();
            }
            return condStr.substring(start, end);
        }

        /**
         * An empty range gives no token, which callers read as end of input.
         */
        @Nullable ConditionToken getToken(final ConditionTokenType aType, final int aStart, final int aEnd) {
            if (aStart >= aEnd) {
                return null;
            }
            String text = getSubstring(aStart, aEnd);
            return new ConditionToken(aType, aStart, text);
        }

        /**
         * aFirst marks the first character of a number, which must be a digit; '.', 'e' and 'E'
         * count only after it, so ".5" does not start a number.
         */
        boolean isNumber(final char aChar, final boolean aFirst) {
            if (aChar >= '0' && aChar <= '9') {
                return true;
            }
            if (!aFirst) {
                if (aChar == 'E' || aChar == 'e') {
                    return true;
                }
                if (aChar == '.') {
                    return true;
                }
            }
            return false;
        }

        boolean isNumber(final boolean aFirst) {
            return isNumber(getChar(), aFirst);
        }

        /**
         * Character 0, which getCharAt also returns past the end, is not whitespace; every other
         * control character and the space are.
         */
        boolean isWhitespace(final char aChar) {
            if (aChar == 0) {
                return false;
            }
            return aChar <= ' ';
        }

        boolean isWhitespace() {
            return isWhitespace(getChar());
        }

        boolean isIdentifier(final char aChar, final boolean aFirst) {
            if (aChar >= 'A' && aChar <= 'Z') {
                return true;
            }
            if (aChar >= 'a' && aChar <= 'z') {
                return true;
            }
            if (aChar == '_') {
                return true;
            }
            return !aFirst && aChar >= '0' && aChar <= '9';
        }

        boolean isIdentifier(final boolean aFirst) {
            return isIdentifier(getChar(), aFirst);
        }

        char getChar() {
            return getCharAt(index);
        }

        // Returns 0 when the index lies outside the string.
        char getCharAt(final int aIndex) {
            if (aIndex >= 0 && aIndex < condStr.length()) {
                return condStr.charAt(aIndex);
            }
            return 0;
        }
    }
}
