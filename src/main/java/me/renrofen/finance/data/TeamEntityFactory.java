/*
 * Builds new, unsaved entity objects for team projects: a project, a per-user project setting and
 * a project membership. Each method fills the identifying fields from its arguments and derives
 * the uuid through the matching Ep helper. It then marks the record as newly added and in normal
 * record state, so each object starts out as a fresh local change.
 */
package me.renrofen.finance.data;

import android.content.Context;

import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Ep;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectConfig;
import me.renrofen.libdata.entity.project.EtProjectUser;
import me.renrofen.libdata.prefs.AccountPrefs;

public class TeamEntityFactory {
	/**
	 * The uuid combines the team, the signed-in user read from AccountPrefs, the project and the
	 * key, so the same user saving the same key in the same project gets the same uuid; the soft
	 * code is fixed to the finance value.
	 */
	public static EtProjectConfig createProjectConfig(Context context, String teamId,
	                                                  String projectUuid, String configKey, String configValue) {
		EtProjectConfig projectConfig = new EtProjectConfig();
		projectConfig.setUuid(Ep.ProjectConfig.getUuid(teamId, AccountPrefs.getUserId(context),
				projectUuid, configKey));
		projectConfig.setTeamId(teamId);
		projectConfig.setProjectUuid(projectUuid);
		projectConfig.setSoftCode(Ec.SoftCode.Finance);
		projectConfig.setConfigKey(configKey);
		projectConfig.setConfigValue(configValue);
		projectConfig.setSyncStatus(Ec.SyncStatus.Added);
		projectConfig.setRecordStatus(Ec.RecordStatus.Normal);
		return projectConfig;
	}

	/**
	 * Unlike the config uuid, the project uuid is derived from the context and team only; every
	 * new project starts in the running status.
	 */
	public static EtProject createProject(Context context, String teamId, String creatorId,
	                                      String name, int privacy) {
		EtProject project = new EtProject();
		project.setUuid(Ep.Project.getUuid(context, teamId));
		project.setTeamId(teamId);
		project.setCreatorId(creatorId);
		project.setName(name);
		project.setPrivacy(privacy);
		project.setStatus(Ec.ProjectStatus.Running);
		project.setSyncStatus(Ec.SyncStatus.Added);
		project.setRecordStatus(Ec.RecordStatus.Normal);
		return project;
	}

	/**
	 * The membership uuid is derived from team, user and project, and the member starts with the
	 * inside status.
	 */
	public static EtProjectUser createProjectUser(String teamId, String userId, String projectUuid, int roleLevel) {
		EtProjectUser projectUser = new EtProjectUser();
		projectUser.setUuid(Ep.ProjectUser.getUuid(teamId, userId, projectUuid));
		projectUser.setTeamId(teamId);
		projectUser.setUserId(userId);
		projectUser.setProjectUuid(projectUuid);
		projectUser.setRole(roleLevel);
		projectUser.setStatus(Ec.ProjectMemberStatus.Inside);
		projectUser.setSyncStatus(Ec.SyncStatus.Added);
		projectUser.setRecordStatus(Ec.RecordStatus.Normal);
		return projectUser;
	}
}
