/*
 * Reads rule input values out of a map of named parameters and evaluates rule conditions on them.
 * A field name is a dotted path: the first segment is the parameter key, and later segments,
 * chosen by getPropertyByBdOrDy, name a property on the DynamicObject or DynamicObjectCollection
 * held under that key. getValueByField reads that value according to the ParamTypeEnum.
 * calculateCondition then compares it with a condition value under a RuleOperatorEnum operator,
 * dispatching to number, string or boolean comparison. Date helpers parse or truncate values to a
 * format and pick the shorter of two formats. When supplyParams is given, id lookups return the
 * boid of entities listed in its hisEntityBOSet set instead of their id.
 */
package kd.hr.bree.common.tool;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.bree.common.constants.ParamTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 *  场景对象取值类
 */
public class SceneObjValueTool {

    private static final Log LOGGER = LogFactory.getLog(SceneObjValueTool.class);

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final String BOID = "boid";

    private SceneObjValueTool() {
    }

    /**
     * 获取行政组织ID
     *
     * @param fieldName   字段名
     * @param inputParams 输入参数
     * @return 行政组织ID
     */
    public static Long getAdminOrgId(String fieldName, Map<String, Object> inputParams) {
        // The path needs at least three segments; fewer raise ArrayIndexOutOfBoundsException.
        // Three segments ending in "number", e.g. "p1.x.number", mean the parameter itself is the
        // admin org, and its id is returned. Otherwise the third segment names a property on the
        // parameter: e.g. "p1.x.adminorg" reads adminorg, accepting either a basedata object or a
        // raw Long id.
        String[] fieldArray = fieldName.split("\\.");
        String paramNum = fieldArray[0];
        if (fieldArray.length == 3 && fieldArray[2].equals("number")) {
            DynamicObject adminOrgDy = (DynamicObject) inputParams.get(paramNum);
            if (adminOrgDy != null) {
                return adminOrgDy.getLong("id");
            }
        } else {
            String fieldNum = fieldArray[2];
            DynamicObject dy = (DynamicObject) inputParams.get(paramNum);
            if (dy != null) {
                Object adminOrgObj =  dy.get(fieldNum);
                if(adminOrgObj instanceof DynamicObject){
                    return ((DynamicObject) adminOrgObj).getLong("id");
                }
                if(adminOrgObj instanceof Long){
                    return (Long) adminOrgObj;
                }
            }
        }
        // Null covers a missing parameter and a property value that is neither a DynamicObject nor
        // a Long.
        return null;
    }

    /**
     * A name without a dot is looked up directly in inputParams; a dotted name is resolved through
     * getPropertyByBdOrDy. For a single DynamicObject the type picks the getter, and STRING goes
     * through getStringOrId, so ids may become boid and an id of "0" becomes null. For a
     * DynamicObjectCollection the type is ignored and the string values of all rows are joined
     * with commas, e.g. two rows numbered A1 and A2 give "A1,A2"; rows whose value is null are
     * skipped. A parameter of any other type yields null.
     */
    public static Object getValueByField(String fieldName, ParamTypeEnum type, Map<String, Object> inputParams, Map<String, Object> supplyParams) {
        if (fieldName != null && inputParams != null) {
            Object result = null;
            if (fieldName.contains(".")) {
                Map<String, String> proMap = getPropertyByBdOrDy(fieldName);
                String property = proMap.get("property");
                Object obj = inputParams.get(proMap.get("paramNum"));
                if(null == obj){
                    return null;
                }
                if (obj instanceof DynamicObject) {
                    DynamicObject dyObject = (DynamicObject) obj;
                    switch (type) {
                        case NUMBER:
                            result = dyObject.get(property);
                            break;
                        case STRING:
                            result = getStringOrId(dyObject, property, supplyParams);
                            break;
                        case DATE:
                            result = dyObject.getDate(property);
                            break;
                        case BOOLEAN:
                            result = dyObject.getBoolean(property);
                            break;
                        default:
                            result = dyObject.get(property);
                            break;
                    }
                } else if (obj instanceof DynamicObjectCollection) {
                    result = Joiner.on(",").skipNulls().join(((DynamicObjectCollection) obj).stream()
                            .map(dyObject -> getStringOrId(dyObject, property, supplyParams))
                            .collect(Collectors.toList()));
                }
            } else {
                result = inputParams.get(fieldName);
            }
            return result;
        }

        return null;
    }


