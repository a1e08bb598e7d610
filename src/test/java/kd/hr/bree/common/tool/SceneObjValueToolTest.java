/*
 * Pins down SceneObjValueTool's behaviour. It finds an admin org id among the inputs and reads a
 * value by a dotted path of the form parameter, entity, then fields. It joins values over a
 * collection, and gives boid in place of id for entities named in supplyParams. It also evaluates
 * conditions by operator text for strings, numbers and booleans, and cuts dates or date text to a
 * pattern. The inputs come from Example's entity types and helper.
 */
package kd.hr.bree.common.tool;

import static kd.hr.bree.common.tool.Example.EMPLOYEE_TYPE;
import static kd.hr.bree.common.tool.Example.ORG_TYPE;
import static kd.hr.bree.common.tool.Example.SKILL_TYPE;
import static kd.hr.bree.common.tool.Example.dynamicObject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.bree.common.constants.ParamTypeEnum;

class SceneObjValueToolTest {

    /**
     * The org every test refers to, with id 3. Paths through an adminorg field that holds it read
     * EAST as number and 3 as id.
     */
    private static final DynamicObject EAST = dynamicObject(ORG_TYPE, "id", 3L, "number", "EAST");

    @Test
    void findsTheAdminOrgIdOfAnInput() {
        // Covers three shapes of admin org. org is the parameter itself, of the org type. emp has
        // an adminorg field holding an org object. raw has an adminorg field holding a bare Long
        // id.
        Map<String, Object> inputParams = Map.of("org", EAST,
                "emp", dynamicObject(EMPLOYEE_TYPE, "adminorg", EAST),
                "raw", dynamicObject(EMPLOYEE_TYPE, "adminorg", 7L));

        assertEquals(3L, SceneObjValueTool.getAdminOrgId("emp.demo_employee.adminorg", inputParams));
        // The path ends in number, yet the answer is the parameter's own id, 3.
        assertEquals(3L, SceneObjValueTool.getAdminOrgId("org.haos_adminorghr.number", inputParams));
        assertEquals(7L, SceneObjValueTool.getAdminOrgId("raw.demo_employee.adminorg", inputParams));
        // A parameter key missing from the map gives null rather than an exception.
        assertNull(SceneObjValueTool.getAdminOrgId("none.demo_employee.adminorg", inputParams));
    }

    @Test
    void readsAValueByDottedFieldPath() {
        Map<String, Object> inputParams = Map.of("emp", dynamicObject(EMPLOYEE_TYPE, "number", "E001", "adminorg", EAST));

        assertEquals("EAST", SceneObjValueTool.getValueByField("emp.demo_employee.adminorg.number",
                ParamTypeEnum.STRING, inputParams, null));
    }

    @Test
    void splitsFieldPathsOfThreeToSixSegments() {
        // The first segment becomes paramNum, the second is dropped and the rest form property.
        // With five or six segments the fourth is dropped too: p1.x.org.y.number gives org.number
        // and p1.x.org.y.parent.number gives org.parent.number.
        assertEquals(Map.of("paramNum", "p1", "property", "org"), SceneObjValueTool.getPropertyByBdOrDy("p1.x.org"));
        assertEquals("org.number", SceneObjValueTool.getPropertyByBdOrDy("p1.x.org.number").get("property"));
        assertEquals("org.number", SceneObjValueTool.getPropertyByBdOrDy("p1.x.org.y.number").get("property"));
        assertEquals("org.parent.number", SceneObjValueTool.getPropertyByBdOrDy("p1.x.org.y.parent.number").get("property"));
    }

    @Test
    void joinsRowsAndResolvesIds() {
        DynamicObjectCollection skills = new DynamicObjectCollection();
        skills.add(dynamicObject(SKILL_TYPE, "id", 21L, "number", "A1"));
        skills.add(dynamicObject(SKILL_TYPE, "id", 22L, "number", "A2"));
        DynamicObject employee = dynamicObject(EMPLOYEE_TYPE, "id", 10L, "boid", 9L, "adminorg", EAST);
        Map<String, Object> inputParams = Map.of("skills", skills, "emp", employee,
                "new", dynamicObject(EMPLOYEE_TYPE, "id", 0L));
        // Entity names listed under hisEntityBOSet have their id read as boid.
        Map<String, Object> supplyParams = Map.of("hisEntityBOSet", Set.of("demo_employee"));

        assertEquals("A1,A2", SceneObjValueTool.getValueByField("skills.demo_skill.number", ParamTypeEnum.STRING, inputParams, null));
        // A row whose id is 0 is left out. After it is added, number still reads A1,A2 and id
        // reads 21,22 rather than 21,22,0.
        skills.add(dynamicObject(SKILL_TYPE, "id", 0L));
        assertEquals("A1,A2", SceneObjValueTool.getValueByField("skills.demo_skill.number", ParamTypeEnum.STRING, inputParams, null));
        assertEquals("21,22", SceneObjValueTool.getValueByField("skills.demo_skill.id", ParamTypeEnum.STRING, inputParams, null));
        // demo_employee is in the set, so the id read gives boid 9, not id 10. Through adminorg
        // the id is still the org's 3.
        assertEquals("9", SceneObjValueTool.getValueByField("emp.demo_employee.id", ParamTypeEnum.STRING, inputParams, supplyParams));
        assertEquals("3", SceneObjValueTool.getValueByField("emp.demo_employee.adminorg.id", ParamTypeEnum.STRING, inputParams, supplyParams));
        assertEquals("10", SceneObjValueTool.getValueByField("emp.demo_employee.id", ParamTypeEnum.STRING, inputParams, null));
        // An entity whose id is 0 gives null instead of the text 0.
        assertNull(SceneObjValueTool.getValueByField("new.demo_employee.id", ParamTypeEnum.STRING, inputParams, null));
    }

