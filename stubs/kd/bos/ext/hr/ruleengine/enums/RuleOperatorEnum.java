/*
 * Stand-in for the platform's rule operators, which are not here: each operator with its text.
 */
package kd.bos.ext.hr.ruleengine.enums;

/**
 * Operators with their text; getEnum matches text exactly and gives null on no match.
 */
public enum RuleOperatorEnum {
    EQUAL("="),
    NOT_EQUAL("!="),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    LESS_OR_EQUAL("<="),
    GREATER_OR_EQUAL(">="),
    IN("in"),
    NOT_IN("not in"),
    CONTAINS("contains"),
    NOT_CONTAINS("not contains"),
    STARTS_WITH("starts with"),
    ENDS_WITH("ends with"),
    IS_NULL("is null"),
    IS_NOT_NULL("is not null"),
    MUL_EQUAL("mul ="),
    MUL_NOT_EQUAL("mul !=");

    private final String value;

    RuleOperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        return null;
    }
}