    /**
     * @param fieldVal      入参值
     * @param operator      操作符
     * @param value         条件值
     * @param paramTypeEnum 参数类型
     * @return 判断结果
     */
    public static boolean calculateCondition(Object fieldVal, String operator, Object value, ParamTypeEnum paramTypeEnum) {
        // DATE and any other type always evaluate to false here. Because of the casts, a STRING
        // condition value must be a String, and both BOOLEAN values must be Boolean.
        switch (paramTypeEnum) {
            case NUMBER:
                return calculateConditionForNumber(fieldVal, operator, value);
            case STRING:
                return calculateConditionForString(fieldVal, operator, (String) value);
            case BOOLEAN:
                return calculateConditionForBoolean((Boolean) fieldVal, operator, (Boolean) value);
            default:
                return false;
        }
    }

    /**
     * Compares two comma-separated values while ignoring item order. If either side has no comma,
     * it falls back to exact string equality. Otherwise both sides are split and sorted, empty
     * items are dropped from the field side only, and the printed lists are compared. So ",b,a"
     * and "a,b" are equal, but duplicates count: "a,a,b" and "a,b" are not.
     */
    private static boolean isMulEqual(String stringField, String value){
        if(stringField == null || value == null){
            return false;
        }
        if(!stringField.contains(",") || !value.contains(",")){
            return stringField.equals(value);
        }
        List<String> stringList = Arrays.stream(stringField.split(",")).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        List<String> valueList = Arrays.asList(value.split(","));
        Collections.sort(stringList);
        Collections.sort(valueList);
        return stringList.toString().equals(valueList.toString());
    }