    @Test
    void evaluatesConditionsOfEachType() {
        assertTrue(SceneObjValueTool.calculateCondition(35, ">=", 30, ParamTypeEnum.NUMBER));
        assertTrue(SceneObjValueTool.calculateCondition("E001", "starts with", "E", ParamTypeEnum.STRING));
        assertFalse(SceneObjValueTool.calculateCondition(true, "=", false, ParamTypeEnum.BOOLEAN));
    }

    @Test
    void evaluatesStringOperators() {
        assertTrue(SceneObjValueTool.calculateConditionForString("a", "=", "a"));
        // Every comma-separated value on the left must be in the right list, so a,d fails on d.
        assertTrue(SceneObjValueTool.calculateConditionForString("a,b", "in", "a,b,c"));
        assertFalse(SceneObjValueTool.calculateConditionForString("a,d", "in", "a,b,c"));
        // Order and an empty leading item do not matter, so ,b,a matches a,b. A repeated value
        // does matter, so a,a,b does not match.
        assertTrue(SceneObjValueTool.calculateConditionForString(",b,a", "mul =", "a,b"));
        assertFalse(SceneObjValueTool.calculateConditionForString("a,a,b", "mul =", "a,b"));
        assertTrue(SceneObjValueTool.calculateConditionForString("E001", "contains", "00"));
        // An empty string counts as null. A null left value makes even != false.
        assertTrue(SceneObjValueTool.calculateConditionForString("", "is null", null));
        assertFalse(SceneObjValueTool.calculateConditionForString(null, "!=", "a"));
    }

    @Test
    void comparesNumbersAcrossTypes() {
        // Numbers compare by value across Integer, Long and numeric text, so 5L equals 5.00 with
        // its scale ignored.
        assertTrue(SceneObjValueTool.calculateConditionForNumber(5, "=", 5L));
        assertTrue(SceneObjValueTool.calculateConditionForNumber(5L, "=", "5.00"));
        assertTrue(SceneObjValueTool.calculateConditionForNumber("4.5", "<", 5));
        assertFalse(SceneObjValueTool.calculateConditionForNumber(null, "!=", 5));
    }

    @Test
    void evaluatesBooleanOperators() {
        assertTrue(SceneObjValueTool.calculateConditionForBoolean(true, "=", true));
        assertTrue(SceneObjValueTool.calculateConditionForBoolean(true, "!=", false));
        // An operator meant for text, such as contains, gives false for booleans rather than an
        // error.
        assertFalse(SceneObjValueTool.calculateConditionForBoolean(true, "contains", true));
    }

    @Test
    void cutsDatesToAFormat() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Cutting 2024-05-17 10:30 to yyyy-MM gives 2024-05-01 00:00, so every field below the
        // pattern is reset.
        assertEquals(format.parse("2024-05-01 00:00"),
                SceneObjValueTool.transferValueForDate(ParamTypeEnum.DATE, format.parse("2024-05-17 10:30"), "yyyy-MM"));
    }

    @Test
    void parsesTextAndPicksTheShorterFormat() throws Exception {
        // With a null format, the text is parsed as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-17"),
                SceneObjValueTool.transferDateByFormat("2024-05-17", null));
        // Text that does not parse gives null instead of an exception.
        assertNull(SceneObjValueTool.transferDateByFormat("soon", "yyyy-MM"));
        // A type other than DATE returns the value unchanged.
        assertEquals("x", SceneObjValueTool.transferValueForDate(ParamTypeEnum.STRING, "x", "yyyy-MM"));
        assertEquals("yyyy-MM", SceneObjValueTool.getShortestDateFormat("yyyy-MM-dd", "yyyy-MM"));
        // An empty pattern loses to the other pattern.
        assertEquals("yyyy-MM-dd", SceneObjValueTool.getShortestDateFormat("", "yyyy-MM-dd"));
    }
}
