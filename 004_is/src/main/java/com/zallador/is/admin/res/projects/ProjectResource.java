/*
 * Serves admin REST operations on project packages, most of them by passing the request to a
 * server service through Service.doInvoke and wrapping what it returns. The list operation asks
 * the packages service for all packages, reads each package's manifest.v3 file, flattens it into
 * one IData with recursiveFetch, keeps the packages flagged as projects and sorts them with
 * ProjectSorter. The sync operation turns the request into a job and puts it on the shared
 * ProjectSyncJobQueue, starting a ProjectSynchronizer thread only when that queue was empty.
 * Service failures come back as AdminAPIException with status 400.
 */
package com.zallador.is.admin.res.projects;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.ProjectSorter;
import com.zallador.is.admin.util.ProjectSyncJobQueue;
import com.zallador.is.admin.util.ProjectSynchronizer;
import com.zallador.is.resources.AdminAPIMsgBundle;
import com.zallador.is.scaffolding.ScaffoldingConstants;
import com.zallador.is.wpm.api.Status;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ThreadManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Provides the ability to operate on project packages.
 */
@Resource(name = "Project")
public class ProjectResource {
    /**
     * Interface names given to Service.doInvoke: the git and assets namespaces serve the project
     * operations, and the packages namespace serves the package listing.
     */
    protected static final String IS_PACKAGE_MANAGER_CLASS = "wm.server.packages";
    protected static final String IS_GIT_MANAGER_CLASS = "wm.client.scaffolding.git";
    protected static final String IS_ASSET_MANAGER_CLASS = "wm.client.scaffolding.assets";
    private static final String AGENTID_INPUT_KEY = "agentIds";
    private static final String REQUEST_ACTION = "action";

    /**
     * Keys of the flattened manifest IData. The name key is set to the package name first, so a
     * manifest entry also called name replaces it, because IDataUtil.put overwrites an existing
     * key.
     */
    protected static final String PROJECT_NAME = "name";
    protected static final String PROJECT_ID = "projectId";
    public static final String PROJECT_DISPLAY_NAME = "displayName";
    protected static final String PROJECT_VERSION = "version";
    protected static final String PROJECT_OWNER = "owner";
    protected static final String PROJECT_LAST_UPDATED = "updated";
    protected static final String PROJECT_BUILD_NUMBER = "buildNumber";
    protected static final String PROJECT_DESCRIPTION = "description";
    protected static final String IS_PROJECT_PACKAGE = "isProjectPackage";
    protected static final String PACKAGE_EXTENDED_PROPERTIES = "extendedProperties";
    protected static final String EXTENDED_PROPERTIES_KEY = "key";
    protected static final String EXTENDED_PROPERTIES_VALUE ="value";

    @ResourceOperation(description = "Retrieves list of projects and their metadata", method = "GET", url = "/admin/project", out = "com.zallador.is.admin.rec.projects.Projects", internal = true)
    public IDataMap get(IDataMap in) throws AdminAPIException {

        try {
            // The caller's input goes to packageList as is, and only the name of each entry in the
            // returned packages array is used.
            IDataMap resultMap = new IDataMap(Service.doInvoke(IS_PACKAGE_MANAGER_CLASS, "packageList", in.getIData()));
            IDataMap output = new IDataMap();
            IData[] packageArr = resultMap.getAsIDataArray("packages");
            List<IData> projectInfoList = new ArrayList<>();
            for (IData data : packageArr) {
                String packageName = IDataUtil.getString(data.getCursor(), "name");
                // If a manifest cannot be read, its IData holds just the name and no
                // isProjectPackage key, so that package is left out of the list.
                IData manContent = getManifestContent(packageName);
                String isProjectPackage = IDataUtil.getString(manContent.getCursor(), IS_PROJECT_PACKAGE);
                // Only a value equal to "true", in any letter case, marks a project package.
                if (isProjectPackage != null && "true".equalsIgnoreCase(isProjectPackage)) {
                    projectInfoList.add(manContent);
                }
            }
            projectInfoList.sort(new ProjectSorter());
            // projects holds the sorted manifests as an Object array, and projectCount equals its
            // length.
            output.put("projects", projectInfoList.toArray());
            output.put("projectCount", projectInfoList.size());
            return output;
        } catch (Exception e) {
           // Every failure, including one from the service call or from reading a package, becomes
           // a 400 with the original exception as cause.
           throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }

    }