    public static boolean calculateConditionForString(Object fieldVal, String operator, String value) {
        // IS_NULL and IS_NOT_NULL are decided before the null check below, so they can answer for
        // a null field. An empty text counts as null.
        RuleOperatorEnum operatorEnum = RuleOperatorEnum.getEnum(operator);
        if (operatorEnum == RuleOperatorEnum.IS_NULL) {
            return fieldVal == null || fieldVal.toString().length() == 0;
        }

        if (operatorEnum == RuleOperatorEnum.IS_NOT_NULL) {
            return fieldVal != null && fieldVal.toString().length() != 0;
        }

        // Every other operator yields false when either side is null, including NOT_EQUAL and
        // NOT_IN.
        if (fieldVal == null || value == null) {
            return false;
        }

        String stringField = String.valueOf(fieldVal);
        boolean result;
        // The remaining operators are matched by their string value rather than by the parsed
        // enum.
        if (HRStringUtils.equals(operator, RuleOperatorEnum.EQUAL.getValue())) {
            result = stringField.equals(value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.NOT_EQUAL.getValue())) {
            result = !stringField.equals(value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.MUL_EQUAL.getValue())) {
            result = isMulEqual(stringField, value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.MUL_NOT_EQUAL.getValue())) {
            result = ! isMulEqual(stringField, value);
        }else if (HRStringUtils.equals(operator, RuleOperatorEnum.IN.getValue())) {
            // IN holds when every comma item of the field is one of the condition's items. E.g.
            // field "a,b" against "a,b,c" is true and "a,d" is false. Items are compared exactly,
            // without trimming spaces.
            result =  Arrays.asList(value.split(",")).containsAll(Arrays.asList(stringField.split(",")));
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.NOT_IN.getValue())) {
            result = !Arrays.asList(value.split(",")).containsAll(Arrays.asList(stringField.split(",")));
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.CONTAINS.getValue())) {
            // CONTAINS and the operators after it work on substrings of the whole field text, not
            // on comma items.
            result = stringField.contains(value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.NOT_CONTAINS.getValue())) {
            result = !stringField.contains(value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.STARTS_WITH.getValue())) {
            result = stringField.startsWith(value);
        } else if (HRStringUtils.equals(operator, RuleOperatorEnum.ENDS_WITH.getValue())) {
            result = stringField.endsWith(value);
        } else {
            result = false;
        }
        return result;
    }

    public static boolean calculateConditionForNumber(Object fieldVal, String operator, Object value) {
        RuleOperatorEnum operatorEnum = RuleOperatorEnum.getEnum(operator);
        // A null on either side is false for every operator, including NOT_EQUAL.
        if (fieldVal == null || value == null) {
            return false;
        }

        boolean result;
        switch (operatorEnum) {
            case EQUAL:
                result = compareNumber(fieldVal, value) == 0;
                break;
            case NOT_EQUAL:
                result = compareNumber(fieldVal, value) != 0;
                break;
            case LESS_THAN:
                result = compareNumber(fieldVal, value) < 0;
                break;
            case GREATER_THAN:
                result = compareNumber(fieldVal, value) > 0;
                break;
            case LESS_OR_EQUAL:
                result = compareNumber(fieldVal, value) <= 0;
                break;
            case GREATER_OR_EQUAL:
                result = compareNumber(fieldVal, value) >= 0;
                break;
            default:
                result = false;
        }
        return result;
    }

    public static boolean calculateConditionForBoolean(Boolean fieldVal, String operator, Boolean value) {
        RuleOperatorEnum operatorEnum = RuleOperatorEnum.getEnum(operator);
        if (fieldVal == null || value == null) {
            return false;
        }

        boolean result;
        // Only EQUAL and NOT_EQUAL are supported; any other operator evaluates to false.
        switch (operatorEnum) {
            case EQUAL:
                result = fieldVal.equals(value);
                break;
            case NOT_EQUAL:
                result = !fieldVal.equals(value);
                break;
            default:
                result = false;
        }
        return result;

    }

    /**
     * Splits a field path into the parameter key (first segment) and the property path read from
     * the object; the second segment is never used. With three segments the property is the third.
     * With four it is third.fourth. With five it is third.fifth, skipping the fourth, and with six
     * it is third.fifth.sixth. Example: "p1.x.org.y.number" gives paramNum "p1" and property
     * "org.number". Paths of one or two segments raise ArrayIndexOutOfBoundsException, and paths
     * longer than six keep only the third segment.
     */
    public static Map<String, String> getPropertyByBdOrDy(String fieldName) {
        String[] fieldNameSp = fieldName.split("\\.");
        String paramNum = fieldNameSp[0];
        String realPropertyName;
        if (fieldNameSp.length == 4) {
            realPropertyName = fieldNameSp[2] + '.' + fieldNameSp[3];
        } else if (fieldNameSp.length == 5) {
            realPropertyName = fieldNameSp[2] + '.' + fieldNameSp[4];
        } else if (fieldNameSp.length == 6) {
            realPropertyName = fieldNameSp[2] + '.' + fieldNameSp[4] + '.' + fieldNameSp[5];
        } else {
            realPropertyName = fieldNameSp[2];
        }
        Map<String, String> proMap = Maps.newHashMapWithExpectedSize(16);
        proMap.put("paramNum", paramNum);
        proMap.put("property", realPropertyName);
        return proMap;
    }

    public static Object transferValueForDate(ParamTypeEnum paramTypeEnum, Object value, String dateFormat) {
        Object result;
        // Only DATE parameters are parsed or truncated to dateFormat; every other type passes
        // through unchanged.
        if (paramTypeEnum== ParamTypeEnum.DATE) {
            result = transferDateByFormat(value, dateFormat);
        } else {
            result = value;
        }
        return result;
    }

    /**
     * Chooses by length alone, ignoring an empty format. E.g. "yyyy-MM" and "yyyy-MM-dd" give
     * "yyyy-MM", and equal lengths keep the left one.
     */
    public static String getShortestDateFormat(String leftDateFormat, String rightDateFormat) {
        if(HRStringUtils.isEmpty(leftDateFormat)){
            return rightDateFormat;
        }
        if(HRStringUtils.isEmpty(rightDateFormat)){
            return leftDateFormat;
        }
        return leftDateFormat.length() <= rightDateFormat.length() ? leftDateFormat : rightDateFormat;
    }

    public static Date transferDateByFormat(Object date, String dateFormat) {
        // A missing format, or the literal text "null", falls back to yyyy-MM-dd.
        if (dateFormat == null || HRStringUtils.equals(dateFormat, "null")) {
            dateFormat = DATE_FORMAT;
        }
        Date result = null;
        if (date instanceof Date) {
            result = (Date) date;
            // A Date is reduced to the precision of a non-default format by formatting it and
            // parsing it again, e.g. with "yyyy-MM" only year and month survive the round trip.
            // With the default format the Date is returned as is, time of day included.
            if (!HRStringUtils.equals(dateFormat, DATE_FORMAT)) {
                String dateStr = HRDateTimeUtils.format(result, dateFormat);
                try {
                    result = HRDateTimeUtils.parseDate(dateStr, dateFormat);
                } catch (ParseException ex) {
                    LOGGER.error("date parse failed", ex);
                }
            }
        } else if (date instanceof String) {
            try {
                result = HRDateTimeUtils.parseDate((String) date, dateFormat);
            } catch (ParseException ex) {
                LOGGER.error("date parse failed", ex);
            }
        }
        // Null results from a null input, from a type that is neither Date nor String, and from a
        // String that fails to parse. A Date whose round trip fails is returned unchanged.
        return result;
    }

    private static int compareNumber(Object left, Object right) {
        // Going through the decimal text makes Integer, Long, BigDecimal and numeric Strings
        // comparable by value. compareTo ignores scale, so 5 and "5.00" compare as equal. Text
        // that is not a number raises NumberFormatException.
        BigDecimal numberLeft = new BigDecimal(left.toString());
        BigDecimal numberRight = new BigDecimal(right.toString());

        return numberLeft.compareTo(numberRight);
    }

    private static String getStringOrId(DynamicObject obj, String property, Map<String, Object> supplyParams) {
        // Returns null when the first segment of the property is not declared on the object's
        // entity type, before getString is tried on the path.
        if (null == obj.getDataEntityType().getProperties().get(property.split("\\.")[0])){
            return null;
        }
        String result = obj.getString(property);
        // With supplyParams present, an ".id" path on a basedata field is resolved through
        // getCurVerId: e.g. "org.id" reads the org object and returns its boid or id. For a
        // multi-valued field the ids are joined with commas and returned at once, skipping the "0"
        // check at the end.
        if (property.endsWith(".id") && (supplyParams != null && !supplyParams.isEmpty())) {
            String baseDataProp = property.substring(0, property.lastIndexOf(".id"));
            Object value = obj.get(baseDataProp);
            if (value instanceof DynamicObject) {
                result = getCurVerId((DynamicObject) value, supplyParams);
            } else if (value instanceof DynamicObjectCollection) {
                return ((DynamicObjectCollection) value).stream()
                        .map(dy -> getCurVerId(dy, supplyParams))
                        .collect(Collectors.joining(","));
            }
        } else if ("id".equals(property) && (supplyParams != null && !supplyParams.isEmpty())) {
            result = getCurVerId(obj, supplyParams);
        } else if (property.contains(".")) {
            // 非id场景的取值适配 如 Job.Position.number;
            String baseDataProp = property.substring(0, property.lastIndexOf("."));
            String field = property.substring(property.lastIndexOf(".") + 1);
            Object value = obj.get(baseDataProp);
            // For a multi-valued basedata field, the last segment is read from every row and
            // joined with commas. A single basedata object keeps the getString result from above.
            if (value instanceof DynamicObjectCollection) {
                return ((DynamicObjectCollection) value).stream()
                        .map(dy -> dy.getString(field))
                        .collect(Collectors.joining(","));
            }
        }
        // An id text of "0" becomes null, for both "id" and ".id" paths.
        if (HRStringUtils.equals(property, "id") || property.endsWith(".id")) {
            return HRStringUtils.equals(result, "0") ? null : result;
        }
        return result;
    }

    private static String getCurVerId(DynamicObject obj, Map<String, Object> supplyParams) {
        // supplyParams must carry a Set of entity names under "hisEntityBOSet"; if it is missing,
        // this line raises NullPointerException. Objects of listed entities are identified by
        // their boid, all others by id.
        Set<String> hisBoSets = (Set<String>) supplyParams.get("hisEntityBOSet");
        if (hisBoSets.contains(obj.getDataEntityType().getName())) {
            return obj.getString(BOID);
        }
        return obj.getString("id");
    }
}
