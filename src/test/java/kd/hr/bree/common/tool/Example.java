/*
 * Plays the rule engine's part: declares entity types, builds input parameters as DynamicObjects,
 * adds admin orgs to the structure service stand-in, and calls every job once, printing each result.
 * Run it with: mvn -B -q test-compile exec:java
 */
package kd.hr.bree.common.tool;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.hr.bree.common.constants.ParamTypeEnum;
import kd.hr.hbp.business.servicehelper.HAOSStructProjectService;

/**
 * The entity type constants and the dynamicObject helper are shared with the tests through static
 * imports. Every field path passed below has the form parameter key, then entity name, then one or
 * more property names, as in employee.demo_employee.adminorg.number.
 */
public class Example {

    /**
     * Inputs of this type count as admin orgs in their own right. The tests expect getAdminOrgId
     * and SceneOrgUtil to take the input's own id.
     */
    static final DataEntityType ORG_TYPE = new DataEntityType("haos_adminorghr",
            new DataEntityProperty("id"), new DataEntityProperty("number"), new DataEntityProperty("name"));

    /**
     * adminorg is a BasedataProp over ORG_TYPE, so a path can step from an employee into its org.
     * J3 reads employee.demo_employee.adminorg.number and gets EAST from the org set below.
     */
    static final DataEntityType EMPLOYEE_TYPE = new DataEntityType("demo_employee",
            new DataEntityProperty("id"), new DataEntityProperty("boid"), new DataEntityProperty("number"),
            new DataEntityProperty("phone"), new DataEntityProperty("age"), new DataEntityProperty("active"),
            new DataEntityProperty("startdate"), new BasedataProp("adminorg", ORG_TYPE));

    /**
     * Rows of this type fill the skills collection. Reading number across the collection gives the
     * row values joined with commas, A1,A2, as SceneObjValueToolTest expects.
     */
    static final DataEntityType SKILL_TYPE = new DataEntityType("demo_skill",
            new DataEntityProperty("id"), new DataEntityProperty("number"));

    /** A DynamicObject of the type, with the given names and values in turn. */
    static DynamicObject dynamicObject(DataEntityType type, Object... namesAndValues) {
        DynamicObject obj = new DynamicObject(type);
        // Walks the arguments two at a time as name, value pairs. An odd count makes
        // namesAndValues[i + 1] run past the end and throw ArrayIndexOutOfBoundsException. A name
        // that is not a String throws ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            obj.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return obj;
    }

    public static void main(String[] args) {
        // The service is a shared singleton, so the orgs must be added before the J6 calls ask for
        // long numbers. Org 3's parents are 2 and then 1, so its long number is HQ!SALES!EAST.
        HAOSStructProjectService.INSTANCE.addAdminOrg(1L, null, "HQ");
        HAOSStructProjectService.INSTANCE.addAdminOrg(2L, 1L, "SALES");
        HAOSStructProjectService.INSTANCE.addAdminOrg(3L, 2L, "EAST");

        DynamicObject east = dynamicObject(ORG_TYPE, "id", 3L, "number", "EAST");
        DynamicObject employee = dynamicObject(EMPLOYEE_TYPE, "id", 10L, "number", "E001", "phone", "13100000000",
                "age", 35, "active", true, "adminorg", east);
        DynamicObjectCollection skills = new DynamicObjectCollection();
        skills.add(dynamicObject(SKILL_TYPE, "id", 21L, "number", "A1"));
        skills.add(dynamicObject(SKILL_TYPE, "id", 22L, "number", "A2"));
        Map<String, Object> applicant = new HashMap<>();
        applicant.put("lastname", "Smith");
        applicant.put("phones", List.of("131", "132"));
        applicant.put("nickname", "Jo");

        Map<String, Object> inputParams = new HashMap<>();
        // J2 prints this org's own id, 2, even though the path ends in number. J6 collects
        // HQ!SALES for it.
        inputParams.put("org", dynamicObject(ORG_TYPE, "id", 2L, "number", "SALES"));
        inputParams.put("employee", employee);
        inputParams.put("skills", skills);
        inputParams.put("applicant", applicant);

        System.out.println("J1 masked: " + LogUtil.filterPrivacyProp(inputParams));
        System.out.println("J1 masked with nickname: " + LogUtil.filterPrivacyProp(applicant, List.of("nickname")));

        System.out.println("J2 admin org of org: " + SceneObjValueTool.getAdminOrgId("org.haos_adminorghr.number", inputParams));
        System.out.println("J2 admin org of employee: " + SceneObjValueTool.getAdminOrgId("employee.demo_employee.adminorg", inputParams));

        System.out.println("J3 age: " + SceneObjValueTool.getValueByField("employee.demo_employee.age", ParamTypeEnum.NUMBER, inputParams, null));
        System.out.println("J3 org number: " + SceneObjValueTool.getValueByField("employee.demo_employee.adminorg.number", ParamTypeEnum.STRING, inputParams, null));
        System.out.println("J3 skills: " + SceneObjValueTool.getValueByField("skills.demo_skill.number", ParamTypeEnum.STRING, inputParams, null));

        System.out.println("J4 35 >= 30: " + SceneObjValueTool.calculateCondition(35, ">=", 30, ParamTypeEnum.NUMBER));
        System.out.println("J4 E001 starts with E: " + SceneObjValueTool.calculateCondition("E001", "starts with", "E", ParamTypeEnum.STRING));
        System.out.println("J4 true = false: " + SceneObjValueTool.calculateCondition(true, "=", false, ParamTypeEnum.BOOLEAN));

        System.out.println("J5 2024-05-17 as yyyy-MM: " + SceneObjValueTool.transferValueForDate(ParamTypeEnum.DATE, "2024-05-17", "yyyy-MM"));
        System.out.println("J5 shorter format: " + SceneObjValueTool.getShortestDateFormat("yyyy-MM-dd", "yyyy-MM"));

        Map<Long, String> longNumbers = new HashMap<>();
        // The map is filled in place. SceneOrgUtilTest shows that a map which already holds
        // entries is left unchanged, so the map passed here must start empty.
        new SceneOrgUtil().collectAdminOrgLongStructNumbers(inputParams, longNumbers);
        System.out.println("J6 long numbers: " + longNumbers);
        // The batch call returns one map for both inputs, so HQ's long number under id 1 joins the
        // numbers found in the first input.
        Map<String, Object> headOffice = Map.of("org", dynamicObject(ORG_TYPE, "id", 1L, "number", "HQ"));
        System.out.println("J6 batch: " + new SceneOrgUtil().collectAdminOrgLongStructNumsForBatch(List.of(inputParams, headOffice)));
    }
}
