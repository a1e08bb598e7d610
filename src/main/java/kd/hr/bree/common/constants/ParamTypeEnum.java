/*
 * The type of a rule input parameter, which decides how SceneObjValueTool reads a value and
 * evaluates a condition on it.
 */
package kd.hr.bree.common.constants;

/**
 * 参数类型
 */
public enum ParamTypeEnum {
    NUMBER,
    STRING,
    DATE,
    BOOLEAN
}
