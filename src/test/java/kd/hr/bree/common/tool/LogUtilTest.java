/*
 * Checks LogUtil.filterPrivacyProp, which turns a map of inputs into JSON text with private values
 * masked as *. It masks keys such as phone and email at any depth, every element of a list under
 * such a key, and any keys the caller adds. A DynamicObject comes out as its entity name and a few
 * fields, a list of Dates is left out, the caller's objects stay unchanged, and null gives null.
 */
package kd.hr.bree.common.tool;

import static kd.hr.bree.common.tool.Example.EMPLOYEE_TYPE;
import static kd.hr.bree.common.tool.Example.dynamicObject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class LogUtilTest {

    /**
     * Compares parsed JSON trees, so key order and spacing in the output do not matter, and the
     * expected text may use single quotes.
     */
    private static void assertJson(String expected, String actual) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        assertEquals(mapper.readTree(expected.replace('\'', '"')), mapper.readTree(actual));
    }

    @Test
    void masksPrivateKeysAtAnyDepthAndTheCallersKeys() throws JsonProcessingException {
        Map<String, Object> inner = new HashMap<>(Map.of("email", "a@b.c", "nickname", "Jo", "age", 30));
        Map<String, Object> input = new HashMap<>(Map.of("phone", "131", "inner", inner));

        assertJson("{'phone':'*','inner':{'email':'*','nickname':'Jo','age':30}}", LogUtil.filterPrivacyProp(input));
        // Naming nickname as an extra key masks it inside the nested map too, while age stays the
        // number 30.
        assertJson("{'phone':'*','inner':{'email':'*','nickname':'*','age':30}}",
                LogUtil.filterPrivacyProp(input, List.of("nickname")));
    }

    @Test
    void masksPrivateListsAndReducesDynamicObjectsToWhitelistedFields() throws JsonProcessingException {
        DynamicObject employee = dynamicObject(EMPLOYEE_TYPE, "id", 10L, "number", "E001", "phone", "131");
        Map<String, Object> input = new HashMap<>(Map.of("phones", List.of("131", "132", "133"),
                "codes", List.of("a", "b"), "employee", employee));

        // The employee's phone never shows. Only entityName, id, number and startdate appear, with
        // unset fields as null, followed by a ... marker.
        assertJson("{'phones':['*','*','*'],'codes':['a','b'],"
                        + "'employee':{'entityName':'demo_employee','id':10,'number':'E001','startdate':null,'...':'...'}}",
                LogUtil.filterPrivacyProp(input));
    }

    @Test
    void leavesTheCallersDataAloneAndDropsListsItCannotCopy() throws JsonProcessingException {
        // These inputs are mutable, so the later asserts can prove that the call masked copies and
        // left these objects as they were.
        List<Object> phones = new ArrayList<>(List.of("131"));
        Map<String, Object> inner = new HashMap<>(Map.of("phone", "132"));
        DynamicObject employee = dynamicObject(EMPLOYEE_TYPE, "id", 10L);
        Map<String, Object> input = new HashMap<>(Map.of("phones", phones, "inner", inner,
                "employee", employee, "dates", List.of(new Date()), "number", "N1"));

        assertJson("{'phones':['*'],'inner':{'phone':'*'},'number':'N1',"
                        + "'employee':{'entityName':'demo_employee','id':10,'number':null,'startdate':null,'...':'...'}}",
                LogUtil.filterPrivacyProp(input));
        assertEquals(List.of("131"), phones);
        assertEquals(Map.of("phone", "132"), inner);
        assertSame(employee, input.get("employee"));
        assertNull(LogUtil.filterPrivacyProp(null));
    }
}
