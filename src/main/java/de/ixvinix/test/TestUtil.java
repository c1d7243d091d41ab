package de.ixvinix.test;

import de.galvevel.ixvinix.entity.validate.Action;
import de.galvevel.ixvinix.entity.validate.ActionAttribute;
import de.galvevel.ixvinix.entity.validate.ObjectDs;
import de.galvevel.ixvinix.entity.variable.Variable;
import de.galvevel.ixvinix.modules.ixvinixTransformationRequest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hjson.JsonValue;

/**
 * This utility class provides static methods for performing operations related
 * to testing. It provides functionality for creating template maps and
 * ixvinixTransformationRequest objects.
 */
public class TestUtil {

    /**
     * Creates a template map based on the provided list of DSDB file paths.
     * The method reads the content of each DSDB file and parses it to create a map of template keys and values.
     *
     * @param dsdbFiles The paths of the DSDB files.
     * @return The created template map.
     * @throws IOException If an I/O error occurs while reading the DSDB files.
     */
    public static Map<String, String> createTemplateMap(String ... dsdbFiles) throws IOException {
        Map<String, String> templateMap = new HashMap<>();
        for (String dsdbFile : dsdbFiles) {
            File file = new File(dsdbFile);
            String dsdbContent = Files.readString(file.toPath(), StandardCharsets.UTF_8);
            JsonValue jsonValue = JsonValue.readHjson(dsdbContent);
            // Only the first entry of objectList is read. A file lacking
            // objectList[0].current.data fails here.
            JsonValue dataArray = jsonValue.asObject().get("objectList").asArray().get(0).asObject().get("current").asObject().get("data").asArray();
            for (int i = 0; i < dataArray.asArray().size(); i++) {
                JsonValue dataEntry = dataArray.asArray().get(i);
                String target = dataEntry.asObject().get("target").asString();
                // Only data entries whose target ends with this table name contribute templates.
                if (target.endsWith("vv_sqts_config_global")) {
                    JsonValue rows = dataEntry.asObject().get("rows").asArray();
                    for (int j = 0; j < rows.asArray().size(); j++) {
                        JsonValue row = rows.asArray().get(j);
                        // Column 1 holds the template key and column 4 its value. Later rows and
                        // later files overwrite earlier duplicates.
                        String templateKey = row.asArray().get(1).asString();
                        String templateValue = row.asArray().get(4).asString();
                        templateMap.put(templateKey, templateValue);
                    }
                }
            }
        }
        return templateMap;
    }

    /**
     * Creates a ixvinixTransformationRequest object based on the provided action, action type, template map, attributes map, action name, and module command.
     * @param actionSql The action SQL string.
     * @param actionType The action type string.
     * @param templateMap The template map.
     * @param attributesMap The attributes map.
     * @param actionName The action name.
     * @param moduleCommand The module command.
     * @return The created ixvinixTransformationRequest object.
     */
    public static ixvinixTransformationRequest createRequest(String actionSql, String actionType, Map<String, String> templateMap, Map<String, String> attributesMap, String actionName, String moduleCommand) {
        ixvinixTransformationRequest request = new ixvinixTransformationRequest();
        // Must stay equal to the request_id variable added below.
        request.setRequestId(62074L);
        request.setCommand("Run");

        Action action = new Action();
        // Must stay equal to the action_id variable added below.
        action.setSqtsActionId(123L);
        action.setActionName(actionName);
        action.setActionType(actionType);
        action.setModuleCommand(moduleCommand);
        action.setAction(actionSql);
        action.setExecutingServerId(1L);
        action.setExecutingHostId(0L);

        List<ActionAttribute> attributes = new ArrayList<>();
        if (attributesMap != null) {
            for (Map.Entry<String, String> entry : attributesMap.entrySet()) {
                // Caller attributes go first, and the fixed attributes are appended after them
                // without removing any that share a name.
                attributes.add(new ActionAttribute(entry.getKey(), entry.getValue(), "String"));
            }
        }
        // Resolved from the request_id variable in the variable list.
        attributes.add(new ActionAttribute("current_by", "${request_id}", "String"));
        attributes.add(new ActionAttribute("current_date", "${get_current_datetime()}", "String"));
        attributes.add(new ActionAttribute("del_by", "OC:ta_deletion_by", "String"));
        attributes.add(new ActionAttribute("del_date", "OC:ta_deletion_ts", "String"));
        attributes.add(new ActionAttribute("del_ind", "OC:ta_is_deleted", "String"));
        attributes.add(new ActionAttribute("ins_by", "OC:ta_inserted_by", "String"));
        attributes.add(new ActionAttribute("ins_date", "OC:ta_inserted_ts", "String"));
        attributes.add(new ActionAttribute("upd_by", "OC:ta_modified_by", "String"));
        attributes.add(new ActionAttribute("upd_date", "OC:ta_modified_ts", "String"));
        action.setAttributes(attributes);

        List<ObjectDs> sources = new ArrayList<>();
        sources.add(new ObjectDs(10799L, 1L, 1L, "customer_source", "ixvinix", null));
        // Check whether we have a loop query, then we need to add it as a source loop
        String loopQuery = (attributesMap != null) ? attributesMap.get("Loop Query") : null;
        // Any non-null "Loop Query" value, even an empty one, adds the loop source.
        if (loopQuery != null) {
            sources.add(new ObjectDs(10803L, 1L, 1L, "loop_query", "ixvinix", null));
        }
        
        action.setSources(sources);

        List<ObjectDs> targets = new ArrayList<>();
        targets.add(new ObjectDs(10800L, 1L, 1L, "customer_target", "ixvinix", null));
        action.setTargets(targets);

        request.setAction(action);

        List<Variable> variableList = new ArrayList<>();
        variableList.add(new Variable("action_id", "LONG", "123"));
        variableList.add(new Variable("request_id", "LONG", "62074"));

        // Unlike attributesMap, templateMap must not be null.
        for (Map.Entry<String, String> entry : templateMap.entrySet()) {
            variableList.add(new Variable(entry.getKey(), "STRING", entry.getValue()));
        }

        request.setVariableList(variableList);

        return request;
    }

}
