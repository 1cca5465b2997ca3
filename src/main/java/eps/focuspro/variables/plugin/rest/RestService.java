package eps.focuspro.variables.plugin.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.google.gson.Gson;

import eps.focuspro.variables.plugin.configuration.persistence.SettingsEntityAccessor;
import eps.focuspro.variables.plugin.configuration.persistence.VariableSettingsAccessor;
import eps.focuspro.variables.plugin.configuration.persistence.objects.NewVariableObject;
import eps.focuspro.variables.plugin.configuration.persistence.objects.SettingsObject;
import eps.focuspro.variables.plugin.model.SimpleHtmlAnswer;
import eps.focuspro.variables.plugin.rest.dtos.GlobalConfigurationDto;
import eps.focuspro.variables.plugin.rest.dtos.SpaceConfigurationDto;
import eps.focuspro.variables.service.impl.EsvIndexService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/space-variables")
public class RestService {

    private static final Logger log = LoggerFactory.getLogger(RestService.class);
    private PluginLicenseManager pluginLicenseManager;
    private EsvIndexService esvIndexService;
    private VariableSettingsAccessor variableSettingsAccessor;
    private SettingsEntityAccessor settingsEntityAccessor;
    private PermissionManager permissionManager;
    private SpaceManager spaceManager;

    public RestService(PluginLicenseManager pluginLicenseManager,
                       EsvIndexService esvIndexService,
                       VariableSettingsAccessor variableSettingsAccessor,
                       SettingsEntityAccessor settingsEntityAccessor,
                       PermissionManager permissionManager,
                       SpaceManager spaceManager) {
        this.pluginLicenseManager = pluginLicenseManager;
        this.esvIndexService = esvIndexService;
        this.variableSettingsAccessor = variableSettingsAccessor;
        this.settingsEntityAccessor = settingsEntityAccessor;
        this.permissionManager = permissionManager;
        this.spaceManager = spaceManager;
    }

    /**
     * Creates a new version of variables each time a variable is created/edited/deleted and the
     * state is saved
     *
     * @param dto      new variables object
     * @param spaceKey spacekey to which the changes must be applied
     * @return http response
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/variable/save")
    public Response saveSpaceVariables(@DefaultValue("") @QueryParam("spaceKey") String spaceKey,
                                       SpaceConfigurationDto dto) {
        try {
            if (isLicenseInvalid()) {
                return responseWithLicenseError();
            }
            if (!isAdministrator(spaceKey)) {
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }
            List<NewVariableObject> newVariableObjectList = Arrays.asList(dto.variables);
            long newVersion = variableSettingsAccessor.saveNewSettingsVersion(newVariableObjectList, spaceKey);
            List<NewVariableObject> oldVariables = variableSettingsAccessor.getVariables(spaceKey, newVersion - 1);
            esvIndexService.refreshIndex(newVariableObjectList, spaceKey, oldVariables);
        } catch (Exception e) {
            log.error("Could not save space variables", e);
            return Response.serverError().build();
        }
        return Response.ok().type(MediaType.APPLICATION_JSON_TYPE).build();
    }

    /**
     * Creates a new empty variable in the config ui
     *
     * @param spaceKey spacekey
     * @param id       id of this new variable taken from the last time already used in the client
     * @return The rendered velocity template of a new variable
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/variable/create/{spaceKey}/{last-id}")
    public Response createNewSpaceVariable(@PathParam("spaceKey") String spaceKey,
                                           @PathParam("last-id") String id) {
        SettingsObject settings = settingsEntityAccessor.getSettings();
        try {
            final NewVariableObject newVariable =
                    new NewVariableObject("new_variable", "", NewVariableObject.VariableType.TEXT);
            Map<String, Object> context = new HashMap<>();
            context.put("variable", newVariable);
            context.put("index", id);
            context.put("useMarker", settings.isUseMarker());
            context.put("marker", settings.getMarker());
            String result = VelocityUtils.getRenderedTemplate("velocity/general/table-entry.vm", context);
            SimpleHtmlAnswer simpleHtmlAnswer = new SimpleHtmlAnswer(result);
            return Response.ok(simpleHtmlAnswer, MediaType.APPLICATION_JSON_TYPE).build();
        } catch (Exception e) {
            log.error("Could not create new variable", e);
            return Response.serverError().build();
        }
    }

    /**
     * Saves the global settings each time a value in the config has changed
     *
     * @param dto global settings object
     * @return http response
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/configuration/save")
    public Response saveGlobalSettings(GlobalConfigurationDto dto) {
        if (isLicenseInvalid()) {
            return responseWithLicenseError();
        }
        if (!isAdministrator("")) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        SettingsObject settings = dto.settings;
        settingsEntityAccessor.saveSettings(settings);
        return Response.ok().type(MediaType.APPLICATION_JSON_TYPE).build();
    }

    /**
     * Returns all variables to the client for building the variables-table
     *
     * @param spaceKey spaceKey
     * @return All variables that has been saved in the active space plus all global variables
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/variable/get/{spaceKey}")
    public Response getAllVariables(@PathParam("spaceKey") String spaceKey) {
        if (spaceKey == null || "".equals(spaceKey)) {
            return Response.ok("spaceKey was empty", MediaType.APPLICATION_JSON_TYPE).build();
        }

        List<NewVariableObject> globalVariables = variableSettingsAccessor.getVariables("");
        List<NewVariableObject> spaceVariables = variableSettingsAccessor.getVariables(spaceKey);

        globalVariables.removeAll(spaceVariables);
        spaceVariables.addAll(globalVariables);
        return Response.ok(new Gson().toJson(spaceVariables), MediaType.APPLICATION_JSON_TYPE).build();
    }

    /**
     * Returns all global settings to the client
     *
     * @return all global settings
     */
    @GET
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/settings")
    public Response getSettings() {
        SettingsObject settings = settingsEntityAccessor.getSettings();
        return Response.ok(new Gson().toJson(settings), MediaType.APPLICATION_JSON_TYPE).build();
    }


    private Response responseWithLicenseError() {
        Map<String, Object> context = new HashMap<>();
        String flagBody =
                VelocityUtils.getRenderedTemplate("velocity/general/licenseErrorFlag.vm", context);
        return Response.status(Response.Status.FORBIDDEN).entity(new SimpleHtmlAnswer(flagBody)).build();
    }

    /**
     * The empty space key stands for the global variables and settings, which only Confluence
     * administrators may change; a space's variables may also be changed by the space's administrators.
     */
    private boolean isAdministrator(String spaceKey) {
        Object target = "".equals(spaceKey) ? PermissionManager.TARGET_APPLICATION : spaceManager.getSpace(spaceKey);
        return permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.ADMINISTER, target);
    }

    private boolean isLicenseInvalid() {
        if (pluginLicenseManager.getLicense().isDefined()) {
            PluginLicense license = pluginLicenseManager.getLicense().get();
            return license.getError().isDefined();
        }
        return true;
    }

}