    @ResourceOperation(description = "List all local changes for a project package", method = "GET", url = "/admin/project/{projectName}/listchanges", out = "com.zallador.is.admin.rec.projects.LocalChangesOut")
    @Parameter(name = "assetName", description = "Name of the asset for which to filter the results.")
    public IDataMap listLocalChanges(IDataMap in) throws AdminAPIException {
        // The request, including the optional assetName filter, is forwarded to the git service's
        // listLocalChanges, and its result is returned in a new map.
        IDataMap inData = new IDataMap(in);
        try {
            IDataMap resultMap = new IDataMap(Service.doInvoke(IS_GIT_MANAGER_CLASS, "listLocalChanges", inData.getIData()));
            return new IDataMap(resultMap);
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }


    @ResourceOperation(description = "Sync Project with Edge Runtimes", method = "POST", url = "/admin/project/{projectName}/sync", in = "com.zallador.is.admin.rec.projects.SyncRequestIn", out = "com.zallador.is.admin.rec.projects.SyncRequestOut", internal = true)
    public IDataMap requestSync(IDataMap in) throws AdminAPIException {
            // The queue is shared by all requests. When it is empty, no job is waiting, so the
            // first request starts a synchronizer on a server thread to drain it. While jobs
            // remain, later requests only add to the queue.
            BlockingQueue<IDataMap> queue = ProjectSyncJobQueue.getQueue();
            IDataMap jobDatamap = buildPayload(in);
                if (queue.isEmpty()) {
                    AdminAPILogUtil.debug(9999, "Received request for Project Sync. Starting new Job Queue");
                    queue.offer(jobDatamap);
                    ThreadManager.runTarget(new ProjectSynchronizer(queue));
                } else {
                    AdminAPILogUtil.debug(9999, "Adding new Project Sync Job to queue. Current Queue size = "+queue.size());
                    // offer returns false when a bounded queue is full, and that request is then
                    // rejected with message 30.954.
                    boolean jobAdded = queue.offer(jobDatamap);
                    if (!jobAdded) {
                        throw new AdminAPIException(AdminAPIUtils.formatMessage("30.954"), 400);
                    }
                }
        // SUCCESS here only means the job was queued. The response is the request map with action
        // and result added.
        in.put(REQUEST_ACTION, "sync");
        in.put("result", ScaffoldingConstants.Result.SUCCESS.toString());
        return in;
    }

    @ResourceOperation(description = "Commits and pushes changes for a project package", method = "POST", url = "/admin/project/{projectName}/save", in = "com.zallador.is.admin.rec.projects.ProjectSaveIn", out = "com.zallador.is.admin.rec.projects.ProjectSaveOut", internal = true)
    public IDataMap saveProject(IDataMap in) throws AdminAPIException {
        IDataMap inData = new IDataMap(in);
        List<String> errors = new ArrayList<>();
        try {
            IDataMap resultMap = new IDataMap(Service.doInvoke(IS_GIT_MANAGER_CLASS, "save", inData.getIData()));
            // The service's result field is compared with the FAILURE status text, ignoring letter
            // case.
            final String status = Status.FAILURE.toString();
            if (status.equalsIgnoreCase(resultMap.getAsString("result"))) {
                // Each message IData from the service is turned into text with toString and
                // collected as an error.
                errors.addAll(Arrays.stream(resultMap.getAsIDataArray("messages"))
                        .map(item -> item.toString()).toList());
                // This throw is caught just below and rethrown as 30.960 with the collected
                // messages attached; any other failure reaches the same catch, which attaches its
                // own message.
                throw new AdminAPIException(AdminAPIUtils.formatMessage("30.960"), 400);
            }
            return new IDataMap(resultMap);
        } catch (Exception e) {
            // Messages collected from a FAILURE result take precedence. For other exceptions, the
            // exception's own message is used when it has one.
            if (errors.isEmpty() && e.getLocalizedMessage() != null) {
                errors.add(e.getLocalizedMessage());
            }
            // For example, a FAILURE result with two messages gives a 30.960 error carrying those
            // two messages, and an IOException with message "x" gives 30.960 carrying "x".
            throw new AdminAPIException.Builder()
                    .statusCode(400)
                    .bundleClass(AdminAPIMsgBundle.class)
                    .bundleKey("30.960")
                    .otherMessages(errors.toArray(new String[errors.size()]))
                    .cause(e)
                    .build();
        }
    }

    @ResourceOperation(description = "Pulls changes for a project package", method = "POST", url = "/admin/project/{projectName}/pull", in = "com.zallador.is.admin.rec.projects.ProjectPullIn", out = "com.zallador.is.admin.rec.projects.ProjectGitOut", internal = true)
    public IDataMap pullProject(IDataMap in) throws AdminAPIException {
        IDataMap inData = new IDataMap(in);
        try {
            // Forwards the pull request to the git service and returns its result in a new map.
            IDataMap resultMap = new IDataMap(Service.doInvoke(IS_GIT_MANAGER_CLASS, "pull", inData.getIData()));
            return new IDataMap(resultMap);
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    @ResourceOperation(description = "Delete Project Package and its dependencies.", method = "DELETE", url = "/admin/project/{projectName}", in = "com.zallador.is.admin.rec.projects.ProjectDeleteIn", out = "com.zallador.is.admin.rec.projects.ProjectDeleteOut", internal = true)
    public IDataMap deleteProject(IDataMap in) throws AdminAPIException {
        try {
            // Deletion goes to the assets service, not the git service, and its result is returned
            // directly.
            return new IDataMap(Service.doInvoke(IS_ASSET_MANAGER_CLASS, "deleteProject", in.getIData()));
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    @ResourceOperation(description = "List commits for a remote repository", method = "POST", url = "/admin/project/{projectName}/listcommits", in = "com.zallador.is.admin.rec.projects.ProjectPullIn", out = "com.zallador.is.admin.rec.projects.ProjectCommitsOut", internal = true)
    public IDataMap listPackageCommits(IDataMap in) throws AdminAPIException {
        IDataMap inData = new IDataMap(in);
        try {
            // Forwards to the git service's listCommits and uses the same input record as pull.
            IDataMap resultMap = new IDataMap(Service.doInvoke(IS_GIT_MANAGER_CLASS, "listCommits", inData.getIData()));
            return new IDataMap(resultMap);
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    @ResourceOperation(description = "Resets local changes for a project package", method = "POST", url = "/admin/project/{projectName}/reset", in = "com.zallador.is.admin.rec.projects.ProjectResetIn", out = "com.zallador.is.admin.rec.projects.ProjectGitOut", internal = true)
    public IDataMap resetChanges(IDataMap in) throws AdminAPIException {
        IDataMap inData = new IDataMap(in);
        try {
            // Forwards to the git service's reset, which discards the local changes.
            IDataMap resultMap = new IDataMap(Service.doInvoke(IS_GIT_MANAGER_CLASS, "reset", inData.getIData()));
            return new IDataMap(resultMap);
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
        }
    }

    /**
     * Builds the sync job payload holding the requested project and the first given agent id
     * @param in request input with the agent ids and the project name
     * @return the job payload
     */
        private IDataMap buildPayload(IDataMap in) throws AdminAPIException {
            // Only the first agent id is used. For agentIds ["a1","a2"] with projectName "P", the
            // payload is agentId "a1" with projects [{packageName "P"}].
            String[] agentIds = in.getAsStringArray(AGENTID_INPUT_KEY);
            // A missing array, an empty array or a null first id is rejected with 30.953 before
            // anything is queued.
            if (agentIds == null || agentIds.length == 0 || agentIds[0] == null) {
                throw new AdminAPIException(AdminAPIUtils.formatMessage("30.953"), 400);
            }
            IDataMap jobDatamap = new IDataMap();
            IData project = IDataFactory.create();
            IDataUtil.put(project.getCursor(), "packageName", in.getAsString("projectName"));
            IData[] projects = {project};
            jobDatamap.put("agentId", agentIds[0]);
            jobDatamap.put("projects", projects);
            return jobDatamap;
        }

    /**
     * Fetches the manifest of a package
     * @param pkgName name of the package
     * @return IData with the manifest keys/values
     */
    private IData getManifestContent(String pkgName) {
        IData data = IDataFactory.create();
        IDataUtil.put(data.getCursor(), PROJECT_NAME, pkgName);
        // Looks up the loaded package to find its directory on disk.
        com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(pkgName);
        File dir;
        try {
            dir = pkg.getStore().getPackageDir();
            // manifest.v3 in the package directory is decoded by XMLCoder into a Values tree.
            File man = new File(dir, "manifest.v3");
            XMLCoder coder = new XMLCoder();
            Values manValues = coder.readFromFile(man);
            recursiveFetch(data, manValues);
        } catch (IOException e) {
            AdminAPILogUtil.error(e);
        }
        return data;
    }

    /**
     * Fetches extended properties of the manifest values and adds to the IData
     * @param data IData to which keys/values need to be added
     * @param extendedProps Array of extended properties
     */
    private void fetchExtendedProperties(IData data, Values[] extendedProps) {
        // Each property record becomes a top-level key, named by its key field and holding its
        // value field.
        for (Values prop : extendedProps) {
            IDataUtil.put(data.getCursor(), prop.getString(EXTENDED_PROPERTIES_KEY), prop.get(EXTENDED_PROPERTIES_VALUE));
        }
    }

    /**
     * Recursively fetches the contents of a package manifest
     * @param data IData to be updated with manifest contents
     * @param manValues Values representing the manifest
     */
    private void recursiveFetch(IData data, Values manValues) {
        // A null tree adds nothing.
        if (manValues != null) {
            Enumeration<String> keys = manValues.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                Object value = manValues.get(key);
                // Nested Values are merged into the same flat IData, so all keys share one
                // namespace, and a later key with a repeated name replaces the earlier one.
                if (value instanceof Values) {
                    recursiveFetch(data, (Values) value);
                } else if (key.equals(PACKAGE_EXTENDED_PROPERTIES) && value instanceof Values[]){
                    fetchExtendedProperties(data, (Values[])value);
                } else
                    IDataUtil.put(data.getCursor(), key, value);
            }
        }
    }
}
