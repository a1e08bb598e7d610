/*
 * Checks SceneOrgUtil's collection of admin org structure long numbers. It finds admin orgs among
 * the inputs: parameters of the org type, and adminorg fields that hold an org object or a bare
 * id. It asks HAOSStructProjectService for their long numbers, then either fills the caller's map
 * or, for a batch, returns one map. The orgs are added once to the shared service singleton before
 * any test runs.
 */
package kd.hr.bree.common.tool;

import static kd.hr.bree.common.tool.Example.EMPLOYEE_TYPE;
import static kd.hr.bree.common.tool.Example.ORG_TYPE;
import static kd.hr.bree.common.tool.Example.dynamicObject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.hr.hbp.business.servicehelper.HAOSStructProjectService;

class SceneOrgUtilTest {

    @BeforeAll
    static void addAdminOrgs() {
        // The service knows org 0, so its absence from every result shows that SceneOrgUtil skips
        // id 0 itself.
        HAOSStructProjectService.INSTANCE.addAdminOrg(0L, null, "ZERO");
        HAOSStructProjectService.INSTANCE.addAdminOrg(101L, null, "HQ");
        HAOSStructProjectService.INSTANCE.addAdminOrg(102L, 101L, "SALES");
        HAOSStructProjectService.INSTANCE.addAdminOrg(103L, 102L, "EAST");
    }

    @Test
    void collectsTheLongNumberOfAnAdminOrgInput() {
        Map<Long, String> longNumbers = new HashMap<>();
        new SceneOrgUtil().collectAdminOrgLongStructNumbers(Map.of("org", dynamicObject(ORG_TYPE, "id", 102L)), longNumbers);

        // The root's number comes first and the org's own number last, joined by "!".
        assertEquals(Map.of(102L, "HQ!SALES"), longNumbers);
    }

    @Test
    void findsAdminOrgsAsParametersAndBasedataFields() {
        Map<String, Object> inputParams = Map.of("org", dynamicObject(ORG_TYPE, "id", 101L),
                "emp", dynamicObject(EMPLOYEE_TYPE, "adminorg", dynamicObject(ORG_TYPE, "id", 102L)),
                "raw", dynamicObject(EMPLOYEE_TYPE, "adminorg", 103L),
                "zeroOrg", dynamicObject(ORG_TYPE, "id", 0L),
                "zeroField", dynamicObject(EMPLOYEE_TYPE, "adminorg", 0L));
        Map<Long, String> longNumbers = new HashMap<>();
        new SceneOrgUtil().collectAdminOrgLongStructNumbers(inputParams, longNumbers);

        assertEquals(Map.of(101L, "HQ", 102L, "HQ!SALES", 103L, "HQ!SALES!EAST"), longNumbers);
    }

    @Test
    void answersEveryOrgOfABatch() {
        // Org 101 appears in both inputs, once as a parameter and once as a bare adminorg id, yet
        // it shows once in the result.
        List<Map<String, Object>> inputs = List.of(Map.of("p1", dynamicObject(ORG_TYPE, "id", 101L)),
                Map.of("p1", dynamicObject(ORG_TYPE, "id", 103L), "emp", dynamicObject(EMPLOYEE_TYPE, "adminorg", 101L)));

        assertEquals(Map.of(101L, "HQ", 103L, "HQ!SALES!EAST"), new SceneOrgUtil().collectAdminOrgLongStructNumsForBatch(inputs));
    }

    @Test
    void leavesAFilledMapAndAnswersInputsWithoutAdminOrgsEmpty() {
        // A map that already holds an entry is left as it was, without 102 being added, so callers
        // must pass an empty map.
        Map<Long, String> filled = new HashMap<>(Map.of(1L, "OLD"));
        new SceneOrgUtil().collectAdminOrgLongStructNumbers(Map.of("org", dynamicObject(ORG_TYPE, "id", 102L)), filled);
        assertEquals(Map.of(1L, "OLD"), filled);

        // A DynamicObject without adminorg and a plain text value give no admin org, so both calls
        // leave the result empty.
        Map<String, Object> noOrg = Map.of("emp", dynamicObject(EMPLOYEE_TYPE, "number", "E001"), "text", "x");
        Map<Long, String> longNumbers = new HashMap<>();
        new SceneOrgUtil().collectAdminOrgLongStructNumbers(noOrg, longNumbers);
        assertTrue(longNumbers.isEmpty());
        assertTrue(new SceneOrgUtil().collectAdminOrgLongStructNumsForBatch(List.of(noOrg)).isEmpty());
    }
}
